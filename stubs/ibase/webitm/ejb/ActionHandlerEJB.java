/*
 * Stand-in for the ERP host's base class of button (action) handlers (the host is missing): the
 * entry points the beans' interfaces declare that a bean may not define.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

public class ActionHandlerEJB
{
	public String actionHandler() throws RemoteException, ITMException
	{
		return "";
	}

	public String actionHandler(String arg0, String arg1, String arg2, String arg3, String arg4) throws RemoteException, ITMException
	{
		return "";
	}
}
