/*
 * Local business view of the received action handler, with a no-argument call and a five-string
 * call taking action, data object, context, extra parameters and object name.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface RndQcOrderArReceivedLocal extends ActionHandlerLocal
{
	String actionHandler() throws RemoteException, ITMException;
	String actionHandler(String actionString, String objDataObject, String objContext, String xtraParams, String objName) throws RemoteException, ITMException;
}
