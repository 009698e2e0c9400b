package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 * Remote view of RndTr's item-changed entry points; the order and types of the parameters must
 * match the bean.
 */
@Remote
public interface RndTrRemote extends ValidatorRemote
{
	public String itemChanged() throws RemoteException, ITMException;
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
	public String itemChanged(Document docExpr, Document docExprRcp, Document docExprTes, String currentForm, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
}
