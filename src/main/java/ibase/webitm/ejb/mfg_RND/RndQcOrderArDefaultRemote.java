/*
 * Remote business view of the same default-detail action handler, declaring the no-argument call
 * and the four-string actionHandler call.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface RndQcOrderArDefaultRemote extends ActionHandlerRemote
{
	public String actionHandler() throws RemoteException, ITMException;
	public String actionHandler(String actionName,String value,String objContext,String objName) throws RemoteException,ITMException;	
}
