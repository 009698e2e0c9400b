/*
 * Remote EJB view of the expr_aim validator, with the same three wfValData forms as the local view
 * so callers in another JVM can validate a form; each form declares RemoteException and
 * ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface RndExprAimRemote extends ValidatorRemote
{
	public String wfValData() throws RemoteException, ITMException;
	public String wfValData(Document dom, Document dom1, Document dom2,
    String objContext, String editFlag, String xtraParams) throws RemoteException,
    ITMException;
	/**
	 * The XML-string form; a failure to parse is raised as ITMException.
	 */
	public String wfValData(String xmlString, String xmlString1, String xmlString2,
			 String objContext, String editFlag,	 String xtraParams)   
			  throws RemoteException, ITMException; 
}
