/*
 * Declares the local view of the CancelExpr bean on top of ActionHandlerLocal, with a no-argument
 * actionHandler and a five-string actionHandler.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface CancelExprLocal extends ActionHandlerLocal
{
	String actionHandler() throws RemoteException, ITMException;

	String actionHandler(String inString1, String inString2, String inString3, String requestType, String requestFrom)
			throws RemoteException, ITMException;
}
