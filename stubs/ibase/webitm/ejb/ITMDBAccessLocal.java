/* Stand-in for the ERP host's database-access bean interface (the host is missing). */
package ibase.webitm.ejb;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

public interface ITMDBAccessLocal
{
	String getErrorString(String columnName, String errCode, String userId, String traceInfo, Connection conn)
			throws RemoteException, ITMException;

	Connection getConnection() throws RemoteException, ITMException;
}
