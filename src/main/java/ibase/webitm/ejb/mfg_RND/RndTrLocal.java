/*
 * Local EJB view of the RndTr item-changed calls: a no-argument form, one taking raw XML strings
 * and one taking parsed DOM documents. All return String and may throw RemoteException or
 * ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface RndTrLocal extends ValidatorLocal
{
	public String itemChanged() throws RemoteException, ITMException;
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
	public String itemChanged(Document docExpr, Document docExprRcp, Document docExprTes, String currentForm, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
}
