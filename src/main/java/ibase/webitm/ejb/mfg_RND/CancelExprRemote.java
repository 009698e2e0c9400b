/*
 * Declares the remote view of the CancelExpr bean, repeating the local actionHandler signatures
 * for callers outside the container, where RemoteException can also be raised.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface CancelExprRemote extends ActionHandlerRemote
{
	String actionHandler() throws RemoteException, ITMException;

	String actionHandler(String inString1, String inString2, String inString3, String requestType, String requestFrom)
			throws RemoteException, ITMException;
}
