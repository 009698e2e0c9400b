/*
 * Cancels an EXPR_HDR row by setting its EXPR_STATUS to X. confirm passes the number to
 * cancelExpr, which opens its own connection through ConnDriver. cancelExpr first checks whether
 * the row is already cancelled; if it is not, it updates the status and commits. It returns a
 * message built by ITMDBAccessEJB from a code. Failures are rethrown as ITMException, and the
 * finally block closes the connection.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.Stateless;

@Stateless
public class CancelExpr extends ActionHandlerEJB implements CancelExprRemote, CancelExprLocal
{
	GenericUtility genericUtility = GenericUtility.getInstance();
	ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
	CommonConstants commonConstants = new CommonConstants();
	String userId = "";

	/**
	 * extraXmlStr is not used. The result is the string that getErrorString builds for VTCANC2
	 * when the row is already cancelled, or for VTCANC7 when it has just been cancelled.
	 */
	public String confirm(String exprNo, String xtraParams, String extraXmlStr) throws RemoteException, ITMException
	{
		String ls_retstring = "";
		try
		{
			System.out.println("Begin in CancelExprEJB...........................");
			ls_retstring = cancelExpr(exprNo, xtraParams);
		}
		catch (Exception e)
		{
			System.out.println("Exception [01]::" + e.getMessage());
			throw new ITMException(e);
		}
		System.out.println("Returning Result ::" + ls_retstring);
		return ls_retstring;
	}

	// -------------------------------------------------------------

	private String cancelExpr(String exprNo, String xtraParams) throws RemoteException, ITMException
	{
		String sql = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int cancelledCnt = 0, updCnt = 0;
		String errString = "";
		String cancelledStatus = "X";
		String sql1 = "";
		
		ConnDriver connDriver = new ConnDriver();
		try
		{
			String loginCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginCode");
			String loginEmpCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginEmpCode");
			String termId=genericUtility.getValueFromXTRA_PARAMS(xtraParams,"termId");

			conn = connDriver.getConnectDB("DriverITM");
			// Auto-commit is turned off here; the cancel is committed after its update.
			conn.setAutoCommit(false);
			sql = "SELECT COUNT(1) AS COUNT FROM EXPR_HDR WHERE EXPR_STATUS = 'X' AND expr_No = ?";
			System.out.println("SQL ::::::::::: " + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, exprNo);
			
			rs = pstmt.executeQuery();
			if (rs.next()) 
			{
				// Only a count of exactly 1 stops the cancel; a count of 0 goes on to the update.
				cancelledCnt = rs.getInt(1);
				System.out.println("rcpCnt:::::" + cancelledCnt);
				pstmt.close();
				pstmt = null;
			}
			if (cancelledCnt == 1)
			{
				// This early return comes before any update, so nothing is written; the finally
				// block still closes the connection.
				errString = itmDBAccess.getErrorString("", "VTCANC2   ", "", "", conn);
				return errString;
			}		
			
			sql1 = "UPDATE EXPR_HDR SET EXPR_STATUS = "
							+ "?"+ " WHERE expr_No ="+ "?"+ " ";
			System.out.println("SQL ::::::::::: " + sql1);
			pstmt = conn.prepareStatement(sql1);
			pstmt.setString(1, cancelledStatus);
			pstmt.setString(2, exprNo);
			// If no row matches exprNo, updCnt is 0 but the success message VTCANC7 is still
			// returned.
			updCnt = pstmt.executeUpdate();
			System.out.println("updCnt ::::::::: " + updCnt);
			// Auto-commit is off, so without this commit the status change would not be made
			// permanent before the connection closes.
			conn.commit();
			errString = itmDBAccess.getErrorString("", "VTCANC7   ", "", "", conn);
			return errString;
		}
		catch (Exception e)
		{
			System.out.println("Exception :cancelExpr()" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				System.out.println("Closing Connection......");
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			}
			catch (SQLException d)
			{
			}
		}
	}
}
