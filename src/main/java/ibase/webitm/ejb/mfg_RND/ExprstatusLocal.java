/*
 * Local EJB view of the experiment-status validator. It exposes three itemChanged forms: no
 * arguments, raw XML strings, and parsed Documents. The last two also take the form context,
 * current column, edit flag and extra parameters.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface ExprstatusLocal extends ValidatorLocal {
	public String itemChanged() throws RemoteException, ITMException;
	
	public String itemChanged(String xmlString, String xmlString1, String xmlString2,
	 String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;


	public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

	
}
