/*
 * Remote EJB business view over ValidatorRemote exposing the same three itemChanged forms as the
 * local view: no arguments, three XML strings, or three DOM Documents with context, column, edit
 * flag and extra parameters.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface ExprblkstatusRemote extends ValidatorRemote 
{
	public String itemChanged() throws RemoteException,ITMException;
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn,  String editFlag, String xtraParams) throws RemoteException,ITMException;
	public String itemChanged(Document currDocument, Document headerDocument, Document detailDocument,String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException,ITMException;
	
}
