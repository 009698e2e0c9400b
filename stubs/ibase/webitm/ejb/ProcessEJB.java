/*
 * Stand-in for the ERP host's base class of process screens (the host is missing): the entry
 * points the beans' interfaces declare that a bean may not define.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

public class ProcessEJB
{
	public String process() throws RemoteException, ITMException
	{
		return "";
	}
}
