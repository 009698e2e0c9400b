/*
 * Remote EJB view declaring the same validator methods as the local view. wfValData and
 * itemChanged each have a no-argument form and overloads taking three XML strings or three DOM
 * documents with context, edit flag and extra parameters, and itemChanged adds the current column.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface RndIssueRemote extends ValidatorRemote{
	public String wfValData() throws RemoteException,ITMException;
	public String wfValData(String xmlString, String xmlString1,String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException,ITMException;
	public String wfValData(Document dom,Document dom1,Document dom2,String objContext, String editFlag, String xtraParams) throws RemoteException,ITMException;
	public String itemChanged() throws RemoteException,ITMException;
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams)throws RemoteException, ITMException;
	public String itemChanged(Document dom, Document dom1, Document dom2,String objContext, String currentColumn, String editFlag, String xtraParams)throws RemoteException, ITMException;

}
