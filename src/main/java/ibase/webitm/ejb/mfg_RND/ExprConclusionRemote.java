/*
 * Declares the remote business interface of the ExprConclusion bean, with a no-argument wfValData
 * plus string and DOM forms, each throwing RemoteException and ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 * Remote view of the validator, with the same parameters as the local view.
 */
@Remote
public interface ExprConclusionRemote extends ValidatorRemote {

	/**
	 * The bean's implementation of this form returns an empty string.
	 */
	public String wfValData() throws RemoteException, ITMException;

	public String wfValData(String xmlString, String xmlString2,
			String xmlString3, String contextStr, String editFlag,
			String xtraParams) throws RemoteException, ITMException;

	public String wfValData(Document dom, Document dom1, Document dom2,
			String contextStr, String editFlag, String xtraParams)
			throws RemoteException, ITMException;
}
