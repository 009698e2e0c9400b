/*
 * Remote EJB view of the amendment confirm action, with the same confirm signature as the local
 * view for callers in another JVM.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface RndExprAmdConfirmRemote extends ActionHandlerRemote 
{

	public String confirm(	String tranId, 
								String xtraParams, 
								String forcedFlag )
				throws RemoteException, ITMException;
}
