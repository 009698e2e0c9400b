/*
 * Confirms one issue transaction identified by EXPR_ISS_NO and posts its detail lines to stock.
 * confirm delegates to confirmRndIssue, which opens its own connection with autocommit off. It
 * rejects a header that is already confirmed or has no detail lines, then uses
 * checkDetailInExprBill and checkTotalIssQtyEqualToQtyInBill to require that every stock-tracked
 * bill line for the header's expr_no and operation is issued in full. For each detail line it
 * fills one shared map from the detail row and the matching stock row and passes it to
 * StockUpdate.updateStock, then stamps the header as confirmed. Validation failures come back as
 * message strings from ITMDBAccessEJB.getErrorString rather than as exceptions.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

@Stateless
public class RndIssueConfirm extends ActionHandlerEJB implements RndIssueConfirmRemote, RndIssueConfirmLocal
{

	/**
	 * Satisfies the no-argument interface method; it does no work and returns an empty string.
	 */
	@Override
	public String confirm() throws RemoteException ,ITMException
	{
		return "";
	}

	/**
	 * Entry point for confirmation: every exception from confirmRndIssue, checked or not, is
	 * logged and wrapped in ITMException, so callers see a single checked type.
	 */
	@Override
	public String confirm(String tranId, String xtraParams, String forcedFlag) throws RemoteException, ITMException
	{
		String result="";
		try
		{
			System.out.println("Confirming RndIssueConfirmEJB....");
			result=confirmRndIssue(tranId,xtraParams);
		}
		catch(Exception e)
		{
			System.out.println("Exception ::" +e.getMessage());
			throw new ITMException(e);
		}
		return result;
	}
  /**
   * Returns an error-string message on every path. Failures caught here are logged, rolled back
   * and rethrown as ITMException.
   */
  private String confirmRndIssue(String exprIssNo,String xtraParams) throws RemoteException,ITMException
	{
		// One map is reused for every detail line; each pass overwrites all of its keys before
		// updateStock is called.
		HashMap stockMap = new HashMap();
		String errString = "", sql = "", detSql = "";
		Connection con = null;
		ResultSet rs = null, rsDet = null;
		Statement stmt = null;
		PreparedStatement pstmt = null, pstmtDet = null;
		int count = 0;
	    String acctCodeInv="",cctrCodeInv="",suppCodeMfg="",grade="";
		String confirmFlag = "";
		
		ConnDriver connDriver = new ConnDriver();
		GenericUtility.getInstance();

		String userId = "";
		String loginEmpCode = "";
		// Values come from the key=value~key=value string parsed by getValueFromXTRA_PARAMS;
		// loginEmpCode is later stored as the confirming employee.
		userId = getValueFromXTRA_PARAMS(xtraParams, "userId");
		loginEmpCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
		getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
		
		ITMDBAccessEJB db = new ITMDBAccessEJB();

        String applDateFormat = "";
        String dbDateFormat = "";
        Timestamp currTimestamp = null;
        try
        {
                // A failure here, such as a missing DateFormat.xml, is only logged and
                // confirmation continues.
                applDateFormat = getApplDateFormat();
                dbDateFormat = getDBDateFormat();
                System.out.println("date format" +  applDateFormat + " " + dbDateFormat);
                currTimestamp = new Timestamp(System.currentTimeMillis());
                java.util.Date dt =new SimpleDateFormat(dbDateFormat).parse(currTimestamp.toString());
                String  currDate = new SimpleDateFormat(dbDateFormat).format(dt);
                System.out.println("currDateAFformat" + currDate);
        }
        catch(Exception e)
        {
                System.out.println("Exception :[RndIssueConfirm EJB]While Getting Date Format" + e.getMessage() );
        }

		
		try
		{
			con = connDriver.getConnectDB("DriverITM");
			// Autocommit is off so that the stock postings for all lines and the header update
			// form one unit, and a failed line can roll back the lines posted before it.
			con.setAutoCommit(false);
			sql = " SELECT CONFIRM FROM EXPR_ISS_HDR WHERE EXPR_ISS_NO = ?";
			pstmt = con.prepareStatement(sql);
			pstmt.setString(1, exprIssNo);
			rs = pstmt.executeQuery();
			System.out.println("sql" + sql);	
			// With no header row confirmFlag stays empty and the issue is not treated as
			// confirmed; a NULL CONFIRM value makes the next line throw, which the outer catch
			// turns into a rollback and ITMException.
			if (rs.next()) {
				confirmFlag = rs.getString("CONFIRM");
			}
			
			System.out.println(" confirm is "+confirmFlag+"autocommit" + con.getAutoCommit());
			// Each early return still passes through the finally block, which commits and closes
			// the connection.
			if(confirmFlag.equalsIgnoreCase("Y")){
				errString = db.getErrorString("","VTYX","","",con);
				return errString;
			}
			
			String findQry = "";
			PreparedStatement countStmt = null;
			ResultSet countRs = null;
			
			findQry = "SELECT COUNT(*)AS COUNT FROM EXPR_ISS_DET WHERE EXPR_ISS_NO = ?";
			countStmt = con.prepareStatement(findQry); 
			countStmt.setString(1, exprIssNo);
			System.out.println("sql" + findQry);	
			countRs = countStmt.executeQuery();
			if(countRs.next()){
				count = countRs.getInt("COUNT");
			} 
			
			if(count == 0){
				errString = db.getErrorString("","VTINVDET","","",con);
				return errString;
			}
			
				
			// Returns 0 when some stock-tracked bill line for this issue's operation has no detail
			// line referencing it.
			int billCheck = checkDetailInExprBill(exprIssNo,con);
			System.out.println(" checkDetailInExprBill == count" + billCheck);
			if(billCheck == 0)
			{
				
				errString = db.getErrorString("","VTINVDET00","","",con);
				return errString;
			}
			
		    // Both bill checks run before any stock is touched, so a rejected issue leaves stock
		    // unchanged.
		    billCheck = checkTotalIssQtyEqualToQtyInBill(exprIssNo,con);
			if(billCheck==0)
			{
				 errString = db.getErrorString("","VTINVISS","","",con);
				 return errString;
			}
			
			// Yields one row per detail line, each carrying the header's issue date.
			detSql = "select expr_iss_date, line_no,item_code,site_code__adj,loc_code,lot_no,lot_sl,unit__std,quantity__std,rate from expr_iss_det, expr_iss_hdr"
					+" where expr_iss_hdr.expr_iss_no = ?"+" and expr_iss_hdr.expr_iss_no = expr_iss_det.expr_iss_no";
			System.out.println("sql"+detSql);
			pstmtDet = con.prepareStatement(detSql);
			pstmtDet.setString(1, exprIssNo);
			rsDet = pstmtDet.executeQuery();
			while(rsDet.next()){
				java.sql.Date exprIssDate = rsDet.getDate("expr_iss_date");
			
				int lineNo =  rsDet.getInt("line_no"); 
				String itemCode = rsDet.getString("item_code"); 
				String siteCode = rsDet.getString("site_code__adj");
				String locCode = rsDet.getString("loc_code");
				String lotNo = rsDet.getString("lot_no");
				String lotSl = rsDet.getString("lot_sl");
				String unit = rsDet.getString("unit__std");
				double quantity = rsDet.getDouble("quantity__std");
				double rate = rsDet.getDouble("rate");

				// Looks up the stock row by its full key; if none matches, the account, cost
				// centre, supplier and grade from the previous line, or the initial empty strings
				// on the first, are kept.
				sql = " Select acct_code__inv,cctr_code__inv,supp_code__mfg,grade"
					+" from stock where item_code = ? and site_code = ? and"
					+"      loc_code  = ? and lot_no    = ? and"
					+"                      lot_sl = ? ";
			    System.out.println("sql1 is"+sql);
				PreparedStatement stockStmt = con.prepareStatement(sql);
				stockStmt.setString(1, itemCode);
				stockStmt.setString(2, siteCode);
				stockStmt.setString(3, locCode);
				stockStmt.setString(4, lotNo);
				stockStmt.setString(5, lotSl);
				rs = stockStmt.executeQuery();
				if(rs.next()){
					acctCodeInv = rs.getString("acct_code__inv");;
					cctrCodeInv = rs.getString("cctr_code__inv");;
					suppCodeMfg = rs.getString("supp_code__mfg");;
					grade = rs.getString("grade");
				}
				// Potency and gross rate are fixed at 0.0, and both credit and debit accounts are
				// set to the stock row's inventory account and cost centre.
				stockMap.put("potency_perc", "0.0");
				stockMap.put("supp_code__mfg", suppCodeMfg);
			
				stockMap.put("line_no", Integer.toString(lineNo));
				stockMap.put("item_code", itemCode );
				stockMap.put("site_code", siteCode );
				stockMap.put("loc_code",  locCode);
				stockMap.put("lot_no", lotNo); 
				stockMap.put("lot_sl",lotSl );
				stockMap.put("unit", unit );
				// The standard-unit quantity is passed as both quantity and qty_stduom, so no unit
				// conversion is applied here.
				stockMap.put("quantity",Double.toString(quantity));
				stockMap.put("qty_stduom",Double.toString(quantity) );
				stockMap.put("tran_id",exprIssNo);
				stockMap.put("tran_ser","N-ISS");
				// The date is widened to the yyyy-mm-dd 00:00:00 form that Timestamp.valueOf
				// accepts, as the log line below shows.
				stockMap.put("tran_date",exprIssDate.toString()+" 00:00:00");
				System.out.println(Timestamp.valueOf(exprIssDate.toString() +" 00:00:00"));
				stockMap.put("acct_code__cr",acctCodeInv);
				stockMap.put("cctr_code__cr",cctrCodeInv);
				stockMap.put("acct_code__dr",acctCodeInv);
				stockMap.put("cctr_code__dr",cctrCodeInv);
				stockMap.put("tran_type","I");
				stockMap.put("acct_code_inv",acctCodeInv);
				stockMap.put("cctr_code_inv",cctrCodeInv);
				stockMap.put("grade",grade);
				stockMap.put("rate",Double.toString(rate));
				stockMap.put("gross_rate","0.0");
				// A null result is treated like an empty one, meaning the line posted.
				errString = new StockUpdate().updateStock(stockMap,xtraParams,con);
				if(errString==null)
					errString="";
				
				System.out.println("errString   "+(errString.trim().length()>0));
				
				// A non-blank message rolls back every line posted so far in this confirmation and
				// is returned as the result.
				if(errString.trim().length()>0)
				{
					System.out.println("transaction is rollbacking");
					con.rollback();
					return errString;
				}

	        }//end of while

			// Reached only after every detail line posted; CONF_DATE is the JVM's current date,
			// not the issue date.
			sql="UPDATE EXPR_ISS_HDR SET CONFIRM = 'Y',CONF_DATE = ?,"
				+" EMP_CODE__CONF =  ? "
				+" WHERE   EXPR_ISS_NO   = ?";
			System.out.println("sql is " + sql);
			pstmt = con.prepareStatement(sql);
			pstmt.setDate(1,new java.sql.Date(new java.util.Date().getTime()));
			pstmt.setString(2,loginEmpCode);
			pstmt.setString(3,exprIssNo);
			int updCount=pstmt.executeUpdate();			
			System.out.println("update expr_iss_hdr" +updCount);
			if(pstmt!=null)
			{
				pstmt.close();
				pstmt=null;
			}
			
			// If no header row was updated, errString keeps the blank value left by the last
			// successful updateStock, and that is what the caller receives.
			if(updCount >0 )
			{
				errString = db.getErrorString("confirm", "VTCONFIRM", userId, "",con);;
			}
		  	
		} // end try
		catch (Exception e) {
			// A rollback failure is only logged, so the original exception is the one rethrown.
			try{
				System.out.println("transaction is rollbacking");
				con.rollback();
			}catch(Exception d ){
				System.out.println("transaction is rollbacking");
			}
			System.out.println("Exception :[RndIssurConfirm]"+ e.getMessage());
			throw new ITMException(e);
		} // end catch
		
		finally {

			try {

				 // The commit runs on every exit path, including validation returns and after the
				 // rollback in the catch; any exception here, for example when no connection was
				 // obtained, is only printed.
				 con.commit();

				if (con != null) {
					System.out.println("connection is clossing");
					con.close();
					con = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("retString ::" + errString);
		return errString;
	}
	
	
	
	/**
	 * Finds the first occurrence of key and takes the text after the next '=' up to the next '~'
	 * or the end. For "userId=U1~loginEmpCode=E7" and key loginEmpCode the result is E7. Any
	 * exception, such as a null xtraParams, is logged and yields an empty string.
	 */
	private String getValueFromXTRA_PARAMS(String xtraParams ,String key)
	{
		String returnStr = "";
		
		try
		{
		   int startVal = 0;
		   int endVal = 0;

		
		   startVal = xtraParams.indexOf("=",xtraParams.indexOf(key));
		   endVal = xtraParams.indexOf("~",startVal);

		   if(endVal < 0){
				endVal = xtraParams.length();
		   }

		   returnStr = xtraParams.substring(startVal+1,endVal);
		   System.out.println("Value of "+key + " : " + returnStr);
		}catch ( Exception e ){
			System.out.println("Exception ::getValueFromXTRA_PARAMS :==>\n" + e.getMessage());
		}
		return returnStr;
	}
	
	/**
	 * Reads APPL_DATE_FORMAT from ../setting/DateFormat.xml, resolved against the process working
	 * directory; a missing file or element is wrapped in ITMException.
	 */
	private String getApplDateFormat() throws ITMException ,Exception
	  {
	    Document dom = null;
	    String applDateFormat = null;
	    try
	    {
	      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	      dom = builder.parse(".." + File.separator + "setting" + File.separator + "DateFormat.xml");
	      applDateFormat = dom.getElementsByTagName("APPL_DATE_FORMAT").item(0).getFirstChild().getNodeValue();
	      System.out.println("[ValidatorEJB]date format string:" + applDateFormat);

	    }
	    catch (Exception e)
	    {
	      System.out.println("Exception :ValidatorEJB :getApplDateFormat :==>\n" + e);
	      throw new ITMException(e);
	    }
	    return applDateFormat;
	  }
	    
	/**
	 * Reads the same file as getApplDateFormat, taking the DB_DATE_FORMAT element instead.
	 */
	private String getDBDateFormat() throws ITMException ,Exception
	{
		Document dom = null;
	    String dbDateFormat = null;
	    try
	    {
	      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
	      dom = builder.parse(".." + File.separator + "setting" + File.separator + "DateFormat.xml");
	      dbDateFormat = dom.getElementsByTagName("DB_DATE_FORMAT").item(0).getFirstChild().getNodeValue();
	      System.out.println("[ValidatorEJB]DB date format :" + dbDateFormat);
	    }
	    catch (Exception e) {
	      System.out.println("Exception :ValidatorEJB :getDBDateFormat :==>\n" + e);
	      throw new ITMException(e);
	    }
	    return dbDateFormat;
	}

	
	private int checkDetailInExprBill(String expIssueNo, Connection con) throws ITMException, Exception {

		String exprNo = "";
		String operation = "";
		// Starting at 1 lets an operation with no stock-tracked bill lines pass the check.
		int count = 1;
		ResultSet rs = null;
		ResultSet rs1 = null;
		PreparedStatement pstmt = null;
		String sql = "";
		
		sql = "select expr_no,operation from expr_iss_hdr where expr_Iss_no = ?";
		System.out.println("sql is " + sql);
		pstmt = con.prepareStatement(sql);
		pstmt.setString(1, expIssueNo);
		rs = pstmt.executeQuery();
		
		if (rs.next() ) {
			exprNo = rs.getString("expr_no");
			operation = rs.getString("operation");
		}
		
	    sql = "select expr_bill.line_no from expr_bill expr_bill ,item item where expr_bill.expr_no = ?" +
	    	  " and expr_bill.operation = "+Integer.parseInt(operation)+
	    	  " and item.stk_opt <> '0' and expr_bill.item_code = item.item_code";
	    System.out.println("sql is " + sql);
	    PreparedStatement billStmt = con.prepareStatement(sql);
	    billStmt.setString(1, exprNo);
	    rs = billStmt.executeQuery();
	    
	    while(rs.next())
	    {
	    	 sql = "select count(*) as count from expr_iss_det where expr_iss_no = ?"
	    	      +" and operation = "+Integer.parseInt(operation) +" and line_no__bill = "+ rs.getInt("line_no") +"  ";
	    	 pstmt = con.prepareStatement(sql);
	    	 pstmt.setString(1, expIssueNo);
	    	 rs1 = pstmt.executeQuery();
	    	 if(rs1.next())
	    	 {
	    		 count = rs1.getInt("count");
	    	 }
 	    	   	 
	    	 if(count == 0)
	    	 {
		    	 break;
	    	 }
	    }
	    
	    return count;
    }

	/**
	 * Returns 0 if the summed standard quantity issued for any stock-tracked bill line differs
	 * exactly from the bill quantity. SQL errors are logged and rethrown as ITMException.
	 */
	private int checkTotalIssQtyEqualToQtyInBill(String expIssueNo, Connection con) throws ITMException {
		
		String exprNo ="";
		int operation = 0;
		// Starting at 1 lets a bill with no stock-tracked lines pass.
		int retCode = 1;
		try
		{	String sql = "select expr_no,operation from expr_iss_hdr where expr_Iss_no = ?";
			System.out.println("sql is " + sql);
			PreparedStatement hdrStmt = con.prepareStatement(sql);
			hdrStmt.setString(1, expIssueNo);
			ResultSet rs = hdrStmt.executeQuery();
			if (rs.next())
			{
				exprNo = rs.getString("expr_no");
				operation = rs.getInt("operation");
			}
			
			sql = "select expr_bill.line_no,expr_bill.quantity,expr_bill.item_code from expr_bill expr_bill,item item where "+
				  "expr_bill.item_code = item.item_code  and item.stk_opt <>'0' and "+
			      "expr_no= ? and operation = "+operation+" ";
			System.out.println("sql is " + sql);
			PreparedStatement billStmt = con.prepareStatement(sql);
			billStmt.setString(1, exprNo);
			rs = billStmt.executeQuery();
			
			while(rs.next())
			{
				int lineNo = rs.getInt("line_no");
				double qty = rs.getDouble("quantity");
				// Detail quantities are summed per line_no__bill across the whole issue, whatever
				// their operation.
				PreparedStatement pstmt = con.prepareStatement("select sum(quantity__std) from expr_iss_det where expr_iss_no= ? and line_no__bill= ?");
				pstmt.setString(1,expIssueNo);
				pstmt.setInt(2,lineNo);
				ResultSet rs1 = pstmt.executeQuery();
				if(rs1.next())
				{
					// Doubles are compared exactly: a bill quantity of 10 with issues of 4 and 6
					// passes, while 4 and 5 sum to 9 and fail. With no detail rows SUM is NULL,
					// which getDouble reads as 0, so any nonzero bill quantity fails.
					if(qty != rs1.getDouble(1))
					{
						retCode = 0;
						break;
					}
				}
			}
		}
		catch (SQLException e)
		{
			System.out.println("SqlExcetion in checkTotalIssQtyEqualToQtyInBil" +e.getMessage());
			throw new ITMException(e);
		}
		
		return retCode;
	}
	
}
