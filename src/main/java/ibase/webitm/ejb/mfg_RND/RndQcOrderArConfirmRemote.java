/*
 * Remote EJB view of the same confirm action, declaring the same two confirm signatures as the
 * local interface, each throwing RemoteException or ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@SuppressWarnings("serial")
@Remote
public interface RndQcOrderArConfirmRemote extends ActionHandlerRemote{
	public String confirm() throws RemoteException,ITMException;
	public String confirm(String qorderNo, String xtraParams, String editFlag) throws RemoteException,ITMException;
}
