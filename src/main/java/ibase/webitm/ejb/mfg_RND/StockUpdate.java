package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Posts one stock transaction of an issue (tran_type "I", the only one its callers post): it
 * takes qty_stduom off the QUANTITY of the STOCK row of item_code, site_code, loc_code, lot_no and
 * lot_sl. Returns "" when posted, or the VTINVSTK error reply when that row is missing or holds
 * too little. The caller owns the transaction: nothing here commits, rolls back or closes the
 * connection.
 */
public class StockUpdate
{
	public String updateStock(HashMap stockMap, String xtraParams, Connection conn) throws ITMException
	{
		PreparedStatement pstmt = null;
		try
		{
			// A missing or non-numeric qty_stduom throws NullPointerException or
			// NumberFormatException here, outside the SQLException wrapping.
			double qtyStduom = Double.parseDouble((String) stockMap.get("qty_stduom"));
			// The QUANTITY >= ? guard puts the check and the decrement in one statement. A row
			// holding too little is left alone and counts 0, so stock never goes below zero. For
			// example, 10 on hand and 4 issued leaves 6; 10 on hand and 40 issued changes nothing.
			pstmt = conn.prepareStatement("UPDATE STOCK SET QUANTITY = QUANTITY - ?"
					+ " WHERE ITEM_CODE = ? AND SITE_CODE = ? AND LOC_CODE = ? AND LOT_NO = ? AND LOT_SL = ? AND QUANTITY >= ?");
			pstmt.setDouble(1, qtyStduom);
			pstmt.setString(2, (String) stockMap.get("item_code"));
			pstmt.setString(3, (String) stockMap.get("site_code"));
			pstmt.setString(4, (String) stockMap.get("loc_code"));
			pstmt.setString(5, (String) stockMap.get("lot_no"));
			pstmt.setString(6, (String) stockMap.get("lot_sl"));
			pstmt.setDouble(7, qtyStduom);
			if (pstmt.executeUpdate() > 0)
			{
				return "";
			}
			// Reached when no row matched: the row is absent or holds less than qty_stduom. The
			// reply is the same either way.
			String userId = GenericUtility.getInstance().getValueFromXTRA_PARAMS(xtraParams, "userId");
			return new ITMDBAccessEJB().getErrorString("lot_no", "VTINVSTK", userId, "", conn);
		}
		catch (SQLException e)
		{
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
	}
}
