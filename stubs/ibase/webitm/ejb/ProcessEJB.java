/*
 * Stand-in for the ERP host's base class of process screens (the host is missing): the entry
 * points the beans' interfaces declare that a bean may not define.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

public class ProcessEJB
{
	public String process() throws RemoteException, ITMException
	{
		return "";
	}

	public String getData(String arg0, String arg1, String arg2, String arg3) throws RemoteException, ITMException
	{
		return "";
	}

	public String getData(Document dom, Document dom1, String arg2, String arg3) throws RemoteException, ITMException
	{
		return "";
	}
}
