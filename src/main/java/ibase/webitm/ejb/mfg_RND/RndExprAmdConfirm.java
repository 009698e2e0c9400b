/*
 * Confirms an amendment to an expr_hdr record. confirm hands the work to confirmAmd, which opens
 * its own connection with auto-commit off. It reads the amendment's status, subtype and expr
 * number from EXPR_HDR_AMD, then the target header's confirmed flag and status from EXPR_HDR. If a
 * status blocks confirmation, it returns a message from ITMDBAccessEJB.getErrorString. Otherwise
 * it marks the amendment confirmed, copies the subtype onto the header, commits both updates
 * together and returns a success or failure message.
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

/**
 * Session Bean implementation class RndExprAmdConfirmEJB
 */

@Stateless
public class RndExprAmdConfirm extends ActionHandlerEJB implements RndExprAmdConfirmRemote, RndExprAmdConfirmLocal 
{
	/**
	 * Set at the start of confirmAmd and closed and cleared in its finally block, so it is only
	 * open while that method runs.
	 */
	Connection conn = null;
	String userId  = "" ;
	GenericUtility genericUtility = GenericUtility.getInstance();
	/**
	 * Supplies every returned message, read through getErrorString on the connection that
	 * confirmAmd has open.
	 */
	ITMDBAccessEJB itmDBAccessLocal  =  new ITMDBAccessEJB();
	/**
	 * Confirms amendment tranId. The forcedFlag argument is not used; the user, employee and
	 * terminal codes are read from xtraParams. Any exception is rethrown as
	 * ITMException.
	 */
	@Override
	public String confirm(String tranId, String xtraParams,String forcedFlag)throws RemoteException ,ITMException
	{
		String result = "" ; 
		try
		{
			System.out.println("Confirming RndExprAmdConfirmEJB ...........................");
			result = this.confirmAmd(tranId,xtraParams);
		}
		catch (Exception e) 
		{
			System.out.println("Exception [01]::"+e.getMessage());
			throw new ITMException(e);
		}
		System.out.println("Returning Result ::"+result);
		
		return result; 
	}
	
