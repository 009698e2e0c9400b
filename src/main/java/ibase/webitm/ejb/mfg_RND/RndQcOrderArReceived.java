/*
 * Marks a QC order as received by recording the logged-in employee as its QC approver. confirm
 * delegates to receivedQcOrder, which reads the login employee code from xtraParams and opens a
 * connection with auto-commit off. It then checks the order in order: first for status 'X', then
 * for an existing approver, and only then runs the update. Each outcome is reported as a message
 * string from getErrorString. Any exception is rethrown as ITMException, and the connection is
 * closed in finally.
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
import java.text.SimpleDateFormat;

import javax.ejb.Stateless;

@Stateless
public class RndQcOrderArReceived extends ActionHandlerEJB implements RndQcOrderArReceivedRemote, RndQcOrderArReceivedLocal
{	
	/**
	 * Shared helpers that receivedQcOrder uses for reading parameters, looking up the date format
	 * and fetching message text.
	 */
	GenericUtility genericUtility = GenericUtility.getInstance();
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	CommonConstants commonConstant = new CommonConstants();
	
	String userId="";
	
	/**
	 * tranId is the QC order number that receivedQcOrder acts on; editFlag is not used.
	 */
	public String confirm(String tranId, String xtraParams,String editFlag) throws RemoteException, ITMException{
		String retString ="";
		try{
			System.out.println("Begin in QcOrderArCancelEJB...........................");	
			retString=receivedQcOrder(tranId,xtraParams);  
		}catch (Exception e) {
			System.out.println("Exception [01]::"+ e.getMessage() );
			throw new ITMException(e);
		}
		System.out.println("Returning Result ::"+retString);
		return retString;
	}
	
	
	private String receivedQcOrder(String tranId, String xtraParams)
			throws RemoteException, ITMException {
		
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		PreparedStatement pstmt=null;
		Connection conn = null;
		SimpleDateFormat sdf = null;
		ResultSet rs=null;
		String retString ="";
		String sql ="";
		String userId="";
		String loginCode = "";
		String loginEmpCode = "";
		String termId = "";
		String sql1="";
		int cancelledCnt=0;
		int updCnt = 0;
		String empCodeQcaprv = "",sql2="";
		ConnDriver connDriver = new ConnDriver();
		try {			
			java.util.Date currDate;
			String applDateFormat= genericUtility.getApplDateFormat();
			currDate = new java.util.Date();
			sdf = new SimpleDateFormat(applDateFormat);
			System.out.println("currDate++++++++++++"+sdf);

			// loginCode and termId are read, but only loginEmpCode is written by the update.
			loginCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			loginEmpCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			termId=genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termId");

			conn = connDriver.getConnectDB("DriverITM");
			// Auto-commit is off; the update is committed before its success message.
			conn.setAutoCommit(false);
			
			sql = "SELECT COUNT(1) AS COUNT FROM  QC_ORDER WHERE STATUS = 'X' AND QORDER_NO = ?";
				
			System.out.println("SQL ::::::::::: "+sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, tranId);
			rs = pstmt.executeQuery();
			if(rs.next()){
				cancelledCnt = rs.getInt(1);
				System.out.println("rcpCnt:::::"+cancelledCnt);
				pstmt.close();
			    pstmt=null;
			}
			// A count of 1 means the order exists with status 'X'. It stops the process with
			// message VTMRCVD2 before anything is written.
			if(cancelledCnt==1)
			{
				retString =  itmDBAccessEJB.getErrorString("", "VTMRCVD2   ", "", "", conn);
				return retString;
			}
			if(cancelledCnt==0)
			{
				// Reached only when the count is 0, meaning the order either does not exist or is
				// not in status 'X'.
				sql1 = "SELECT EMP_CODE__QCAPRV FROM  QC_ORDER WHERE  QORDER_NO = ?";		
				System.out.println("SQL ::::::::::: "+sql1);
				pstmt = conn.prepareStatement(sql1);
				pstmt.setString(1, tranId);
				rs = pstmt.executeQuery();
				if(rs.next()){
					empCodeQcaprv = rs.getString(1);
					System.out.println("empCodeQcaprv ::::: "+empCodeQcaprv);
					pstmt.close();
				    pstmt=null;
				}
				System.out.println("empCodeQcaprv;;;;;;"+empCodeQcaprv);
				// empCodeQcaprv starts as an empty string, not null. So the update is reached only
				// when the order row is found and its approver column is null. An existing
				// approver, or no row at all, returns message VTMRCVD1.
				if(empCodeQcaprv != null)
				{
					retString =  itmDBAccessEJB.getErrorString("", "VTMRCVD1   ", "", "", conn);
					return retString;
				}
				System.out.println("BEFORE sql2 ========> " );
				System.out.println("Tran I selected is  ========> " + tranId );
				
				sql2 = "UPDATE  QC_ORDER SET EMP_CODE__QCAPRV = ? , REL_DATE = ?  WHERE QORDER_NO = ?";
				pstmt = conn.prepareStatement(sql2);
				pstmt.setString(1, loginEmpCode);
				// REL_DATE is set to today's date as a java.sql.Date, which drops the time of day.
				pstmt.setDate(2, new java.sql.Date(new java.util.Date().getTime()));
				pstmt.setString(3, tranId);
			    updCnt = pstmt.executeUpdate();
				System.out.println("sql2 ::::::::: "+sql2);
			}
			// The commit happens only when a row was updated, and is followed by message VTMRCVD.
			// Otherwise nothing is committed and the empty retString is returned.
			if(updCnt > 0){
				conn.commit();
				retString =  itmDBAccessEJB.getErrorString("", "VTMRCVD   ", "", "", conn);
				return retString;
			}
		}catch(Exception e)
		{
			System.out.println("Exception :receivedQcOrder()"+e);
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			// Runs on every return path, including the early message returns, so the connection
			// opened above is released each time.
			try {
				System.out.println("Closing Connection......");
				conn.close();
				conn = null;
			} catch (SQLException e) {
			}
		}
		System.out.println("Return String :::::::::::::::::::::"+retString);
		return retString;
	}	
}
