/*
 * Remote EJB view of the QC order cancel action, redeclaring both actionHandler overloads (no
 * arguments and five strings) for callers in other processes.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface RndQcOrderArCancelRemote extends ActionHandlerRemote
{

	public String actionHandler() throws RemoteException,ITMException;

	public String actionHandler(String arg0, String arg1, String arg2,String arg3, String arg4) throws RemoteException,ITMException;
	
	
	
}
