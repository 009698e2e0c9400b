package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 * Remote view of the validator. The same slots are named currentColumn and xtraParams here, but
 * they carry the same values as in the local view.
 */
@Remote
public interface ExprConclusionRemote extends ValidatorRemote {

	public String wfValData() throws RemoteException, ITMException;

	public String wfValData(String xmlString, String xmlString2,
			String xmlString3, String currentColumn, String editFlag,
			String xtraParams) throws RemoteException, ITMException;

	public String wfValData(Document dom, Document dom1, Document dom2,
			String currentColumn, String editFlag, String xtraParams)
			throws RemoteException, ITMException;
}
