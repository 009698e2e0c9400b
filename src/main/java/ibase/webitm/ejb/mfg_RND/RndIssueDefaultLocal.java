package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

/**
 * Local view of a default action handler for issues.
 */
@Local
public interface RndIssueDefaultLocal extends ActionHandlerLocal
{
	public String actionHandler() throws RemoteException,ITMException;
	/**
	 * The five-argument form carries the handler's input strings.
	 */
	public String actionHandler(String arg0, String arg1, String arg2, String arg3, String arg4)throws RemoteException, ITMException;
}
