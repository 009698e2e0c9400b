/*
 * Turns the EXPR_RCP lines of one experiment that need quality control into QC orders. confirm
 * hands the experiment number to generateTR. generateTR checks that the experiment is not
 * cancelled and has QC lines, then reads the unconfirmed header. For each QC line without an
 * order, it gets a number from generateTranId, inserts a QC_ORDER row, copies spec rows through
 * insertQCOrderSpec, links the line and commits. A HashMap shared across lines carries the order's
 * fields into insertQCOrderSpec, and the userId field set in generateTR is read by generateTranId.
 * Results come back as getErrorString's text for a message code.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.ejb.Stateless;

@Stateless

public class TRGenerator extends ActionHandlerEJB implements TRGeneratorRemote, TRGeneratorLocal {
	GenericUtility genericUtility = GenericUtility.getInstance();
	ITMDBAccessEJB itmDBAccess=new ITMDBAccessEJB();
	/**
	 * commonConstants supplies DB_NAME, which generateTranId passes to TransIDGenerator.
	 */
	CommonConstants commonConstants=new CommonConstants();
	String userId = "";

	/**
	 * Passes expNo and xtraParams, from which loginCode, loginEmpCode and termId are read, to
	 * generateTR and returns its message text; any exception comes back wrapped in ITMException.
	 */
	public String confirm(String expNo,String xtraParams,String extraParams) throws RemoteException,ITMException
	{
		String result = "";
		try
		{
				System.out.println("TRGeneratorEJB ...........................");
					result = generateTR(expNo,xtraParams);
			
		}
		catch(Exception e)
		{
			System.out.println("Exception [01]::"+e.getMessage());
			throw new ITMException(e);
		}	
		System.out.println("Returning Result ::"+result);
		return result ;
	}

	/**
	 * Returns the text for one of VTCANC1, TRINVAL, TRMISVAL, VTGENTR or VTTRFAIL; each line's
	 * work is committed as soon as that line is linked, so an error in a later line's insert or
	 * spec steps rolls back only that line.
	 */
	private String generateTR(String expNo,String xtraParams) throws RemoteException,ITMException
	{
		String errorString = "",sql="",deptCode="";
		String termId="",chgStat="Y",lotNo="",route="",empCode="",projCode="";
		String locCode="",siteCode="",specRef="",uom="",hdrItemCode="";
		String itemSer="";
		String specCode="",specResult="",lineLotNo="";
		Timestamp exprDate = null;
		HashMap map = new HashMap();
		Connection conn = null ;
		PreparedStatement pstmt = null; 
		Statement stmt = null;
		ResultSet rs = null;
		double qtyOrdered = 0,qtySample = 0;
		int lineNo = 0 ;
		int seqNo=1;
		int cancelledCnt=0;
		ConnDriver connDriver = new ConnDriver();
		boolean qcInserted = false;
		try
		{
			PreparedStatement pstmt1=null;
			// currentDate is today at midnight: the timestamp's text is parsed with the DB date
			// format, reformatted and given a 00:00:00.0 time; Timestamp.valueOf accepts only
			// yyyy-mm-dd style dates, so this relies on that format producing one.
			SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getDBDateFormat());
			Date date = sdf.parse(new Timestamp(System.currentTimeMillis()).toString());
			Timestamp currentDate = Timestamp.valueOf(sdf.format(date) + " 00:00:00.0");

			// tranDate is the same day in the application date format and is used only as the
			// qorder_date handed to generateTranId.
			java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat(this.genericUtility.getApplDateFormat());
			String tranDate = sdf1.format(date);
			System.out.println("Tran Date :::::::::::: " + tranDate);
			
			// userId is an instance field because generateTranId reads it when building the
			// transaction id.
			userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginCode");
			empCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginEmpCode");
			termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"termId");

			conn = connDriver.getConnectDB("DriverITM");

			// With auto-commit off, a line's QC_ORDER row, spec rows and link become permanent
			// together at the commit closing the loop body.
			conn.setAutoCommit(false);

			String countSql = "SELECT COUNT(1) AS COUNT FROM EXPR_HDR WHERE EXPR_STATUS = 'X' AND EXPR_NO = ?";
			System.out.println("SQL ::::::::::: " + countSql);

			PreparedStatement stmt5 = conn.prepareStatement(countSql);
			stmt5.setString(1, expNo);
			ResultSet rs8 = stmt5.executeQuery();
			if (rs8.next()) {
				cancelledCnt = rs8.getInt(1);
				System.out.println("expCnt:::::"+cancelledCnt);
				stmt5.close();
				stmt5 = null;
			}
			// A cancelled experiment (status X) stops the run before any work and returns the
			// VTCANC1 text.
			if (cancelledCnt == 1) {

				errorString = itmDBAccess.getErrorString("", "VTCANC1 ", "", "",conn);
				return errorString;
			}
			// Counts every QC line, linked or not; zero returns TRINVAL, while an experiment whose
			// QC lines all have orders passes here and ends as VTTRFAIL.
			int qcLineCnt = 0;
			sql = "SELECT COUNT(1) AS COUNT FROM EXPR_RCP WHERE QC_REQD = 'Y' AND EXPR_NO = ?";
			System.out.println("SQL ::::::::::: " + sql);
			pstmt1 = conn.prepareStatement(sql);
			pstmt1.setString(1, expNo);
			rs = pstmt1.executeQuery();
			if (rs.next())
			{
				qcLineCnt = rs.getInt(1);
				pstmt1.close();
				pstmt1 = null;

			}
			if (qcLineCnt == 0)
			{
				errorString = itmDBAccess.getErrorString("", "TRINVAL", "", "",conn);
				return errorString;
			}
			
			// The logged-in employee's department goes on each QC order; if the employee is not
			// found, deptCode stays empty.
			PreparedStatement statement = conn.prepareStatement("SELECT DEPT_CODE FROM EMPLOYEE WHERE EMP_CODE= ? ");
			statement.setString(1, empCode);
	    	ResultSet rs1 = statement.executeQuery();
	    	if(rs1.next())
	    	{
	    		deptCode = rs1.getString(1);
	    	}
	    	statement.close();
			statement = null;
	    
			// Only an unconfirmed header is read, a null CONFIRMED counting as N; if none matches,
			// the header fields keep their empty defaults and exprDate stays null, so MFG_DATE is
			// inserted as null.
			sql = "SELECT ITEM_CODE,SITE_CODE,PROJ_CODE,EXPR_START_DATE " +
					",CASE WHEN ROUTE_CODE IS NULL THEN '' ELSE ROUTE_CODE END" +
					",CASE WHEN LOT_NO IS NULL THEN '' ELSE LOT_NO END" +
					", REF_NO FROM EXPR_HDR " +
					"WHERE CASE WHEN CONFIRMED IS NULL THEN 'N' ELSE CONFIRMED END = 'N' AND EXPR_NO = ?";

			System.out.println("SQL ::::::::::::::::: " + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, expNo);
			rs = pstmt.executeQuery();
			if(rs.next())
			{
				
				hdrItemCode=rs.getString(1);
		   		siteCode=rs.getString(2);
		   		projCode=rs.getString(3);
		   		exprDate=rs.getTimestamp(4);
		   		route = rs.getString(5) == null ? "" : rs.getString(5);
		   		lotNo = rs.getString(6) == null ? "" : rs.getString(6);
		   		// specRef here is the header's REF_NO; it decides below whether spec rows are
		   		// copied for every line.
		   		specRef = rs.getString(7) == null ? "" : rs.getString(7);
	    		if(exprDate==null)
	    		{
	    			exprDate=currentDate;
	    		}
	    	}	
			System.out.println("EXPR_START_DATE ::::::::::::::::::::::: "+exprDate);
			try {
				// QORDER_NO IS NULL skips lines already linked, so a rerun carries on with the
				// lines that were not committed.
				sql = "SELECT LINE_NO,OPERATION,SPEC_REF,QC_REQD,ITEM_CODE,LOT_NO,UNIT," +
						"QUANTITY,lOC_CODE,QTY_SAMPLE FROM EXPR_RCP " +
						" WHERE QC_REQD = 'Y' AND QORDER_NO IS NULL AND EXPR_NO = ?";
				System.out.println("SQL3 ::::::::::::: " + sql);
				PreparedStatement preStmt = conn.prepareStatement(sql);
				preStmt.setString(1, expNo);
				ResultSet resultSet3 = preStmt.executeQuery();
				while (resultSet3.next()) 
				{
					
					lineNo=resultSet3.getInt(1);
					// A null operation becomes 999; insertQCOrderSpec parses the operation as an
					// integer, so it must be numeric text.
					String opeCode=((resultSet3.getString(2)==null)?"999":resultSet3.getString(2));
					String specRef1= resultSet3.getString(4);
					String itemCode = resultSet3.getString(5);
					lineLotNo = resultSet3.getString(6);
					uom = resultSet3.getString(7);
					qtyOrdered = resultSet3.getDouble(8);
					locCode = resultSet3.getString(9);
					
					// A line with no item of its own uses the header item.
					if(itemCode==null)
					{
						itemCode=hdrItemCode;
					}

					qtySample = resultSet3.getDouble(10);
					System.out.println("lineNo ::::::::::::: " + lineNo);
					// itemSer is not reset per line, so when neither SITEITEM nor ITEM has a row,
					// the previous line's value (or the empty string on the first line) is used.
					pstmt = conn.prepareStatement("SELECT ITEM_SER FROM SITEITEM " +
                              "WHERE ITEM_CODE = ? AND SITE_CODE = ?");
					pstmt.setString(1, itemCode);
					pstmt.setString(2, siteCode);
        	        ResultSet rs5 = pstmt.executeQuery();
        	        if (rs5.next()) {
        	            itemSer = rs5.getString(1);
        	            System.out.println("Item Sereis from SITEITEM::::::::::::::::::::::::::::: "+ itemSer);
        	        } else {
        	            // no site specific series, fall back to the item master
        	            pstmt = conn.prepareStatement("SELECT ITEM_SER FROM ITEM WHERE ITEM_CODE = ?");
        	            pstmt.setString(1, itemCode);
        	            rs5 = pstmt.executeQuery();
        	            if (rs5.next()) {
        	                itemSer = rs5.getString(1);
        	                System.out.println("Item Sereis  from ITEM ::::::::::::::::::::::::::::: "+ itemSer);
        	            }
        	        }
					pstmt.close();
					pstmt=null;
					String	remarks = "Experiment No , Line No: " + expNo + " ," + lineNo;
					// Each line gets its own QC order number; putting it in map lets
					// insertQCOrderSpec tag this line's spec rows with it.
					String qorderNo = generateTranId("w_qcorder_ar",tranDate, siteCode, itemSer, conn);
					
					map.put("qorder_no", qorderNo);
					
					try {
		            	// The quantities and line number are concatenated into the SQL, and the 27
		            	// placeholders must stay in column order around the fixed values 'R', 0,
		            	// 0, '1S', 'U' and 'A'.
		            	String sql1 = "INSERT INTO QC_ORDER (QORDER_NO,QORDER_TYPE,QORDER_DATE,SITE_CODE,ITEM_CODE, "
									+ "ROUTE_CODE,QUANTITY,QTY_PASSED,QTY_REJECTED, "
									+ "START_DATE,DUE_DATE,REL_DATE,LOT_NO,LOT_SL," 
									+ "CHG_DATE,CHG_USER,CHG_TERM,LOC_CODE,QTY_SAMPLE," 
									+ "STATUS, UNIT,QC_CREATE_TYPE," 
									+ "UNIT__SAMPLE,LOC_CODE__APRV,LOC_CODE__REJ," 
									+ "LOT_NO__NEW,BATCH_NO,SPEC_REF," 
									+ "ITEM_CODE__NEW,EMP_CODE,DEPT_CODE,PROJ_CODE, MFG_DATE,REMARKS,EXPR_NO,LINE_NO )"
									+ " "
									+ " VALUES(?,'R',?,?,?,?,"
									+ qtyOrdered
									+ ",0,0,"
									+ "?,?,?,?,'1S',?,?,?,?,"
									+ qtySample
									+ ",'U',?,'A',?,"
									+ "?,?,?,?,?,?,?,?,?,?,?,?,"
									+ lineNo
									+ ")";
							System.out.println("SQL::::::::::::::: "
									+ sql1);
							PreparedStatement pstmt3 = conn
									.prepareStatement(sql1);
							pstmt3.setString(1, qorderNo);
							pstmt3.setTimestamp(2, currentDate);
							pstmt3.setString(3, siteCode);
							pstmt3.setString(4, itemCode);
							pstmt3.setString(5, route);
							pstmt3.setTimestamp(6, currentDate);
							pstmt3.setTimestamp(7, currentDate);
							pstmt3.setTimestamp(8, currentDate);
							// The line lot fills LOT_NO and LOT_NO__NEW, the header lot fills
							// BATCH_NO, and the line location fills LOC_CODE and both the approve
							// and reject locations.
							pstmt3.setString(9, lineLotNo);
							pstmt3.setTimestamp(10, currentDate);
							pstmt3.setString(11, userId);
							pstmt3.setString(12, termId);
							pstmt3.setString(13, locCode);
							pstmt3.setString(14, uom);
							pstmt3.setString(15, uom);
							pstmt3.setString(16, locCode);
							pstmt3.setString(17, locCode);
							pstmt3.setString(18, lineLotNo);
							pstmt3.setString(19, lotNo);
							pstmt3.setString(20, specRef);
							pstmt3.setString(21, itemCode);
							pstmt3.setString(22, empCode);
							pstmt3.setString(23, deptCode);
							pstmt3.setString(24, projCode);
							// MFG_DATE takes the experiment start date, or today when the header
							// had none.
							pstmt3.setTimestamp(25, exprDate);
							pstmt3.setString(26, remarks);
							pstmt3.setString(27, expNo);
							int updatecountQC = pstmt3.executeUpdate();
							System.out .println("The no. of records inserted in QC_ORDER is ::::::::::::::::::::::::::: "+ updatecountQC);
							pstmt3.close();
							pstmt3=null;
					} 
					catch (SQLException e) {
						System.out.println("Exception :genTR()" + e);
						e.printStackTrace();
						// The line's work is rolled back and the run stops, so the line is not
						// linked to a QC order number that has no QC_ORDER row.
						conn.rollback();
						throw new ITMException(e);
					} catch (Exception e) {
						System.out.println("Exception :genTR()" + e);
						e.printStackTrace();
						conn.rollback();
						throw new ITMException(e);
					}
                    // Spec rows are copied only when the header has a reference; otherwise the
                    // order is still created and linked, with no QC_ORD_SPEC rows.
                    if(specRef.trim().length() > 0)
                    {
                   	 // map keeps keys from earlier lines, so each of these is rewritten for the
                   	 // current line before any spec row is inserted.
                   	 map.put("item_code", itemCode);
                   	 map.put("spec_ref", specRef);
                   	 map.put("route_code", route);
                   	 map.put("operation", opeCode);
                   	 map.put("chg_user", userId);
                   	 map.put("chg_stat", chgStat);
                   	 map.put("chg_date", currentDate);
                   	 map.put("chg_user", userId);
                   	 map.put("chg_term", termId);

						try {
							// A QCITEM_SPEC row for the item and reference takes precedence; its
							// route and operation replace the line's values in map and select the
							// QCITEM_SPEC_DET rows.
							sql = "SELECT ITEM_CODE , SPEC_REF ,ROUTE_CODE , OPERATION FROM QCITEM_SPEC "
	                   	 			+ "WHERE ITEM_CODE = ? AND SPEC_REF = ?";
	                   	 	System.out.println("sql ::::::::::::::::: "+ sql);
	                   	 	pstmt = conn.prepareStatement(sql);
	                   	 	pstmt.setString(1, itemCode);
	                   	 	pstmt.setString(2, specRef);
	                   	 	ResultSet rs2 = pstmt.executeQuery();
	                   	 	if (rs2.next()) {
	                   	 		// Numbering restarts for each order: three detail rows insert
	                   	 		// seq_no 1, 2 and 3.
	                   	 		seqNo =1;
	                   	 		String specItemCode = rs2.getString(1);
	                   	 		// specRef is overwritten here and carries into later lines of the
	                   	 		// loop; the spec's route serves this line's spec rows only.
	                   	 		specRef = rs2.getString(2);
	                   	 		String specRoute = rs2.getString(3);
	                   	 		opeCode = rs2.getString(4);

	                   	 		map.put("route_code", specRoute);
	                   	 		map.put("operation", opeCode);

	                   	 		sql = "SELECT SPEC_CODE , EXPECTED_RESULT FROM QCITEM_SPEC_DET "
	   						 	   + "WHERE ITEM_CODE = ? "
	   						 	   + "AND SPEC_REF =  ? " 
	   						 	   + "AND ROUTE_CODE \t= ? "
	   						 	   + "AND OPERATION  = ?";

	   			   			System.out.println("sql2 ::::::::::::::::: "+ sql);
	   			   			PreparedStatement pstmtDet = conn.prepareStatement(sql);
	   			   			pstmtDet.setString(1, specItemCode);
	   			   			pstmtDet.setString(2, specRef);
	   			   			pstmtDet.setString(3, specRoute);
	   			   			pstmtDet.setString(4, opeCode);
	   			   			stmt = pstmtDet;
	   			   			ResultSet rs7 = pstmtDet.executeQuery();
	   			   			while (rs7.next()) {
	   			   				qcInserted = true;// specs are defined
	   			   				specCode = rs7.getString(1);
	   			   				specResult = rs7.getString(2);
								map.put("spec_code", specCode);
								map.put("expected_result",specResult);
	   			   				map.put("seq_no", new Integer(seqNo));
	   			   				insertQCOrderSpec(map, conn);
	   			   				seqNo++;
	   			   			}
	   			   			stmt.close();
	   			   			stmt = null;
	                   	 	}else
	                   	 	{
	                   	 		// With no item spec, the reference is tried as a QC_TABLES number,
	                   	 		// with the header route and the line's operation left in map; if
	                   	 		// that also has no row, no spec rows are written.
	                   	 		int qcTableCnt =0;
	                   	 		int seqNo1=1;
								rs=null;
	                   	 		sql="SELECT COUNT(1) AS COUNT FROM QC_TABLES "
	                   	 				+"WHERE QC_TABLENO = ?";
	                   	 		pstmt=conn.prepareStatement(sql);
	                   	 		pstmt.setString(1, specRef);
	                   	 		rs=pstmt.executeQuery();
	                   	 		System.out.println("sql ::::::::::::::::: "+ sql);
	                   	 		if (rs.next()) 
	                   	 		{
	                   	 			qcTableCnt = rs.getInt(1);
	                   	 		}
								if(qcTableCnt>0)
	                   	 		{
	                   	 		 	sql="SELECT SPEC_CODE , EXPECTED_RESULT FROM "
	                   				   +"QC_TABLEDET WHERE QC_TABLENO = ?";
	                   	 		 	PreparedStatement pstmtTab = conn.prepareStatement(sql);
	                   	 		 	pstmtTab.setString(1, specRef);
	                   	 		 	stmt = pstmtTab;
			   			   			ResultSet rs11 = pstmtTab.executeQuery();
			   			   			System.out.println("sql2 ::::::::::::::::: "+ sql);
			   			   			while (rs11.next()) 
			   			   			{
	                   					specCode = rs11.getString(1);
	                   					specResult = rs11.getString(2);
	                   					System.out.println("specCode ::::::::::::::::::::::: "+ specCode);
	                   					System.out.println("specResult ::::::::::::::::::::::: "+ specResult);

	                   					map.put("spec_code", specCode);
	                   					map.put("expected_result", specResult);
	                   					map.put("seq_no", new Integer(seqNo1));
	                   					insertQCOrderSpec(map, conn);
	                   					System.out.println("Sequence No is :::::::::::::::::::: "+ seqNo1);
	                   					seqNo1++;
			   			   			}
			   			   			stmt.close();
			   			   			stmt = null;
	                   	 		}
								
	                   	 	}
	                   	 	pstmt.close();
	                   	 	pstmt = null;
	                   	}
						catch (SQLException e) {
							System.out.println("Exception :genTR()"
									+ e);
							e.printStackTrace();
							conn.rollback();
							throw new ITMException(e);
						} catch (Exception e) {
							System.out.println("Exception :genTR()"
									+ e);
							e.printStackTrace();
							conn.rollback();
							throw new ITMException(e);
						}
                    }
					          
		            int updateEXPRRCP=0;			                   	 		
					// Linking the line to its order takes it out of the QORDER_NO IS NULL
					// selection, so it is not processed again.
					sql = "UPDATE EXPR_RCP SET QORDER_NO = ? WHERE EXPR_NO = ? AND LINE_NO = "+lineNo;
					System.out.println("SQL :::::::::::::: "+ sql);
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, qorderNo);
					pstmt.setString(2, expNo);
					updateEXPRRCP = pstmt.executeUpdate();
					System.out.println("No of EXPR_RCP records updated :::::> "+ updateEXPRRCP);
					// Any processed line marks the run as successful, whether or not spec rows
					// were found.
					qcInserted = true;

					// Because each line commits on its own, a failure on a later line leaves
					// earlier orders and links in place.
					conn.commit();
				}

				if (qcInserted) 
				{
					// lines without QC that still carry a spec reference are reported
					int nonQcSpecCnt=0;
					sql="SELECT COUNT(*) AS COUNT FROM EXPR_RCP "
							+"WHERE EXPR_NO = ? AND "
							+"QC_REQD = 'N' "
							+"AND SPEC_REF IS NOT NULL ";
					System.out.println("SQL ::::::::::: " + sql);

					PreparedStatement pstmt6 = conn.prepareStatement(sql);
					pstmt6.setString(1, expNo);
					ResultSet rs9 = pstmt6.executeQuery();
					if (rs9.next())
					{
						nonQcSpecCnt = rs9.getInt(1);
					}
					// The earlier lines are already committed, so TRMISVAL is returned with their
					// QC orders kept.
					if(nonQcSpecCnt>0)
					{
						errorString = itmDBAccess.getErrorString("", "TRMISVAL", "", "",conn);
						
						return errorString;
					}
					else
					{
						pstmt6.close();
						pstmt6 = null;
					}
				}
			} 
			catch (Exception e) {
				System.out.println("Exception :genTR()" + e);
				e.printStackTrace();
				throw new ITMException(e);
			}
			
			// VTTRFAIL is returned when no line was processed, for example when every QC line
			// already has an order.
			if (qcInserted) {
				errorString = itmDBAccess.getErrorString("", "VTGENTR", "", "",conn);
			}
			else
			{
				errorString = itmDBAccess.getErrorString("", "VTTRFAIL", "", "",conn);
			}

		}
		catch(Exception e)
		{
			System.out.println ("Exception :genTR()"+e);
			e.printStackTrace();
			throw new ITMException(e); 
		}  
		finally
		{
			try{
				System.out.println("Closing Connection......");
				// Runs on every path, including the early returns, so the connection is closed
				// after each call.
				conn.close();
				conn = null;
		 	}catch(SQLException d){}
		}
		System.out.println ("Return String :::::::::::::::::::::"+errorString);
		return errorString;
	}



	/**
	 * Inserts one QC_ORD_SPEC row from the shared map; operation must be numeric text, chg_date a
	 * Timestamp and seq_no an Integer, or the call throws. Any failure rolls back the connection,
	 * undoing only what followed the last per-line commit, and is rethrown as ITMException.
	 */
	private void insertQCOrderSpec(HashMap map, Connection conn)
				throws ITMException {
		PreparedStatement pstmt = null;
		String sql = "";
		String qorderNo = "", itemCode = "", route = "", operation = "";
		String specRef = "", specCode = "", specResult = "", chgStat = "", chgUser = "", chgTerm = "";
		Timestamp currentDate = null;
		int opeCode = 0, seqNo = 1, count = 0;
		try {
			qorderNo = (String) map.get("qorder_no");
			itemCode = (String) map.get("item_code");
			route = (String) map.get("route_code");
			operation = (String) map.get("operation");
			specRef = (String) map.get("spec_ref");
			specCode = (String) map.get("spec_code");
			specResult = (String) map.get("expected_result");
			chgStat = (String) map.get("chg_stat");
			chgUser = (String) map.get("chg_user");
			chgTerm = (String) map.get("chg_term");
			// chg_date holds a Timestamp, whose toString text is in the form Timestamp.valueOf
			// reads back.
			currentDate = Timestamp.valueOf(map.get("chg_date").toString());

			seqNo = (Integer) map.get("seq_no");
			opeCode = Integer.parseInt(operation);
			System.out.println("operation  :::::::::::::::: " + opeCode);
			try {
				sql = "INSERT INTO QC_ORD_SPEC"
						+ "(QORDER_NO\t,"
						+ "OPERATION,"
						+ "SEQ_NO,"
						+ "SPEC_CODE, "
						+ " EXPECTED_RESULT,"
						+ "ITEM_CODE,"
						+ "ROUTE_CODE,"
						+ "CHG_STAT ,"
						+ "CHG_DATE,"
						+ "CHG_USER,"
						+ "CHG_TERM) "
						+ " VALUES"
						+ "(?,?,?,?,?,?,?,?,?,?,?) ";

				pstmt = conn.prepareStatement(sql);

				pstmt.setString(1, qorderNo);
				pstmt.setInt(2, opeCode);
				pstmt.setInt(3, seqNo);
				pstmt.setString(4, specCode);
				pstmt.setString(5, specResult);
				pstmt.setString(6, itemCode);
				pstmt.setString(7, route);
				pstmt.setString(8, chgStat);
				pstmt.setTimestamp(9, currentDate);
				pstmt.setString(10, chgUser);
				pstmt.setString(11, chgTerm);

				count = pstmt.executeUpdate();
				System.out .println("The No. of Records inserted in QC_ORD_SPEC is :::::::::::::::::::::::::: "+ count);
				pstmt.clearParameters();

			} catch (SQLException e) {
				System.out.println("Exception :insertQCOrderSpec()" + e);
				e.printStackTrace();
				conn.rollback();
				throw new ITMException(e);
			}
			catch (Exception e) {
				System.out.println("Exception :insertQCOrderSpec()" + e);
				e.printStackTrace();
				conn.rollback();
				throw new ITMException(e);
			}
		} catch (Exception e) {
			System.out.println("Exception :insertQCOrderSpec()" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
	}
		
	/**
	 * Reads the numbering setup for the window from TRANSETUP, builds an XML record with site,
	 * item series, type R and date, and passes it with the userId field to TransIDGenerator for
	 * the number; without a TRANSETUP row, the key string, id column and series go in as empty
	 * strings.
	 */
	private String generateTranId(String tranWindow, String tranDate,
			String siteCode, String itemSer, Connection conn)
			throws ITMException {

		PreparedStatement stmt1 = null;
		ResultSet rs1 = null;
		String keyString = "";
		String sql = "";
		try {
			sql = "SELECT KEY_STRING, TRAN_ID_COL, REF_SER FROM TRANSETUP WHERE TRAN_WINDOW = ?";
			stmt1 = conn.prepareStatement(sql);
			stmt1.setString(1, tranWindow);
			rs1 = stmt1.executeQuery();
			System.out.println("keyString :"+rs1);
			String refSer = "", tranIdCol = "";

			if (rs1.next()) {
				keyString = rs1.getString(1);
				tranIdCol = rs1.getString(2);
				refSer = rs1.getString(3);
			}
			String xmlValues = "";
			xmlValues = "<?xml version=\"1.0\" encoding='" +
					 CommonConstants.ENCODING
					+ "'?><Root>";
			xmlValues += "<Header></Header>";

			xmlValues += "<Detail1>";

			xmlValues += "<tran_id></tran_id>";
			xmlValues += "<site_code>" + siteCode + "</site_code>";
			xmlValues += "<item_ser>" + itemSer + "</item_ser>";
			xmlValues += "<qorder_type>R</qorder_type>";
			xmlValues += "<qorder_date>" + tranDate + "</qorder_date>";

			xmlValues += "</Detail1>";
			xmlValues += "</Root>";
			System.out.println("xmlValues  :[" + xmlValues + "]");

			TransIDGenerator newTranID = new TransIDGenerator(xmlValues,
					userId,
					commonConstants.DB_NAME);
			String tranID = newTranID.generateTranSeqID(refSer, tranIdCol,
					keyString, conn);
			return tranID;
		} catch (SQLException e) {
			System.out.println("Exception ::" + sql + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} catch (Exception e) {
			System.out.println("Exception ::" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}
	}

}
