/*
 * Stand-in for the ERP host's master save bean (the host is missing). processRequest saves an
 * object's form XML as a new record: the object's Detail1 row and each Detail2 row go into the
 * object's tables (TABLES), their key column (TRAN_ID_COL of the TRANSETUP row of window
 * w_<object>) holding a new transaction id from TransIDGenerator. The reply gives the id in
 * <TranID> and Success as the text of the last <Detail>; a failure rolls the save back and replies
 * with an error. saveForm is the host's save of an edited form (FORMS) before its postSaveRec:
 * each DetailN row updates the row of its table with the same key, or is inserted. A row's
 * elements that name a column of its table are saved (insertRow, which the sys_UTL save stand-in
 * shares): an empty one as NULL, a DATE column's in the application date format.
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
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

	/** The edited forms the host saves before postSaveRec: each DetailN's table and key columns. */
	private static final Map<String, String[][]> FORMS = Map.of("project_rnd", new String[][] { { "PROJECT", "PROJ_CODE" },
			{ "PROJ_TASK", "PROJ_CODE", "LINE_NO" }, { "PROJ_TASK_RES", "PROJ_CODE", "LINE_NO" } });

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
					insertRow(conn, tables[form - 1], setup[1], tranId, rowValues(rows.item(row)));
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

	/**
	 * Saves the edited form of objName (one of FORMS) on conn, which is left uncommitted: each
	 * DetailN row updates the row of its table with the same key, or is inserted when there is
	 * none.
	 */
	public static void saveForm(Connection conn, String objName, String xmlString) throws Exception
	{
		String[][] tables = FORMS.get(objName);
		Document dom = GenericUtility.getInstance().parseString(xmlString);
		for (int form = 1; form <= tables.length; form++)
		{
			String[] table = tables[form - 1];
			NodeList rows = dom.getElementsByTagName("Detail" + form);
			for (int row = 0; row < rows.getLength(); row++)
			{
				Map<String, String> values = rowValues(rows.item(row));
				Map<String, Object> columns = columnValues(conn, table[0], values);
				List<Object> params = new ArrayList<>(columns.values());
				StringBuilder sql = new StringBuilder("UPDATE " + table[0] + " SET " + String.join(" = ?, ", columns.keySet()) + " = ? WHERE ");
				for (int key = 1; key < table.length; key++)
				{
					sql.append(key > 1 ? " AND " : "").append(table[key]).append(" = ?");
					params.add(values.get(table[key].toLowerCase()));
				}
				if (execute(conn, sql.toString(), params) == 0)
				{
					insertRow(conn, table[0], null, null, values);
				}
			}
		}
	}

	/**
	 * Inserts the row of table whose keyColumn (if any) is tranId, its other columns from values
	 * (keys the column names in lower case).
	 */
	public static void insertRow(Connection conn, String table, String keyColumn, String tranId, Map<?, ?> values) throws Exception
	{
		Map<Object, Object> row = new HashMap<>(values);
		if (keyColumn != null)
		{
			row.put(keyColumn.toLowerCase(), tranId);
		}
		Map<String, Object> columns = columnValues(conn, table, row);
		String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
		execute(conn, "INSERT INTO " + table + " (" + String.join(", ", columns.keySet()) + ") VALUES (" + marks + ")", columns.values());
	}

	/** A form row's elements: name in lower case -> trimmed text (the first of a name). */
	private static Map<String, String> rowValues(Node row)
	{
		Map<String, String> values = new HashMap<>();
		for (Node child = row.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element)
			{
				values.putIfAbsent(child.getNodeName().toLowerCase(), child.getTextContent().trim());
			}
		}
		return values;
	}

	/**
	 * The columns of table that values names (keys the column names in lower case), each with its
	 * value: NULL for an empty one, a date parsed in the application's format.
	 */
	private static Map<String, Object> columnValues(Connection conn, String table, Map<?, ?> values) throws Exception
	{
		Map<String, Object> columns = new LinkedHashMap<>();
		try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0"))
		{
			ResultSetMetaData meta = rs.getMetaData();
			for (int col = 1; col <= meta.getColumnCount(); col++)
			{
				String column = meta.getColumnName(col);
				if (!values.containsKey(column.toLowerCase()))
				{
					continue;
				}
				Object value = values.get(column.toLowerCase());
				if (value == null || value.toString().length() == 0)
				{
					value = null;
				}
				else if (meta.getColumnType(col) == Types.DATE || meta.getColumnType(col) == Types.TIMESTAMP)
				{
					value = new Timestamp(GenericUtility.getInstance().getDateObject(value.toString()).getTime());
				}
				columns.put(column, value);
			}
		}
		return columns;
	}

	private static int execute(Connection conn, String sql, Collection<Object> params) throws SQLException
	{
		try (PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			int index = 0;
			for (Object param : params)
			{
				pstmt.setObject(++index, param);
			}
			return pstmt.executeUpdate();
		}
	}
}
