/*
 * Local EJB business interface exposing the single confirm method that EmpCancel implements.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface EmpCancelLocal extends ActionHandlerLocal
{
	public String confirm(String forwardKey, String xtraParams, String modifiedData) throws RemoteException, ITMException;
}
