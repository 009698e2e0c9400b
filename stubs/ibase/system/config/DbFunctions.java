/*
 * Stand-in for the Oracle database functions that the module's SQL calls (Oracle is missing):
 * their Java bodies, declared as H2 aliases in the schema (src/main/resources/rnd-schema.sql).
 */
package ibase.system.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Pattern;

public class DbFunctions
{
	/**
	 * Oracle Text's CONTAINS(column, query, label): a score above 0 when the text holds the query,
	 * ignoring case, its % and _ the wildcards they are in Oracle Text; 0 otherwise.
	 */
	public static int contains(String text, String query, int label)
	{
		if (text == null || query == null)
		{
			return 0;
		}
		StringBuilder regex = new StringBuilder();
		for (String part : query.split("(?=[%_])|(?<=[%_])"))
		{
			regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
		}
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches() ? 100 : 0;
	}

	/** ddf_get_stkrate: the rate of a lot's stock at a site, weighted by the quantity on hand; null when the lot has no stock row. */
	public static Double ddfGetStkrate(Connection conn, String itemCode, String siteCode, String lotNo) throws SQLException
	{
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT CASE WHEN SUM(QUANTITY) > 0 THEN SUM(QUANTITY * RATE) / SUM(QUANTITY)"
				+ " ELSE MAX(RATE) END FROM STOCK WHERE ITEM_CODE = ? AND SITE_CODE = ? AND LOT_NO = ?"))
		{
			pstmt.setString(1, itemCode);
			pstmt.setString(2, siteCode);
			pstmt.setString(3, lotNo);
			try (ResultSet rs = pstmt.executeQuery())
			{
				rs.next();
				return rs.getObject(1) == null ? null : rs.getDouble(1);
			}
		}
	}

	/** fn_sysdate(): the database's date and time now, as Oracle's SYSDATE. */
	public static java.sql.Timestamp fnSysdate()
	{
		return new java.sql.Timestamp(System.currentTimeMillis());
	}
}
