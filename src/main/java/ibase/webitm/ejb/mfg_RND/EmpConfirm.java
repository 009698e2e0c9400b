/*
 * Confirms one EMP_FEEDBACK row, picked by the forward key used as TRAN_ID, and returns a message
 * string looked up through ITMDBAccessEJB. confirmFeedback works out today's date at midnight and
 * opens a connection into the instance field conn. It reads CONFIRMED and STATUS from the header
 * and the first LINE_NO from EMP_FEEDBACK_DET, then checks in order for a cancelled status, an
 * earlier confirmation and a missing line. Only when all three checks pass does it set CONFIRMED
 * to Y, CONF_DATE and EMP_CODE__APRV, and conn is closed and set back to null before returning.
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
public class EmpConfirm extends ActionHandlerEJB  implements EmpConfirmRemote,EmpConfirmLocal
{
	
	/**
	 * Per-call connection held in an instance field: it is opened in confirmFeedback and closed
	 * and nulled before that method returns.
	 */
	Connection conn = null;
	String userId = "";
	
	GenericUtility genericUtility =  GenericUtility.getInstance();
	ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
	
	/**
	 * Any exception from confirmFeedback, checked or unchecked, reaches the caller wrapped in an
	 * ITMException.
	 */
	@Override
	public String confirm(String forwardKey, String xtraParams, String modifiedData) throws RemoteException, ITMException
	{
		String retString = "";
		try
		{
			System.out.println("Confirming EmpFeedback ...........................");
			
			retString = confirmFeedback(forwardKey,xtraParams);
		}
		catch(Exception e)
		{
			System.out.println("Exception [01]::" + e.getMessage());
			throw new ITMException(e);
		}
		System.out.println("Returning Result ::" + retString);
		return retString;
	}
	
	private String confirmFeedback(String forwardKey,String xtraParams) throws RemoteException, ITMException
	{
		String sqlQuery = "";
		String updateSql = "";
		Timestamp confDate = new Timestamp(System.currentTimeMillis());
		SimpleDateFormat formatter = null;
		Date currentDate = null;
		String confirmed = "";
		String retString = "";
		String status = "";
		int cntRows = 0;
		int lineno =0;
		ConnDriver connDriver = new ConnDriver();
		String loginEmpCode ="";
		String userId="";
		loginEmpCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
		userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "userId");
		System.out.println("loginEmpCode :::::" + loginEmpCode);
		System.out.println("userId :::::" + userId);
		
		try
		{
			// Drops the time of day. The date part of Timestamp.toString is parsed with the DB
			// date format and re-emitted with " 00:00:00.0", giving midnight of today.
			// Timestamp.valueOf needs a yyyy-mm-dd date part, so any other shape fails here as
			// ITMException.
			formatter = new SimpleDateFormat(genericUtility.getDBDateFormat());
			currentDate = formatter.parse(confDate.toString());
			confDate = Timestamp.valueOf(formatter.format(currentDate) + " 00:00:00.0");
			System.out.println("CONFIRMED DATE ::::::" + confDate);
			conn = connDriver.getConnectDB("DriverITM");
		}
		catch(Exception e)
		{	System.out.println("[Exception :][]"+e );
			e.printStackTrace();
			throw new ITMException(e);
		}
		try
		{
			sqlQuery = "SELECT CONFIRMED,STATUS  FROM EMP_FEEDBACK "
					+ "WHERE TRAN_ID = ?" ;
			PreparedStatement stmt = conn.prepareStatement(sqlQuery);
			stmt.setString(1, forwardKey);
			ResultSet rsConfirmed = null;
			rsConfirmed = stmt.executeQuery();
			// Only the first matching row is read; with no row, both values stay empty.
			if (rsConfirmed.next())
			{
				confirmed = rsConfirmed.getString("CONFIRMED");
				status = rsConfirmed.getString("STATUS");
			}
			stmt.close();
			stmt = null;
			
		}
		catch (SQLException e)
		{
			System.out.println("SQLException []:[ConfirmExprEJB][Excuting Query Failed]" + sqlQuery + e.getMessage());
			e.printStackTrace();
		}
		catch (Exception e)
		{
			System.out.println("Exception []"+e.getMessage());
			e.printStackTrace();
		}
		// SQL NULLs come back as null and are turned into empty strings so the trim calls below
		// are safe.
		if(confirmed==null)
		{
			confirmed="";
		}
		if(status==null)
		{
			status="";
		}
		// A feedback without detail lines cannot be confirmed
		try
		{
			sqlQuery = "SELECT LINE_NO FROM EMP_FEEDBACK_DET  "
					+ "WHERE TRAN_ID = ?" ;
			System.out.println("Confirm Line_no SQL ::"+sqlQuery);
			PreparedStatement stmt = conn.prepareStatement(sqlQuery);
			stmt.setString(1, forwardKey);
			ResultSet rsLine_no = null;
			rsLine_no = stmt.executeQuery();
			// Only the first row is read. With no rows, or when the first row's LINE_NO is 0 or
			// NULL (getInt returns 0 for NULL), lineno stays 0.
			if (rsLine_no.next())
			{
				lineno = rsLine_no.getInt("line_no");
				
			}
			stmt.close();
			stmt = null;
			
		}
		
		catch (Exception e)
		{
			
			System.out.println("Exception []"+e.getMessage());
			e.printStackTrace();
		}
		
		System.out.println("Confirm line_no ::"+lineno);
		// The checks run in this order, so a row with STATUS X and CONFIRMED Y gets the cancelled
		// message, not the already-confirmed one.
		if (status.trim().equalsIgnoreCase("X"))
		{
			retString = itmDBAccess.getErrorString("", "VTCONFM2", "","",this.conn);
		}
		else if (confirmed.trim().equalsIgnoreCase("Y"))
		{
			retString = itmDBAccess.getErrorString("", "VTTACONFM", "","",this.conn);
		}
		else if (lineno==0)
		{  
			
			retString = itmDBAccess.getErrorString("", "VTLNNEXIST", "","",this.conn);
			
		}
		else
		{
			try
			{
				updateSql = "UPDATE EMP_FEEDBACK SET CONFIRMED = 'Y', CONF_DATE = ? ,EMP_CODE__APRV = ? WHERE TRAN_ID = ?";
				System.out.println("Confirm update SQL ::" + updateSql);
				PreparedStatement pstmtConfirmed = conn.prepareStatement(updateSql);
				pstmtConfirmed.setTimestamp(1, confDate);
				// The loginEmpCode taken from xtraParams is stored as the approving employee.
				pstmtConfirmed.setString(2, loginEmpCode);
				pstmtConfirmed.setString(3, forwardKey);
				cntRows = pstmtConfirmed.executeUpdate();
			
				System.out.println("No of EMP_FEEDBACK records updated :::::> " + cntRows);

			}
			catch (SQLException e)
			{
				System.out.println("SQLException [][Excuting Query Failed]" + updateSql + e.getMessage());
				e.printStackTrace();
			}
			catch (Exception e)
			{
				confirmed = "Not Confirmed";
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
				
				retString = itmDBAccess.getErrorString("", "VTRNCONF01", "","",this.conn);
			}
			else
			{
				retString = itmDBAccess.getErrorString("", "VTRNCONF00", "","",this.conn);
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
