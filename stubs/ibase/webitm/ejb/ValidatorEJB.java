/*
 * Stand-in for the ERP host's base class of form validators (the host is missing): the helpers the
 * beans call unqualified, and the entry points their interfaces declare that a bean may not define.
 */
package ibase.webitm.ejb;

import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Document;

public class ValidatorEJB
{
	private final ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();

	public String itemChanged() throws RemoteException, ITMException
	{
		return "";
	}

	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn,
			String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		return "";
	}

	public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag,
			String xtraParams) throws RemoteException, ITMException
	{
		return "";
	}

	public String getErrorString(String columnName, String errCode, String userId) throws ITMException
	{
		return itmDBAccess.getErrorString(columnName, errCode, userId);
	}

	public Connection getConnection() throws ITMException
	{
		return itmDBAccess.getConnection();
	}

	public Document parseString(String xml) throws ITMException
	{
		return GenericUtility.getInstance().parseString(xml);
	}

	public String getValueFromXTRA_PARAMS(String xtraParams, String key)
	{
		return GenericUtility.getInstance().getValueFromXTRA_PARAMS(xtraParams, key);
	}

	public String getApplDateFormat() throws SQLException
	{
		return GenericUtility.getInstance().getApplDateFormat();
	}

	public String getDBDateFormat() throws SQLException
	{
		return GenericUtility.getInstance().getDBDateFormat();
	}

	public String getColumnValue(String col, Document dom)
	{
		return GenericUtility.getInstance().getColumnValue(col, dom);
	}
}
