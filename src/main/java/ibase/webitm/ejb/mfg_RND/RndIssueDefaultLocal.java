/*
 * Local EJB view of an action handler that takes an action type, line and full-form XML, the
 * current form number and extra parameters.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface RndIssueDefaultLocal extends ActionHandlerLocal
{
	public String actionHandler() throws RemoteException,ITMException;
	public String actionHandler(String actionType, String lineXmlString, String allDataXmlString, String currentFormNo, String xtraParams)throws RemoteException, ITMException;
}
