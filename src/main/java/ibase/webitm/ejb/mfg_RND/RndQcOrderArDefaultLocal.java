/*
 * Local business view of the default-detail action handler, with a no-argument call and one that
 * takes an action type, context and object name.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface RndQcOrderArDefaultLocal extends ActionHandlerLocal {
	public String actionHandler() throws RemoteException, ITMException;
	public String actionHandler(String actionType , String value , String xtraParams, String objName) throws RemoteException, ITMException;

}
