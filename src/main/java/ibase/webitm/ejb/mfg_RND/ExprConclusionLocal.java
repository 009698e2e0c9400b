package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

/**
 * Local view of the validator, with the string and DOM forms of wfValData; both forms take the
 * form number as contextStr and the extra parameters as xtraParams.
 */
@Local
public interface ExprConclusionLocal extends ValidatorLocal {

	public String wfValData() throws RemoteException, ITMException;

	public String wfValData(String xmlString, String xmlString2,
			String xmlString3, String contextStr, String editFlag,
			String xtraParams) throws RemoteException, ITMException;

	public String wfValData(Document dom, Document dom1, Document dom2,
			String contextStr, String editFlag, String xtraParams)
			throws RemoteException, ITMException;
}
