/*
 * Cancels a QC order: confirm passes the order number and login extras to cancelQcOrder, which
 * opens its own connection with auto-commit off and reads the order's STATUS. A missing order or
 * one already at X returns the VTCANC2 message. Otherwise STATUS becomes X with today's date, the
 * change is committed, and the VTCLOSED message is returned. Failures roll back and surface as
 * ITMException, and the finally block commits and closes the connection.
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
import java.sql.Timestamp;
import java.util.HashMap;

import javax.ejb.Stateless;

@Stateless
public class RndQcOrderArCancel extends ActionHandlerEJB implements RndQcOrderArCancelRemote , RndQcOrderArCancelLocal
{


	GenericUtility genericUtility = GenericUtility.getInstance();

	/**
	 * Used only to look up the message text for the VTCANC2 and VTCLOSED codes over the method's
	 * own connection.
	 */
	ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
	CommonConstants commonConstants = new CommonConstants();
	String userId = "";
	
	/**
	 * Cancels the QC order named by qorderNo; editFlag is not used.
	 */
	public String confirm(String qorderNo,String xtraParams, String editFlag ) throws RemoteException, ibase.webitm.utility.ITMException {
		String retStr = "";
		
		
		try 
		{
			System.out.println("Begin in QcOrderArCancelEJB...........................");
			// Any failure here, including an ITMException, is wrapped once more in a new
			// ITMException.
			retStr = cancelQcOrder(qorderNo,xtraParams);
		}
		catch(Exception e)
		{
			System.out.println("Exception [01]::"+e.getMessage());
			throw new ITMException(e);
		}

		System.out.println("Returning Result ::"+retStr);
		return retStr;
	}
	
	private String cancelQcOrder(String qorderNo, String xtraParams ) throws RemoteException,ITMException
	{
		ResultSet rs =   null ;
		Timestamp currDate = new Timestamp(System.currentTimeMillis());
		PreparedStatement pstmt =null;
		HashMap getDataDom = new HashMap();
		Connection connStateless = null;
		String errMessage = ""; 
		int updCnt = 0;
		// qStatus starts as X so that an order number with no row takes the already-cancelled
		// branch. retString stays empty and is returned only when the update changes no rows.
		String  retString = "", qStatus="X"; 
		String termId = "";
		String loginCode = "";
		String loginEmpCode = "";
		ConnDriver conDriver = new ConnDriver();
		
		try
		{
			loginCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			loginEmpCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termId");

			connStateless = conDriver.getConnectDB("DriverITM");
			connStateless.setAutoCommit(false);
			
			// qorderNo carries the QC order number; only the first matching row's status is read.
			pstmt = connStateless.prepareStatement("SELECT STATUS FROM QC_ORDER WHERE QORDER_NO=?");
			pstmt.setString(1, qorderNo);
		
			rs = pstmt.executeQuery();
			if(rs.next())
			{
			
			 qStatus =rs.getString("STATUS");
				
			}
			
			System.out.println(" status is "+qStatus+"autocommit"+connStateless.getAutoCommit());
			// an order that is missing is treated like one already cancelled
			if(qStatus.equalsIgnoreCase("X"))
			{
				errMessage = itmDBAccess.getErrorString("","VTCANC2   ","","",connStateless);
				return errMessage;
			}
			
			
			
			String sql = "UPDATE  QC_ORDER SET STATUS = 'X', STATUS_DATE=  ? WHERE QORDER_NO =? ";
				
			
			System.out.println("SQL ::::::::::: "+sql);
			pstmt = connStateless.prepareStatement(sql);
			// STATUS_DATE comes from a fresh java.sql.Date of the current time, not from currDate.
			pstmt.setDate( 1 ,new java.sql.Date (new java.util.Date().getTime()) );
			pstmt.setString( 2 , qorderNo);
		
			
			updCnt = pstmt.executeUpdate();
			
			System.out.println("change ::::::::: "+updCnt);
			// Zero rows updated, as when the order is deleted after the SELECT, skips this commit
			// and falls through to return the empty retString.
			if (updCnt > 0)
			{
			   connStateless.commit();
			   errMessage =itmDBAccess.getErrorString("","VTCLOSED   ","","",connStateless);
			   return errMessage;
				
			}
			
		}catch(Exception e)
		{
				
			try{
				
				
				// If getConnectDB failed, connStateless is still null, so this call throws and the
				// inner catch only logs before the original exception is wrapped.
				connStateless.rollback();
				
			}
			catch(Exception l)
			{
			
				System.out.println("transaction is rollbacking");
			}
			
			System.out.println("Exception :cancelQcOrder()"+ e);
			e.printStackTrace();
			
			throw new ITMException(e);
		}finally
		{
			 
				 // the update is committed in the try block, so a failed commit reaches the catch above
				 if(connStateless != null) 
				 {
					try
					{
						// This also runs after the early returns, and any SQLException from this
						// commit or from close is ignored.
						connStateless.commit();
						System.out.println("Closing Connection......");
						connStateless.close();
						connStateless = null;
					}
					catch(SQLException e)
					{
													
					}
				 }
			}
	
		System.out.println("Return String :::::::::::::::::::::"+retString);
		return retString;
	}
}
