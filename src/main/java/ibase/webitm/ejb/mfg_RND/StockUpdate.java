package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * Posts one stock transaction of an issue (tran_type "I", the only one its callers post): it takes qty_stduom off the
 * QUANTITY of the STOCK row of item_code, site_code, loc_code, lot_no and lot_sl. Returns "" when
 * posted, or the VTINVSTK error reply when that row is missing or holds too little. The caller
 * owns the transaction: nothing here commits, rolls back or closes the connection.
 */
public class StockUpdate
{
	public String updateStock(HashMap stockMap, String xtraParams, Connection conn) throws ITMException
	{
		try (PreparedStatement pstmt = conn.prepareStatement("UPDATE STOCK SET QUANTITY = QUANTITY - ?"
				+ " WHERE ITEM_CODE = ? AND SITE_CODE = ? AND LOC_CODE = ? AND LOT_NO = ? AND LOT_SL = ? AND QUANTITY >= ?"))
		{
			double qtyStduom = Double.parseDouble((String) stockMap.get("qty_stduom"));
			pstmt.setDouble(1, qtyStduom);
			String[] keys = { "item_code", "site_code", "loc_code", "lot_no", "lot_sl" };
			for (int i = 0; i < keys.length; i++)
			{
				pstmt.setString(i + 2, (String) stockMap.get(keys[i]));
			}
			pstmt.setDouble(7, qtyStduom);
			if (pstmt.executeUpdate() > 0)
			{
				return "";
			}
			String userId = GenericUtility.getInstance().getValueFromXTRA_PARAMS(xtraParams, "userId");
			return new ITMDBAccessEJB().getErrorString("lot_no", "VTINVSTK", userId, "", conn);
		}
		catch (SQLException e)
		{
			throw new ITMException(e);
		}
	}
}
