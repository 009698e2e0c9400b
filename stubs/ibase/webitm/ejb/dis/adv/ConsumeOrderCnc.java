/*
 * Stand-in for the dis module's consume order cancel bean (that module is missing), bound in JNDI
 * at ibase/ConsumeOrderCnc/local: actionHandler cancels the consume order tranId and its lines
 * (STATUS X) and answers the host's reply VTCANC1, or VTCANC2 when no order of that number is
 * left to cancel.
 */
package ibase.webitm.ejb.dis.adv;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ConsumeOrderCnc implements ConsumeOrderCncLocal
{
	public String actionHandler(String tranId, String xtraParams, String forcedFlag) throws ITMException
	{
		String userId = GenericUtility.getInstance().getValueFromXTRA_PARAMS(xtraParams, "loginCode");
		try (Connection conn = new ConnDriver().getConnectDB("DriverITM");
				PreparedStatement header = conn.prepareStatement("UPDATE CONSUME_ORD SET STATUS = 'X', STATUS_DATE = CURRENT_DATE, "
						+ "CHG_USER = ?, CHG_TERM = ? WHERE CONS_ORDER = ? AND STATUS <> 'X'");
				PreparedStatement lines = conn.prepareStatement("UPDATE CONSUME_ORD_DET SET STATUS = 'X', STATUS_DATE = CURRENT_DATE WHERE CONS_ORDER = ?"))
		{
			header.setString(1, userId);
			header.setString(2, GenericUtility.getInstance().getValueFromXTRA_PARAMS(xtraParams, "termId"));
			header.setString(3, tranId);
			boolean cancelled = header.executeUpdate() > 0;
			if (cancelled)
			{
				lines.setString(1, tranId);
				lines.executeUpdate();
			}
			return new ITMDBAccessEJB().getErrorString("", cancelled ? "VTCANC1" : "VTCANC2", userId, "", conn);
		}
		catch (SQLException e)
		{
			throw new ITMException(e);
		}
	}
}
