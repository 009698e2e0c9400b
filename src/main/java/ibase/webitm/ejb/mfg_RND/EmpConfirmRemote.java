/*
 * Remote EJB business interface exposing the single confirm method that EmpConfirm implements.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface EmpConfirmRemote extends ActionHandlerRemote
{
	public String confirm(String forwardKey, String xtraParams, String modifiedData) throws RemoteException, ITMException;
}
