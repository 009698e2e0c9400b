/*
 * Local view of the confirm action that ConfirmExpr implements, returning the message text for one
 * experiment.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface ConfirmExprLocal extends ActionHandlerLocal
{
	String confirm(String tranId, String xtraParams, String forcedFlag)throws RemoteException, ITMException;
}
