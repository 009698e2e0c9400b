/*
 * Stand-in for the ERP host's database-access bean (the host is missing): connections, error
 * replies built from the MESSAGES table, and amount rounding.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ITMDBAccessEJB implements ITMDBAccessLocal
{
	/**
	 * The error reply for errCode (trailing blanks dropped), as the host sends it:
	 * <Root><Errors><error id="CODE" type="E|W"><message/><description/><trace/></error></Errors></Root>.
	 * A null or closed connection is replaced by one of its own.
	 */
	public String getErrorString(String columnName, String errCode, String userId, String traceInfo, Connection conn)
			throws ITMException
	{
		String code = errCode == null ? "" : errCode.trim();
		String message = code, description = "", type = "E";
		Connection own = null;
		try
		{
			if (conn == null || conn.isClosed())
			{
				conn = own = getConnection();
			}
			try (PreparedStatement pstmt = conn.prepareStatement("SELECT MSG_STR, MSG_DESCR, MSG_TYPE FROM MESSAGES WHERE MSG_NO = ?"))
			{
				pstmt.setString(1, code);
				try (ResultSet rs = pstmt.executeQuery())
				{
					if (rs.next())
					{
						message = nvl(rs.getString(1));
						description = nvl(rs.getString(2));
						type = rs.getString(3) == null ? "E" : rs.getString(3).trim();
					}
				}
			}
			if (own != null)
			{
				own.close();
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		return "<Root><Errors><error id=\"" + code + "\" type=\"" + type + "\"><message>" + GenericUtility.escape(message)
				+ "</message><description>" + GenericUtility.escape(description) + "</description><trace>" + GenericUtility.escape(nvl(columnName))
				+ "</trace></error></Errors></Root>";
	}

	public String getErrorString(String columnName, String errCode, String userId) throws ITMException
	{
		return getErrorString(columnName, errCode, userId, "", null);
	}

	public Connection getConnection() throws ITMException
	{
		try
		{
			return new ConnDriver().getConnectDB("DriverITM");
		}
		catch (SQLException e)
		{
			throw new ITMException(e);
		}
	}

	/** amt rounded to roundTo: 'X' up to the next multiple, 'P' down, 'R' half up; any other code, or 0, as it is. */
	public double getRndamt(double amt, char round, double roundTo)
	{
		if (roundTo == 0 || amt == 0)
		{
			return amt;
		}
		switch (Character.toUpperCase(round))
		{
		case 'X':
			return (Math.floor(amt / roundTo) + 1) * roundTo;
		case 'P':
			return Math.floor(amt / roundTo) * roundTo;
		case 'R':
			return Math.floor(amt / roundTo + 0.5) * roundTo;
		default:
			return amt;
		}
	}

	private static String nvl(String text)
	{
		return text == null ? "" : text;
	}
}
