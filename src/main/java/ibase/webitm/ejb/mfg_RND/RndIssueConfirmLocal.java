/*
 * Local EJB view of the issue confirmation bean, exposing a no-argument confirm and a confirm by
 * transaction id.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface RndIssueConfirmLocal extends ActionHandlerLocal
{
	public String confirm() throws RemoteException,ITMException;
	public String confirm(String tranId,String xtraParams,String forcedFlag) throws RemoteException,ITMException;

}
