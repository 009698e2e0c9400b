/*
 * Stand-in for the ERP host's master save bean (the host is missing): processRequest saves an
 * object's form XML as a new record. The object's Detail1 row and each Detail2 row go into the
 * object's tables (TABLES), their key column (TRAN_ID_COL of the TRANSETUP row of window
 * w_<object>) holding a new transaction id from TransIDGenerator. A row's elements that name a
 * column of its table are saved: an empty one as NULL, a DATE column's in the application date
 * format. The reply gives the id in <TranID> and Success as the text of the last <Detail>; a
 * failure rolls the save back and replies with an error.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MasterStatefulEJB implements MasterStatefulLocal
{
	/** The tables of an object's Detail1, Detail2 rows. */
	private static final Map<String, String[]> TABLES = new HashMap<>();
	static
	{
		TABLES.put("rnd_qcorder_ar", new String[] { "QC_ORDER", "QC_ORD_SPEC" });
	}

	private final GenericUtility genericUtility = GenericUtility.getInstance();

	public String processRequest(String[] userInfo, String siteCode, boolean forcedSave, String xmlString) throws ITMException
	{
		Connection conn = null;
		try
		{
			Document dom = genericUtility.parseString(xmlString);
			String objName = String.valueOf(genericUtility.getColumnValue("objName", dom)).trim();
			String[] tables = TABLES.get(objName);
			conn = new ConnDriver().getConnectDB("DriverITM");
			conn.setAutoCommit(false);
			String[] setup = null;
			try (PreparedStatement pstmt = conn.prepareStatement("SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?"))
			{
				pstmt.setString(1, "w_" + objName);
				try (ResultSet rs = pstmt.executeQuery())
				{
					if (rs.next() && rs.getString(2) != null)
					{
						setup = new String[] { rs.getString(1), rs.getString(2).trim(), rs.getString(3) };
					}
				}
			}
			if (tables == null || setup == null)
			{
				throw new SQLException("object " + objName + " has no tables or no TRANSETUP row for w_" + objName);
			}
			String tranId = new TransIDGenerator(xmlString, userInfo[0], CommonConstants.DB_NAME).generateTranSeqID(setup[2], setup[1], setup[0], conn);
			for (int form = 1; form <= tables.length; form++)
			{
				NodeList rows = dom.getElementsByTagName("Detail" + form);
				for (int row = 0; row < rows.getLength(); row++)
				{
					insert(conn, tables[form - 1], (Element) rows.item(row), setup[1], tranId);
				}
			}
			conn.commit();
			return "<?xml version=\"1.0\" encoding=\"" + CommonConstants.ENCODING + "\"?><Root><TranID>" + tranId + "</TranID><Detail>Success</Detail></Root>";
		}
		catch (Exception e)
		{
			try
			{
				if (conn != null)
				{
					conn.rollback();
				}
			}
			catch (SQLException ignored)
			{
			}
			return genericUtility.createErrorString(e);
		}
		finally
		{
			try
			{
				if (conn != null)
				{
					conn.close();
				}
			}
			catch (SQLException ignored)
			{
			}
		}
	}

	/** One row into table: the row's elements that are columns of it, and its key column the new id. */
	private void insert(Connection conn, String table, Element row, String keyCol, String tranId) throws Exception
	{
		Map<String, Integer> types = new HashMap<>();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0"))
		{
			ResultSetMetaData meta = rs.getMetaData();
			for (int col = 1; col <= meta.getColumnCount(); col++)
			{
				types.put(meta.getColumnName(col).toUpperCase(), meta.getColumnType(col));
			}
		}
		List<String> cols = new ArrayList<>();
		List<String> values = new ArrayList<>();
		cols.add(keyCol.toUpperCase());
		values.add(tranId);
		for (Node child = row.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String col = child.getNodeName().toUpperCase();
			if (child instanceof Element && types.containsKey(col) && !cols.contains(col))
			{
				cols.add(col);
				values.add(child.getTextContent().trim());
			}
		}
		StringBuilder sql = new StringBuilder("INSERT INTO " + table + " (" + String.join(", ", cols) + ") VALUES (?");
		for (int i = 1; i < cols.size(); i++)
		{
			sql.append(", ?");
		}
		try (PreparedStatement pstmt = conn.prepareStatement(sql.append(")").toString()))
		{
			for (int i = 0; i < cols.size(); i++)
			{
				int type = types.get(cols.get(i));
				String value = values.get(i);
				if (value.length() == 0)
				{
					pstmt.setNull(i + 1, type);
				}
				else if (type == Types.DATE || type == Types.TIMESTAMP)
				{
					pstmt.setTimestamp(i + 1, new Timestamp(genericUtility.getDateObject(value).getTime()));
				}
				else
				{
					pstmt.setString(i + 1, value);
				}
			}
			pstmt.executeUpdate();
		}
	}
}
