/*
 * Stand-in for the dis module's DistStkUpd (that module is missing): updAllocTrace adds the map's
 * alloc_qty (negative to release) to the allocated quantity of the stock row that site_code,
 * item_code, loc_code, lot_no and lot_sl name, and answers the number of rows changed (0: none).
 */
package ibase.webitm.ejb.dis;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

public class DistStkUpd
{
	public int updAllocTrace(HashMap stkMap, Connection conn) throws Exception
	{
		try (PreparedStatement pstmt = conn.prepareStatement("UPDATE STOCK SET ALLOC_QTY = NVL(ALLOC_QTY, 0) + ? WHERE SITE_CODE = ? "
				+ "AND ITEM_CODE = ? AND LOC_CODE = ? AND LOT_NO = ? AND LOT_SL = ?"))
		{
			pstmt.setDouble(1, ((Number) stkMap.get("alloc_qty")).doubleValue());
			String[] keys = { "site_code", "item_code", "loc_code", "lot_no", "lot_sl" };
			for (int i = 0; i < keys.length; i++)
			{
				pstmt.setString(i + 2, (String) stkMap.get(keys[i]));
			}
			return pstmt.executeUpdate();
		}
	}
}
