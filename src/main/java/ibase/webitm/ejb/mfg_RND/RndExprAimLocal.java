/*
 * Local EJB view of the expr_aim validator, offering the no-argument, DOM and XML-string forms of
 * wfValData to callers in the same application.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface RndExprAimLocal extends ValidatorLocal
{
	public String wfValData()throws RemoteException, ITMException;
	public String wfValData(Document dom, Document dom1, Document dom2,String objContext, String editFlag, String xtraParams)
	throws RemoteException,ITMException;
	public String wfValData(String xmlString, String xmlString1,String xmlString2,String objContext,String editFlag, String xtraParams) throws RemoteException,ITMException ;

}
