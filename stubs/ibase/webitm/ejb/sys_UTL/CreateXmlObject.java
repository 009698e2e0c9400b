/*
 * Stand-in for the sys_UTL module's CreateXmlObject (that module is missing): it saves a business
 * object as the host's save does. generateXML takes the object's Detail1 map (the header's columns)
 * and Detail2 map (line number -> the line's columns), numbers the object from TRANSETUP (window
 * w_<object>), writes the header and the lines into the object's tables (OBJECTS, through the
 * host's row save MasterStatefulEJB.insertRow) in one transaction, and answers CONFIRMED@<number>,
 * or EXCEPTION@<error reply> when the save fails. Saving a consume
 * issue allocates the stock of each line, as the host's save of an issue does.
 */
package ibase.webitm.ejb.sys_UTL;

import ibase.utility.CommonConstants;
import ibase.webitm.ejb.MasterStatefulEJB;
import ibase.webitm.ejb.dis.DistStkUpd;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class CreateXmlObject
{
	/** Object name -> its header table and key column; its lines are in the header table's name + "_DET". */
	public static final Map<String, String[]> OBJECTS = Map.of("consume_order", new String[] { "CONSUME_ORD", "CONS_ORDER" },
			"consume_issue", new String[] { "CONSUME_ISS", "CONS_ISSUE" });

	private final GenericUtility genericUtility = GenericUtility.getInstance();

	public String generateXML(String objName, HashMap objectMap, String xtraParams, Connection conn) throws ITMException
	{
		String[] object = OBJECTS.get(objName);
		try
		{
			boolean autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			try
			{
				Map header = (Map) objectMap.get("Detail1");
				String tranId = newTranId("w_" + objName, header, xtraParams, conn);
				MasterStatefulEJB.insertRow(conn, object[0], object[1], tranId, header);
				for (Object line : ((Map) objectMap.get("Detail2")).values())
				{
					MasterStatefulEJB.insertRow(conn, object[0] + "_DET", object[1], tranId, (Map) line);
					if (objName.equals("consume_issue") && allocate(header, (Map) line, conn) <= 0)
					{
						throw new SQLException("No stock to allocate for item " + ((Map) line).get("item_code") + ", lot " + ((Map) line).get("lot_no"));
					}
				}
				conn.commit();
				return "CONFIRMED@" + tranId;
			}
			catch (Exception e)
			{
				conn.rollback();
				return "EXCEPTION@" + genericUtility.createErrorString(e);
			}
			finally
			{
				conn.setAutoCommit(autoCommit);
			}
		}
		catch (SQLException e)
		{
			throw new ITMException(e);
		}
	}

	private String newTranId(String window, Map header, String xtraParams, Connection conn) throws Exception
	{
		String keyString = "", tranIdCol = "", refSer = "";
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?"))
		{
			pstmt.setString(1, window);
			try (ResultSet rs = pstmt.executeQuery())
			{
				if (rs.next())
				{
					keyString = rs.getString(1);
					tranIdCol = rs.getString(2);
					refSer = rs.getString(3);
				}
			}
		}
		StringBuilder xml = new StringBuilder("<Root><Detail1>");
		for (Object key : header.keySet())
		{
			String value = GenericUtility.escape(header.get(key) == null ? "" : header.get(key).toString());
			xml.append('<').append(key).append('>').append(value).append("</").append(key).append('>');
		}
		String userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
		return new TransIDGenerator(xml.append("</Detail1></Root>").toString(), userId, CommonConstants.DB_NAME)
				.generateTranSeqID(refSer, tranIdCol, keyString, conn);
	}

	private int allocate(Map header, Map line, Connection conn) throws Exception
	{
		HashMap stkMap = new HashMap();
		stkMap.put("site_code", header.get("site_code__req"));
		for (String key : new String[] { "item_code", "loc_code", "lot_no", "lot_sl" })
		{
			stkMap.put(key, line.get(key));
		}
		stkMap.put("alloc_qty", Double.valueOf((String) line.get("quantity")));
		return new DistStkUpd().updAllocTrace(stkMap, conn);
	}
}
