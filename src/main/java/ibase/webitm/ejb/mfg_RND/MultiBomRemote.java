/*
 * Declares the remote EJB view of the BOM generator with the same three methods as the local view;
 * confirm reports its outcome as a returned message string.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface MultiBomRemote extends ActionHandlerRemote
{
	public String confirm(String key, String xtraParams,String forcedFlag) throws RemoteException,ITMException;
    public String actionHandler()throws RemoteException,ITMException;
	public String actionHandler(String tranID, String xmlString, String xtraParams, String objContext, String objName) throws RemoteException,ITMException;
}
