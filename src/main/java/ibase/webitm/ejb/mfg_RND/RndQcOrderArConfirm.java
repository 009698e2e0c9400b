/*
 * Confirms a QC order as a stateless EJB action: confirm delegates to confirmQcOrderAr, which
 * reads the order's status and unit from QC_ORDER. It rejects confirmed or cancelled orders,
 * missing or unknown units, and orders without qc_ord_spec rows, each with a message from
 * ITMDBAccessEJB.getErrorString. Otherwise it sets the status to 'C' in one transaction and
 * returns an approval message. Caller details such as user, employee and terminal come from the
 * '~'-separated xtraParams string. A separate routine copies order quantities and spec rows into
 * qc_ord_res and qc_ord_res_spec under an id built from TRANSETUP on the caller's connection.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.ejb.Stateless;
import javax.xml.parsers.DocumentBuilderFactory;

@Stateless
public class RndQcOrderArConfirm extends ActionHandlerEJB implements RndQcOrderArConfirmRemote,
		RndQcOrderArConfirmLocal 
{
	
	/**
	 * Both interfaces declare this no-argument form; it returns an empty string and touches no
	 * database.
	 */
	public String confirm() throws RemoteException, ITMException {
		return "";
	}
	/**
	 * The first argument is used as the QC order number; editFlag is not read. Any exception
	 * leaving the confirm step is wrapped in ITMException.
	 */
	public String confirm(String qorderNo, String xtraParams,String editFlag) throws RemoteException, ITMException {
		try {
			System.out.println("Confirming QcOrderAr....");
		    return confirmQcOrderAr(qorderNo,  xtraParams) ;
		} catch (Exception e) {
			System.out.println("Exception ::" + e.getMessage());
			throw new ITMException(e);
		}
	}
	/**
	 * Returns an error string for a confirmed ('C') or cancelled ('X') order, a null, blank or "null"
	 * unit, a unit not found in UOM, or an order with no qc_ord_spec rows. On success it commits
	 * and returns the VTMAPRV2 message.
	 */
	private String confirmQcOrderAr(String qorderNo, String xtraParams)
			throws RemoteException, ITMException 
	{
		// retString stays empty unless a message is assigned, so an update that matches no row
		// ends with "" returned after a rollback.
		String retString= "",sql = "", status = "", unit="";
		Connection conn = null;
		String applDateFmt = "", dbDateFmt = "";
    
		int count=0,qcResUpdate=0, qcOrderUpdate=0,qcOrdSpecUpdate=0;
		ConnDriver cd = new ConnDriver();
		
		ResultSet rs = null, rs1 = null;
		PreparedStatement pstmtadd = null;
		GenericUtility.getInstance(); 
		String userId = getValueFromXTRA_PARAMS(xtraParams,"userId");
		String loginEmpCode = getValueFromXTRA_PARAMS( xtraParams,	"loginEmpCode");
		String chgTerm = getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
 		ITMDBAccessEJB itmdbEjb = new ITMDBAccessEJB();
		 
		try {
			// Both formats come from DateFormat.xml; a failure is only logged and leaves the
			// format as "".
			applDateFmt = this.getApplDateFormat();
			dbDateFmt = this.getDBDateFormat();
		} catch (Exception e) {
			System.out.println("Exception :[RefundEJB]While Getting Date Format"	+ e.getMessage());
		}
		System.out.println("date format"+applDateFmt+" "+dbDateFmt);
		// rejects an invalid application date pattern
		new SimpleDateFormat(applDateFmt);
		try 
		{
			conn = cd.getConnectDB("DriverITM");
			// Auto-commit is off so the status change becomes durable only at the explicit commit
			// below, and a rollback can undo it on failure.
			conn.setAutoCommit(false);
			PreparedStatement stmt1 = conn.prepareStatement("SELECT STATUS,UNIT FROM QC_ORDER WHERE QORDER_NO=?");
			stmt1.setString(1, qorderNo);
			rs1= stmt1.executeQuery();
			// If no QC_ORDER row matches, status and unit both stay "": "" is neither C nor X, and
			// it passes the unit checks, so the UOM count is run for "" and normally yields
			// VTINVUNT02.
			if (rs1.next()) {
				status = rs1.getString("STATUS");
				unit = rs1.getString("UNIT");
			}
			System.out.println(" status is "+status+"autocommit"+conn.getAutoCommit());
			if (status.equalsIgnoreCase("C")) {
				// This return and the other early returns still run the finally block, which
				// closes the connection without a commit.
				return itmdbEjb.getErrorString("","VTCICONF1","","",conn);
			}else if (status.equalsIgnoreCase("X")){
				return itmdbEjb.getErrorString("","VTCANC7","","",conn);
			}else if (unit == null || unit.equals(" ")|| unit.equalsIgnoreCase("null")){
				return itmdbEjb.getErrorString("","VTINVUNT01","","",conn);
			}else 
			{
				PreparedStatement stmtUom = conn.prepareStatement("select count(1) as count from uom where unit = ?");
				stmtUom.setString(1, unit);
				rs= stmtUom.executeQuery();
				if(rs.next())
				{
					count=rs.getInt("count");
				}
				// A count of 0 means the unit has no row in UOM.
				if(count==0)
				{
					return itmdbEjb.getErrorString("","VTINVUNT02","","",conn);
				}
				else
				{
					int specCnt = 0;
    
					PreparedStatement stmtSpec = conn.prepareStatement("select count(1)as count from qc_ord_spec where qorder_no= ?");
					stmtSpec.setString(1, qorderNo);
					ResultSet rsSpec = stmtSpec.executeQuery();
 					if (rsSpec.next()) 
					{
    
						specCnt = rsSpec.getInt("count");
						System.out.println("count is" + specCnt);
     
					}
					if (stmtSpec != null) 
					{
    
						stmtSpec.close();
						stmtSpec = null;
    
					}
					if (rsSpec != null) {
    
						rsSpec.close();
						rsSpec = null;
    
					}
    
					// The status update runs only if the order has at least one qc_ord_spec line;
					// otherwise VTINVDET is returned with nothing written.
					if(specCnt>0)
					{
				
					    sql = "UPDATE  QC_ORDER SET STATUS='C', STATUS_DATE=  ? ,EMP_CODE__APRV=?,CHG_TERM =? WHERE QORDER_NO=? "; 
					  
						System.out.println("sql is "+sql);	 	
						pstmtadd = conn.prepareStatement(sql);
						// STATUS_DATE receives the current date from the JVM clock, not from the
						// database.
						pstmtadd.setDate(1, new java.sql.Date(new java.util.Date().getTime()));
						pstmtadd.setString(2, loginEmpCode);
						pstmtadd.setString(3, chgTerm);
						pstmtadd.setString(4, qorderNo);
						qcOrderUpdate = pstmtadd.executeUpdate();
						pstmtadd.close();
						pstmtadd = null;
						
						System.out.println("qcResUpdate==="+qcResUpdate);
						System.out.println("qcOrderUpdate==="+qcOrderUpdate);
						System.out.println("qcOrdSpecUpdate==="+qcOrdSpecUpdate);
						// The approval message is fetched on the same connection before the
						// commit, and the commit happens only when the update touched at least one
						// row.
						if (qcOrderUpdate > 0 )
						{
							retString = itmdbEjb.getErrorString("status","VTMAPRV2", userId, "", conn);
							conn.commit();
						} 
						else {
							try {
								System.out.println("selected record is not in detail and rollbacking");
								conn.rollback();
							} catch (Exception ex) {
								System.out.println("transaction is rollbacking");
							}
						} 
					}
					else
					{
						retString = itmdbEjb.getErrorString("","VTINVDET", userId, "", conn);
					}
    
				}
			}
		} catch (Exception e) {
			try {
				System.out.println("transaction is rollbacking");
				conn.rollback();
			} catch (Exception ex) {
				System.out.println("transaction is rollbacking");
			}
			System.out.println("Exception :[confirmQcOrderAr]" + e.getMessage());
			throw new ITMException(e);
		} finally {
			try {
				System.out.println("transaction is committing");
				if (conn != null) {
					System.out.println("connection is clossing");
					conn.close();
					conn = null;
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		} // Finally Block end
		
		System.out.println("retString ::"+retString);

		return retString;
	} // Method end
	
	/**
	 * Copies quantities from qc_order into one qc_ord_res header, then one qc_ord_res_spec line
	 * per qc_ord_spec row, all on the caller's connection with no commit here. It returns 1 only
	 * when the header insert and the last line insert each report a row; otherwise it returns 0.
	 * An exception is caught after a rollback of the caller's transaction, and 0 is returned
	 * instead of an error.
	 */
	private int insertRecordInQcOrdResAndQcOrdResSpec(String qorderNo, String xtraParams,Connection conn)
	throws RemoteException, ITMException {
		
		int operation=0;
		int seqNo=0;
		String specCode = "";

		String applDateFmt = "";
		String OperSql="",seqSql="",quantitySql="" ;
		String tranId = "";
		int workInsert =0;
		int lineNo = 0;
		int specInsert = 0;
		int retInt = 0;
		ResultSet rs1 = null;
		double quantity =0,qtyRejected=0,qtyPassed=0;
		java.sql.PreparedStatement pstmt = null,pstmt1 = null;
		String userId = getValueFromXTRA_PARAMS(xtraParams,"userId");
		
		getValueFromXTRA_PARAMS(xtraParams,"loginEmpCode");
		String chgTerm = getValueFromXTRA_PARAMS(xtraParams, "chgTerm");
		GenericUtility genericUtility =  GenericUtility.getInstance(); 
		new ITMDBAccessEJB();
		try {
			applDateFmt = genericUtility.getApplDateFormat();
			
		} catch (Exception e) {
			System.out.println("Exception :[inserting record]While Getting Date Format"	+ e.getMessage());
		}
		// rejects an invalid application date pattern
		new SimpleDateFormat(applDateFmt);
		try {
			conn.createStatement();
			quantitySql = " select quantity,qty_passed,qty_rejected from qc_order where qorder_no =?";
			System.out.println("sql -->>>"+ quantitySql);
			PreparedStatement stmtAccept;
			stmtAccept = conn.prepareStatement(quantitySql);
			stmtAccept.setString(1, qorderNo);
			
			System.out.println("sql in  -->>>");

			rs1 = stmtAccept.executeQuery();
			System.out.println("sql000000000000000 -->>>");
			// If qc_order has no row for the order, quantity, passed and rejected all stay 0.
			if (rs1.next()) 
			{
				System.out.println("result4");

				quantity = rs1.getDouble("quantity");			
				qtyRejected = rs1.getDouble("qty_rejected");
				qtyPassed  = rs1.getDouble("qty_passed");
				System.out.println("result2"+quantity);

				System.out.println("resultf");
			}
			if (stmtAccept != null) {

				stmtAccept.close();
				stmtAccept = null;

			}
			if (rs1 != null) {

				rs1.close();
				rs1 = null;

			}
			// Oracle applies rownum = 1 before GROUP BY, so only one qc_ord_spec row feeds the
			// result, and min(seq_no) is that row's seq_no.
			OperSql = " select operation,min(seq_no) as seq_no,proc_code,spec_code from qc_ord_spec where qorder_no =? and rownum = 1 group by qorder_no , operation , proc_code , spec_code";
			System.out.println("sql -->>>"+ OperSql);
			PreparedStatement stmtOper;
			stmtOper = conn.prepareStatement(OperSql);
			stmtOper.setString(1, qorderNo);
						
			System.out.println("sql in  -->>>");

			rs1 = stmtOper.executeQuery();
			System.out.println("sql000000000000000 -->>>");
			// The header insert and the tran id generation happen only if a spec row was found.
			// Otherwise tranId stays "" and workInsert stays 0, so the method returns 0.
			if (rs1.next()) {
				System.out.println("result set of qc_ord_spec");
					operation = rs1.getInt("operation");
								
				seqNo = rs1.getInt("seq_no");
				
				String procCode = rs1.getString("proc_code");
				rs1.getString("spec_code");
				

			// The id comes from the TRANSETUP settings for the w_qc_ord_res window; see
			// generateTranId.
			tranId = this.generateTranId("w_qc_ord_res", conn,userId);
			System.out.println("tranId is"+tranId);
			

			pstmt = conn.prepareStatement("insert into qc_ord_res ( tran_id,tran_date	,eff_date,qorder_no,operation,proc_code,seq_no,work_ctr,mc_code,quantity,			 qty_passed,qty_rejected ,set_time__start,set_time__end,set_time,			 run_time__start, run_time__end,run_time, oper_stat,move_next,chg_date,chg_user	 	 , chg_term) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			pstmt.setString(1, tranId);
			pstmt.setDate(2, new java.sql.Date(new java.util.Date().getTime()));
			pstmt.setDate(3, new java.sql.Date(new java.util.Date().getTime()));
			pstmt.setString(4, qorderNo);
			pstmt.setInt(5, operation);
			pstmt.setString(6, procCode);
			pstmt.setInt(7, seqNo);
			// Work centre and machine code are written blank, and the set and run times, oper_stat
			// and move_next are written as 0.
			pstmt.setString(8, "");
			pstmt.setString(9, "");
			pstmt.setDouble(10, quantity);
			pstmt.setDouble(11, qtyPassed);
			pstmt.setDouble(12, qtyRejected);
			pstmt.setInt(13, 0);
			pstmt.setInt(14,0);
			pstmt.setInt(15, 0);
			pstmt.setInt(16, 0);
			pstmt.setInt(17, 0);
			pstmt.setInt(18, 0);
			pstmt.setInt(19, 0);
			pstmt.setInt(20, 0);
			pstmt.setDate(21, new java.sql.Date(new java.util.Date().getTime()));
			pstmt.setString(22, userId);
			pstmt.setString(23, chgTerm);
			
			workInsert = pstmt.executeUpdate();
			pstmt.close();
			pstmt = null;
			System.out.println("record insert in qc_ord_res");
			}
			if (stmtOper != null) {

				stmtOper.close();
				stmtOper = null;

			}
			if (rs1 != null) {

				rs1.close();
				rs1 = null;

			}
			seqSql = " select operation,seq_no,spec_code,qc_result,actual_result from qc_ord_spec where qorder_no =?";
			System.out.println("sql -->>>"+ seqSql);
			PreparedStatement stmtSeq;
			stmtSeq = conn.prepareStatement(seqSql);
			stmtSeq.setString(1, qorderNo);
						
			System.out.println("sql in  -->>>");

			rs1 = stmtSeq.executeQuery();
			System.out.println("sql000000000000000 -->>>");
			while (rs1.next()) 
			{
				lineNo++;
				System.out.println("line no"+lineNo);
				operation = rs1.getInt("operation");
				seqNo = rs1.getInt("seq_no");
				specCode = rs1.getString("spec_code");
				String actualResult = rs1.getString("actual_result");
				String qcResult = rs1.getString("qc_result");
			
				pstmt1 = conn.prepareStatement("insert into qc_ord_res_spec(tran_id,line_no,seq_no,spec_code,actual_result,					 qc_result,qorder_no,operation)values(?,?,?,?,?,?,?,?)");
				pstmt1.setString(1, tranId);
				pstmt1.setInt(2, lineNo);
				pstmt1.setInt(3, seqNo);
				pstmt1.setString(4, specCode);
				pstmt1.setString(5, actualResult);
				pstmt1.setString(6, qcResult);
				pstmt1.setString(7, qorderNo);
				pstmt1.setInt(8, operation);
  				// specInsert keeps only the last line's count, so the final check looks at the
  				// last insert, not at every insert.
  				specInsert = pstmt1.executeUpdate();
  				pstmt1.close();
  				pstmt1 = null;
  				System.out.println("on line, record is insert in qc_ord_res_spec"+lineNo);
			}
			if (stmtSeq != null) {

				stmtSeq.close();
				stmtSeq = null;

			}
			if (rs1 != null) {

				rs1.close();
				rs1 = null;

			}
			System.out.println("End of inser record first");
			retInt = 0;
			if(workInsert >0 && specInsert > 0)
			{
				retInt = 1;
			}
			
			System.out.println("End of inser record");
		} catch (Exception e) {

			try {
				conn.rollback();
			} catch (Exception ex) {
				System.out.println("Transaction is rollbacking in QcOrderArConfirm's insertRecord");
			}
			 
			System.out.println("Exception :[confirmQcOrderAr insertRecord]"	+ e.getMessage());
		} 
		return retInt;
	} 
	// Get the Value of Specified Tag from XTRA_PARAS field
	private String getValueFromXTRA_PARAMS(String xtraStr, String tagName) {
		int start = 0;
		int stop = 0;
		String value = "";
		try {
			// For "userId=U1~chgTerm=T9" and tag chgTerm, start moves to the '=' after the tag and
			// stop finds no '~', so it becomes the length and the value is "T9". A null xtraStr
			// throws, the exception is logged, and "" is returned.
			start = xtraStr.indexOf(tagName);
			start = xtraStr.indexOf("=", start);
			stop = xtraStr.indexOf("~", start);
			if (stop < 0) {
				stop = xtraStr.length();
			}
			value = xtraStr.substring(start + 1, stop);
			System.out.println("Value of " + tagName + " : " + value);
		} catch (Exception e) {
			System.out.println("Exception ::getValueFromXTRA_PARAMS :==>\n"
					+ e.getMessage());
		}
		return value;
	}

	/**
	 * Parses DateFormat.xml from a setting folder one level above the working directory and
	 * returns the text of the first APPL_DATE_FORMAT element. A missing file, element or text node
	 * surfaces as ITMException.
	 */
	private String getApplDateFormat() throws ITMException, Exception {
		String dateFormat = null;
		
		org.w3c.dom.Document itemDoc = null;
		org.w3c.dom.NodeList nodLst = null;

		try {
			itemDoc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(
							".." + File.separator + "setting" + File.separator
									+ "DateFormat.xml");
			nodLst = itemDoc.getElementsByTagName("APPL_DATE_FORMAT");
			dateFormat = nodLst.item(0).getFirstChild().getNodeValue();
			System.out.println("[ValidatorEJB]date format string:" + dateFormat);

		} catch (Exception e) {
			System.out.println("Exception :ValidatorEJB :getApplDateFormat :==>\n" + e);
			throw new ITMException(e);
		}
		return dateFormat;
	}

	/**
	 * Works the same way as getApplDateFormat, but reads the first DB_DATE_FORMAT element.
	 */
	private String getDBDateFormat() throws ITMException, Exception {
		String dateFormat = null;
		
		org.w3c.dom.Document itemDoc = null;
		org.w3c.dom.NodeList nodLst = null;

		try {
			itemDoc = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder().parse(
							".." + File.separator + "setting" + File.separator
									+ "DateFormat.xml");
			nodLst = itemDoc.getElementsByTagName("DB_DATE_FORMAT");
			dateFormat = nodLst.item(0).getFirstChild().getNodeValue();
			System.out.println("[ValidatorEJB]DB date format :" + dateFormat);

		} catch (Exception e) {
			System.out.println("Exception :ValidatorEJB :getDBDateFormat :==>\n" + e);
			throw new ITMException(e);
		}
		return dateFormat;
	}
	/**
	 * Reads key string, id column and reference series for the window from TRANSETUP, then asks
	 * TransIDGenerator for the next id on the same connection. If no TRANSETUP row exists, all
	 * three values are passed as "".
	 */
	private String generateTranId(String tranWin, Connection cnn, String userId) throws ITMException 
	{
		ResultSet 		rs			= null;
		String 			sql 		= "";
		String 			tranId 		= "";
		CommonConstants constants = new CommonConstants();
		try
		{
			sql = "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = '" + tranWin + "'";
			rs = cnn.createStatement().executeQuery(sql);
			System.out.println("keyString :" + rs.toString());
			String refSerNo 		= "";
			String keyString 	= "";
			String keyCol 		= "";

			if (rs.next())
			{
				keyString = rs.getString(1);
				keyCol = rs.getString(2);
				refSerNo = rs.getString(3);
			}
			String xmlValues 	= "";
			// The generator receives a minimal XML document whose only detail field is
			// qorder_type, set to R.
			xmlValues = "<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING + "'?>";
			xmlValues += "<Root>";
			xmlValues += "<Header>";
			xmlValues += "</Header>";
			xmlValues += "<Detail1>";
			xmlValues += "<qorder_type>R</qorder_type>";
			xmlValues += "</Detail1>";
			xmlValues += "</Root>";
			System.out.println("xmlValues for tran Id  :[" + xmlValues + "]");
			TransIDGenerator tranGen = null;

			tranGen = new TransIDGenerator(xmlValues, userId,constants.DB_NAME);
			System.out.println("refseries"+refSerNo);
			System.out.println("keyCol"+keyCol);
			System.out.println("keyString"+keyString);
			tranId = tranGen.generateTranSeqID(refSerNo,keyCol, keyString, cnn);

		} catch (SQLException e)
		{
			System.out.println("Exception ::" + sql + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} catch (Exception e)
		{
			System.out.println("Exception ::" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}
		System.out.println("tranId"+tranId);
		return tranId;
	}

	}