	private String confirmAmd(String tranId, String xtraParams)throws RemoteException ,ITMException
	{
    	ConnDriver connDriver = new ConnDriver();
		Timestamp confirmDate  = new Timestamp(System.currentTimeMillis()) ;
		String sql ="";
		String exprNo = "";
		String exprStatus = "";
		String exprSubtype = "";
		String confirmed ="";
		String status ="";
		int updCnt  = 0;
		String loginEmpCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginEmpCode");
		String loginUserId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"userId");
		String loginTermId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"termId");
		System.out.println("loginEmpCode :::::"+loginEmpCode);
		System.out.println("userId :::::"+loginUserId);
		
		String retString = "";
		
		PreparedStatement pstmt = null;
		ResultSet rs =  null;
		
				try
				{
					Date date = null;
					SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getDBDateFormat());	
					// Timestamp.toString gives text of the form yyyy-mm-dd hh:mm:ss.fffffffff.
					// This parse succeeds only when the database date format can read that text; a
					// parse failure is raised as ITMException by the catch below.
					date = sdf.parse(confirmDate.toString());
					// keep only the date part of the confirmation time
					confirmDate = Timestamp.valueOf(sdf.format(date)+" 00:00:00.0");
					System.out.println("CONFIRMED DATE ::::::"+confirmDate);
					
					// If this fails, the error is rethrown as an ITMException.
					conn = connDriver.getConnectDB("DriverITM");			    	  
					// Auto-commit is off so that both updates below are committed together.
					conn.setAutoCommit(false);
				}
				catch(Exception e)
				{
					System.out.println("[Exception :][]"+e);
					e.printStackTrace();
					throw new ITMException(e);
				}
			try
			{
				
				String sql2="";
				// If no amendment row matches tranId, status stays empty and none of the blocking
				// checks fire on it.
				sql2 ="SELECT STATUS FROM EXPR_HDR_AMD WHERE TRAN_ID = ?";
				PreparedStatement stmt = conn.prepareStatement(sql2);
				stmt.setString(1, tranId);
				ResultSet rs1 = stmt.executeQuery();
				if(rs1.next())
				{
					status = rs1.getString("STATUS");
				}
				
				if(rs1 != null)
				{
					rs1.close();
					rs1 = null;
				}
				if(stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				String sql3="";
				sql3="SELECT EXPR_SUBTYPE,EXPR_NO FROM EXPR_HDR_AMD WHERE TRAN_ID = ?";	
				
				pstmt = conn.prepareStatement(sql3);
				pstmt.setString(1, tranId);
				rs = pstmt.executeQuery();
				// If several rows match, the last row's values win; if none match, exprSubtype and
				// exprNo stay empty.
				while(rs.next())
				{
					exprSubtype = rs.getString(1);
					exprNo = rs.getString(2);
				}
				
				if(rs != null)
				{
					rs.close();
					rs=null;
				}
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				System.out.println("exprNo========="+exprNo);
				
				String sql4="";
				sql4="SELECT CONFIRMED,EXPR_STATUS FROM EXPR_HDR WHERE EXPR_NO = ?";
				pstmt = conn.prepareStatement(sql4);
				pstmt.setString(1, exprNo);
				rs = pstmt.executeQuery();
				// An empty exprNo matches no header, which leaves confirmed and exprStatus empty.
				while(rs.next())
				{
					confirmed = rs.getString(1);
					exprStatus = rs.getString(2);
				}
				
				if(rs != null)
				{
					rs.close();
					rs=null;
				}
				if(pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
				System.out.println("confirmed========="+confirmed);
				
				// Order of checks: amendment confirmed (C), amendment cancelled (X), expr_hdr
				// closed (C), expr_hdr already confirmed (Y), expr_hdr cancelled (X). The first
				// match decides the message. A null status or flag counts as empty.
				if(status == null) status = "";
				if(exprStatus == null) exprStatus = "";
				if(confirmed == null) confirmed = "";
				if(status.trim().equalsIgnoreCase("C"))
				{
					retString = itmDBAccessLocal.getErrorString("", "VTRNCONF04", "", "",conn);
					
				}else if(status.trim().equalsIgnoreCase("X"))
				{
					retString = itmDBAccessLocal.getErrorString("", "VTRNCONF05", "", "",conn);
					
				}else if(exprStatus.trim().equalsIgnoreCase("C"))
				{
					retString = itmDBAccessLocal.getErrorString("", "VTRNCONF06", "", "",conn);	
					
				}else if(confirmed.trim().equalsIgnoreCase("Y"))
				{
					retString = itmDBAccessLocal.getErrorString("", "VTRNCONF03", "", "",conn);	
					
				}else if(exprStatus.trim().equalsIgnoreCase("X"))
				{
					retString = itmDBAccessLocal.getErrorString("", "VTRNCONF07", "", "",conn);	
					
				}else
				{
					// Marks the amendment confirmed and records the date-only confirmation time,
					// the approving employee and the terminal taken from xtraParams.
					sql = "UPDATE EXPR_HDR_AMD SET status = 'C', STATUS_DATE = ? "+
							",EMP_CODE__APRV = ?"+
							",CHG_TERM__STAT=?"+
							" WHERE TRAN_ID = ?";
					System.out.println("Confirm update SQL ::"+sql);
					pstmt = conn.prepareStatement(sql);					
					pstmt.setTimestamp(1,confirmDate);
					pstmt.setString(2,loginEmpCode);
					pstmt.setString(3,loginTermId);
					pstmt.setString(4,tranId);
					updCnt = pstmt.executeUpdate();
					System.out.println("No of EXPR_HDR_AMD records updated :::::> "+updCnt);
					if(pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
					
					// Copies the amendment's subtype onto its header, found by the expr number
					// that was read from the amendment.
					sql = "UPDATE EXPR_HDR SET EXPR_SUBTYPE = ? WHERE EXPR_NO = ?";
					System.out.println("Confirm update SQL ::"+sql);
					pstmt = conn.prepareStatement(sql);					
					pstmt.setString(1,exprSubtype);
					pstmt.setString(2,exprNo);
					// updCnt now holds the expr_hdr count, so success reflects only the second
					// update, not the amendment update.
					updCnt = pstmt.executeUpdate();
					if(pstmt != null)
					{
						pstmt.close();
						pstmt = null;
					}
					// The paths that only return a blocking message run no update, so they reach
					// the finally block with nothing to commit.
					conn.commit();
					System.out.println("No of EXPR_HDR_AMD records updated :::::> "+updCnt);
					// For example, when tranId has no amendment row, exprNo is empty, the header
					// update matches 0 rows and VTRNCONF00 is returned.
					if(updCnt > 0)
					{
						retString = itmDBAccessLocal.getErrorString("", "VTRNCONF01", "", "",conn);
						
					}else
					{
						retString = itmDBAccessLocal.getErrorString("", "VTRNCONF00", "", "",conn);
						
					}
				}
				System.out.println("retString ::"+retString);
			}
			catch (SQLException e)
			{
				// A SQL failure undoes the amendment's update and is rethrown.
				System.out.println("SQLException [][Excuting Query Failed]"+sql+e.getMessage());
				e.printStackTrace();
				try
				{
					// Undoes any update made on this connection before the SQLException is
					// rethrown.
					conn.rollback();
				}
				catch (Exception ex)
				{
					System.out.println("Rollback fail......"+ex);
				}
				throw new ITMException(e);
			}
			catch (Exception e) 
			{
				retString = "Not Confirmed";
				System.out.println("Exception []::"+e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
			
			finally
			{
				try 
				{
					System.out.println("Closing Connection......");
					// Runs on every exit, so the connection field is null again before the next
					// call.
					if(conn != null)
					{
						conn.close();
						conn = null;
					}
				}
				catch (SQLException se)
				{
					System.out.println("Closing Connection fail......se"+se);
				}
			}
			
		return retString;
	}
}
