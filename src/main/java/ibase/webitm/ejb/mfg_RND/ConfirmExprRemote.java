/*
 * Remote view of the same confirm action, letting callers outside the container reach
 * ConfirmExpr's checks and update.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface ConfirmExprRemote extends ActionHandlerRemote
{

	String confirm(String tranId, String xtraParams, String forcedFlag)throws RemoteException, ITMException;
    
}
