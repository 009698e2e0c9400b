/* Stand-in for the ERP host's master save bean interface (the host is missing). */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

public interface MasterStatefulLocal
{
	String processRequest(String[] userInfo, String siteCode, boolean forcedSave, String xmlString) throws RemoteException, ITMException;
}
