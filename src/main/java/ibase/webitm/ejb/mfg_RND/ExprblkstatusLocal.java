/*
 * Local EJB business view over ValidatorLocal declaring only itemChanged, in three forms: no
 * arguments, three XML strings, or three DOM Documents, each with the context, current column,
 * edit flag and extra parameters, returning a String.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface ExprblkstatusLocal extends ValidatorLocal 
{ 
	public String itemChanged() throws RemoteException,ITMException;
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn,  String editFlag, String xtraParams) throws RemoteException,ITMException;
	public String itemChanged(Document currDocument, Document headerDocument, Document detailDocument,String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException,ITMException;
}
