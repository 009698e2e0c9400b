/*
 * Cancels one EMP_FEEDBACK row, picked by the forward key used as TRAN_ID, and returns a message
 * string looked up through ITMDBAccessEJB. confirm hands off to cancelFeedback. cancelFeedback
 * works out today's date at midnight and opens a connection into the instance field conn. It then
 * reads the row's STATUS and, unless it is already X, sets STATUS to X and STATUS_DATE to that
 * date. The message code depends on the branch taken and on the updated row count, and conn is
 * closed and set back to null before the method returns.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;

@Stateless
public class EmpCancel extends ActionHandlerEJB  implements EmpCancelRemote,EmpCancelLocal
{
	/**
	 * Instance field that holds the connection for one call; it is closed and set to null before
	 * the reply is returned.
	 */
	Connection conn = null;
	String userId = "";
	
	GenericUtility genericUtility =  GenericUtility.getInstance();
	/**
	 * Used here only to look up the message strings returned to the caller.
	 */
	ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
	
	/**
	 * Any exception from cancelFeedback, checked or unchecked, reaches the caller wrapped in an
	 * ITMException.
	 */
	@Override
	public String confirm(String forwardKey, String xtraParams, String modifiedData) throws RemoteException, ITMException
	{
		String retString = "";
		try
		{
			System.out.println("Canceling EmpFeedback ...........................");
			
			retString = cancelFeedback(forwardKey,xtraParams);
		}
		catch(Exception e)
		{
			System.out.println("Exception [01]::" + e.getMessage());
			throw new ITMException(e);
		}
		System.out.println("Returning Result ::" + retString);
		return retString;
	}
	
	/**
	 * forwardKey is bound as TRAN_ID in both statements, so a key with no row reads an empty
	 * status, reaches the update and changes zero rows.
	 */
	private String cancelFeedback(String forwardKey,String xtraParams) throws RemoteException, ITMException
	{
		
		String sqlQuery = "";
		String updateSql = "";
		Timestamp statusDate = new Timestamp(System.currentTimeMillis());
		SimpleDateFormat formatter = null;
		Date currentDate = null;
		String status = "";
		String retString = "";
		int cntRows = 0;
		ConnDriver connDriver = new ConnDriver();
		String loginEmpCode ="";
		String userId="";
		loginEmpCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
		userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "userId");
		System.out.println("loginEmpCode :::::" + loginEmpCode);
		System.out.println("userId :::::" + userId);
		
		try
		{
			// Drops the time of day. Timestamp.toString begins with the date, parse reads it from
			// the start using the DB date format, and the result is re-emitted with " 00:00:00.0"
			// appended, giving midnight of today. Timestamp.valueOf only accepts a yyyy-mm-dd date
			// part, so the DB format must produce that shape, or an IllegalArgumentException
			// surfaces as ITMException before any query runs.
			formatter = new SimpleDateFormat(genericUtility.getDBDateFormat());
			currentDate = formatter.parse(statusDate.toString());
			statusDate = Timestamp.valueOf(formatter.format(currentDate) + " 00:00:00.0");
			System.out.println("Canceled DATE ::::::" + statusDate);
			conn = connDriver.getConnectDB("DriverITM");
		}
		catch(Exception e)
		{	System.out.println("[Exception :][]"+e );
		e.printStackTrace();
		throw new ITMException(e);
		}
		try
		{
			sqlQuery = "SELECT STATUS FROM EMP_FEEDBACK "
					+ "WHERE TRAN_ID = ?" ;
			PreparedStatement stmt = conn.prepareStatement(sqlQuery);
			stmt.setString(1, forwardKey);
			ResultSet rsCanceled = null;
			rsCanceled = stmt.executeQuery();
			// Only the first matching row is read; with no row, status keeps its empty starting
			// value.
			if (rsCanceled.next())
			{
				status = rsCanceled.getString("STATUS");
				
			}
			stmt.close();
			stmt = null;
			
		}
		catch (SQLException e)
		{
			// Query failures are logged and not rethrown, so the method goes on with status as it
			// stood.
			System.out.println("SQLException []:[CancelEmpFeedback][Excuting Query Failed]" + sqlQuery + e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			System.out.println("Exception []"+e.getMessage());
			e.printStackTrace();
		}
		// getString gives null for an SQL NULL, and the empty default keeps the trim call below
		// from failing.
		if(status==null)
		{
			status="";
		}
		
		
		// The comparison trims and ignores case, so a stored " x " also counts as already
		// cancelled.
		if (status.trim().equalsIgnoreCase("X"))
		{
			retString = itmDBAccess.getErrorString("", "VTCANC2", "","",this.conn);
		}
		else
		{
			try
			{
			
				updateSql = "UPDATE EMP_FEEDBACK SET STATUS = 'X', STATUS_DATE = ? "
						+ " WHERE TRAN_ID = ?";
			
				System.out.println("cancel update SQL ::" + updateSql);
				PreparedStatement pstmtCanceled = conn.prepareStatement(updateSql);
				pstmtCanceled.setTimestamp(1, statusDate);
				pstmtCanceled.setString(2, forwardKey);
				// executeUpdate returns the number of rows changed, which is 0 when no row has
				// this TRAN_ID.
				cntRows = pstmtCanceled.executeUpdate();
				
				System.out.println("No of EMP_FEEDBACK records updated :::::> " + cntRows);

			}
			catch (SQLException e)
			{
				System.out.println("SQLException [][Excuting Query Failed]" + updateSql + e.getMessage());
				e.printStackTrace();
			}
			catch (Exception e)
			{
				status = "Not Cancelled";
				System.out.println("Exception []::"+e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
			finally
			{
				// Closes the connection whether or not the update failed, and nulls the field so
				// the final close block skips it.
				try
				{
					System.out.println("Closing Connection......");
					conn.close();
					conn = null;
				}
				catch (SQLException ignored1){}
			}
			// The returned message depends on whether the update changed at least one row.
			if (cntRows > 0)
			{
				
				retString = itmDBAccess.getErrorString("", "VTMCANC1", "","",this.conn);
			}
			else
			{
				retString = itmDBAccess.getErrorString("", "VTCANNC4", "","",this.conn);
			}
			
		}
		
		// the branches that do not update leave the connection open until here
		if (conn != null)
		{
			try
			{
				System.out.println("Closing Connection......");
				conn.close();
				conn = null;
			}
			catch (SQLException ignored1){}
		}
		System.out.println("retString ::" + retString);
		
		return retString;
		
		
	}
}
