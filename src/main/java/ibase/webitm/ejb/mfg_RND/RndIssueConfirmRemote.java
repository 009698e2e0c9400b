/*
 * Remote EJB view with the same two confirm signatures as the local view, for callers outside the
 * container.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface RndIssueConfirmRemote extends ActionHandlerRemote
{
	public String confirm() throws RemoteException,ITMException;
	public String confirm(String tranId,String xtraParams,String forcedFlag) throws RemoteException,ITMException;

}
