/*
 * Builds QC orders for experiment recipe lines, saved through object rnd_qcorder_ar. getData
 * checks the screen's header fields against EXPR_HDR, EXPR_RCP, QC_TABLES and GENCODES, collects
 * the specs for the chosen line numbered from 1, and ShowData renders them as tab-separated text.
 * process gathers the same specs again, keeps the seq_no values of the Detail2 rows, and passes
 * the header and spec maps to insertQCOrder, which builds save XML and submits it through
 * saveXmlData. The instance fields lastSeqNo, exprNoS, lineNoS and orderNoS carry values between
 * these steps, so UpdExprRcp, which writes the new order number back to EXPR_RCP, must run after
 * parse has read the save reply.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.MasterStatefulLocal;
import ibase.webitm.ejb.ProcessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.ejb.Stateless;
import javax.naming.InitialContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The fields lastSeqNo, exprNoS, lineNoS and orderNoS are written and read along one call path.
 * Any path that does not overwrite one of them leaves in place the value from an earlier call on
 * the same bean instance.
 */
@Stateless
public class RndTrProcess extends ProcessEJB implements RndTrProcessRemote, RndTrProcessLocal
{
	//variable declaration
		String siteCode = "";
		String loginSite = "";
		String tranIdFrom = "";
		String tranIdTo = "";
		String sql = "";
		String sDateTo = "";
		String sDateFr = "";
		String retString = null;
		/**
		 * lineNoS and exprNoS are copied from the header in process, and orderNoS is set by parse
		 * to the reply's TranID text. UpdExprRcp reads all three to find the EXPR_RCP rows to
		 * stamp and the number to write.
		 */
		String lineNoS = "";
		String exprNoS = "";
		String orderNoS = "";
		/**
		 * Set to seqNo - 1 inside every spec loop. The primary and extra QC tables share one
		 * counter, so after a recipe row it equals the number of entries numbered for that row.
		 * For example, 3 primary specs plus 2 extra specs leave it at 5.
		 */
		int lastSeqNo = 0;		
		int sizeOfQcSpec = 0;
		Timestamp dateTo = null;
	    Timestamp dateFr = null;
	     
	    //Creating Instance of GenericUtility class
	    GenericUtility genericUtility = GenericUtility.getInstance();	   	    
	    /**
	     * Every error or status string returned to the caller comes from getErrorString on this
	     * object. Each call is given a message code and the current connection.
	     */
	    ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB(); //Creating Instance of ITMDBAccessEJB class
	    CommonConstants commonConstants = new CommonConstants(); // Creating Instance of CommonConstants

	    String chgUser = null;
	    String chgTerm = null;

	//Function definitions
	public String process() throws RemoteException,ITMException
    {
		return "";
	}


	/**
	 * Parses each non-blank XML string into a DOM. A null or blank string leaves its Document null
	 * for the Document overload to handle. Any failure, including an ITMException from the
	 * overload, is logged through createErrorString and rethrown wrapped in a new ITMException.
	 */
	public String getData(String xmlString, String xmlString2, String windowName, String xtraParams) throws RemoteException,ITMException
	{ 
		Document headerDom = null;
		Document detailDom = null;
		
		try
		{
			loginSite = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
			System.out.println(" loginsitecode ===> "+loginSite);

			if(xmlString!= null && xmlString.trim().length() != 0)
			{
				System.out.println(" XML String 1  "+xmlString);
				headerDom = genericUtility.parseString(xmlString);

			}

			if(xmlString2!= null && xmlString2.trim().length() != 0)
			{
				System.out.println(" XML String 2: "+xmlString2);
				detailDom = genericUtility.parseString(xmlString2);
				
			}
			return getData(headerDom, detailDom, windowName, xtraParams);
		}
		catch(Exception e)
		{
			System.out.println("Exception In getData() "+e.getMessage() + ":");
			genericUtility.createErrorString(e);
			throw new ITMException(e);			
		}		
	}//End Method

	/**
	 * Returns either the first validation message or the spec listing from ShowData for one recipe
	 * line. The checks run in a fixed order: site_code; expr_no present for that site in EXPR_HDR;
	 * line_no under that experiment in EXPR_RCP; qc_tableno; lab_code; stage; then every
	 * add_qctable_no token. The first failure returns the message for its code. detailDom is not
	 * read here.
	 */
	public String getData(Document headerDom, Document detailDom, String windowName, String xtraParams) throws RemoteException,ITMException
	{
		//variable declaration&  Initialization
		String resultString = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtCnt = null;
		ResultSet rs = null;
		Statement stmt = null;
		StringBuffer buff2 = new StringBuffer();
		HashMap mapSecond = new HashMap();

		System.out.println(" XTRA PARAMS IN RndTrProcessEJB "+xtraParams);
		try
	      {
 		  // The connection is opened before any check because every validation message is looked
 		  // up through it. On an early return the outer finally closes it.
 		  conn = new ConnDriver().getConnectDB("DriverITM");		  
		  String siteCodeDom = genericUtility.getColumnValue("site_code", headerDom);
		   if(siteCodeDom == null ||  siteCodeDom.trim().length() == 0 )
		   {
		     return itmDBAccess.getErrorString("",	"NTNLSCER  ",	"","", conn); 		   
		   }
		   
		   String exprNo = genericUtility.getColumnValue("expr_no", headerDom);
		   if(exprNo == null ||  exprNo.trim().length() == 0 )
		   {
		     System.out.println("Expr No is Null...");
		     return itmDBAccess.getErrorString("",	"NTNLXPRER ",	"","", conn); 		   
		   }
		    
		   //GET EXPR_CNT FROM EXPR_HDR TABLE	
		   int exprCnt = 0;
		   // COUNT(1) always yields one row, so exprCnt is 0 exactly when no EXPR_HDR row matches
		   // both the site and the experiment.
		   String sqlExpr = " SELECT COUNT(1) AS COUNT FROM EXPR_HDR  WHERE SITE_CODE = ? AND EXPR_NO = ? ";
		   System.out.println("SQL ::::165 :::: " + sqlExpr);
		   pstmtCnt = conn.prepareStatement(sqlExpr);
		   pstmtCnt.setString(1, siteCodeDom);
		   pstmtCnt.setString(2, exprNo);
		   rs = pstmtCnt.executeQuery();
		   if (rs.next()) 
		   {
			 exprCnt = rs.getInt(1);
		   }
		   rs.close();
		   rs = null;
		   pstmtCnt.close();
		   pstmtCnt = null;
		   if(exprCnt == 0)
		   {
			  retString = itmDBAccess.getErrorString("", "DETXPRER ", "", "", conn);
			  return retString;
		   }
		   String lineNo = genericUtility.getColumnValue("line_no", headerDom);
		   if(lineNo == null ||  lineNo.trim().length() == 0 )
		   {	
		     return itmDBAccess.getErrorString("",	"NTNLLNER ",	"","", conn); 		   
		   }

		   //GET EXPR_CNT FROM EXPR_RCP TABLE	
		   int lineCnt = 0;
		   // This check is not limited to a site. It only requires the line to exist under the
		   // experiment.
		   String sqlLine = " SELECT COUNT(1) AS COUNT FROM EXPR_RCP    WHERE LINE_NO = ? AND EXPR_NO = ? ";
		   System.out.println("sqlLine ::::201 :::: " + sqlLine);
		   pstmtCnt = conn.prepareStatement(sqlLine);
		   pstmtCnt.setString(1, lineNo);
		   pstmtCnt.setString(2, exprNo);
		   rs = pstmtCnt.executeQuery();
		   if (rs.next()) 
		   {
			 lineCnt = rs.getInt(1);
		   }
		   rs.close();
		   rs = null;
		   pstmtCnt.close();
		   pstmtCnt = null;
		   if(lineCnt == 0)
		   {
			  retString = itmDBAccess.getErrorString("", "DETLNER  ", "", "", conn);
			  return retString;
		   }
		   
		   String qcTableNo = genericUtility.getColumnValue("qc_tableno", headerDom);
		   if(qcTableNo == null ||  qcTableNo.trim().length() == 0 )
		   {	
		    return itmDBAccess.getErrorString("",	"NTNLQCER ",	"","", conn); 		   
		   }
		//GET CNT FROM QC_TABLES	
		    int qcTableCnt = 0;
		    // Only existence is checked here. The table's spec rows are read later, and only for
		    // recipe rows that have no matching QCITEM_SPEC entry.
		    String sqlQc = " SELECT COUNT(1) AS COUNT FROM QC_TABLES    WHERE QC_TABLENO = ? ";
			System.out.println("sqlQc ::::235 :::: " + sqlQc);
		    pstmtCnt = conn.prepareStatement(sqlQc);
		    pstmtCnt.setString(1, qcTableNo);
		    rs = pstmtCnt.executeQuery();
		   if (rs.next()) 
		   {
		   	 qcTableCnt = rs.getInt(1);
		   }
		   rs.close();
		   rs = null;
		   pstmtCnt.close();
		   pstmtCnt = null;
		   if(qcTableCnt == 0)
		   {
			  System.out.println(" <==== INVALID QC TABLE NO == 249 =====> ");
			  
			  retString = itmDBAccess.getErrorString("", "DETQCER ", "", "", conn);
			  return retString;
		   }
		   

		//CHECK IN LAB_CODE
			   String lab_code = "";
			   String labModName = "";				  
			   // getColumnValue is called twice, once for the null test and once for the value. A
			   // null becomes "", so the empty check below rejects both a missing and a blank
			   // lab_code.
			   lab_code = genericUtility.getColumnValue("lab_code", headerDom) == null ? "" : genericUtility.getColumnValue("lab_code", headerDom);
			   labModName = "W_RND_TRPROC";

			   System.out.println(" <====  labCode== 245 =====>");
			   System.out.println(" <====  labCode== 245 =====> "+lab_code);


			   if(!(lab_code.trim().length() > 0))
				{
					return itmDBAccess.getErrorString("", "VTINVLAB0 ", "", "", conn);					
				}

				// This is a two-step lookup. First it counts the LAB_CODE entries configured for
				// module W_RND_TRPROC. If there are none, lab_code must appear among the LAB_CODE
				// values of module "X"; otherwise it must be one of the W_RND_TRPROC values. For
				// example, if W_RND_TRPROC lists L1 and L2, a lab L3 is rejected even when module
				// "X" lists it.
				sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ? ";			   
				int count = checkValueInGencodes(labModName, "LAB_CODE", "", sql, conn);
				if(count == 0)
				 {
					sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
					count = checkValueInGencodes("X", "LAB_CODE",lab_code , sql, conn);
					if(count == 0)
				      {
						return itmDBAccess.getErrorString("", "VTINVLAB ", "", "",	conn);						
					  }
				}
		        else if(count > 0)
				{
					sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
					count = checkValueInGencodes(labModName, "LAB_CODE",lab_code , sql, conn);
					if(count == 0)
				    {
					  return itmDBAccess.getErrorString("", "VTINVLAB ", "", "",conn);						
				    }
				}
				
			//CHECK IN STAGE
				 String stage = "";
				 String stageModName = "";				  
				 stage = genericUtility.getColumnValue("stage", headerDom) == null ? "" : genericUtility.getColumnValue("stage", headerDom);
				 stageModName = "W_RND_TRPROC";

				 System.out.println(" <====  stage== 245 =====>");
				 System.out.println(" <====  stage== 245 =====> "+stage);


				 if(!(stage.trim().length() > 0))
				  {
					return itmDBAccess.getErrorString("", "VTINVSTG01 ", "", "", conn);					
				  }

				// Stage uses the same two-step lookup as lab_code, on field STAGE, with its own
				// message codes.
				sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ? ";			   
				count = checkValueInGencodes(stageModName, "STAGE", "", sql, conn);
				if(count == 0)
				{
					sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
					count = checkValueInGencodes("X", "STAGE",stage , sql, conn);
					if(count == 0)
					{
						return itmDBAccess.getErrorString("", "VTINVSTG00 ", "", "", conn);					
					}
				}
				else if(count > 0)
				{
					sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
					count = checkValueInGencodes(stageModName, "STAGE",stage , sql, conn);
					if(count == 0)
					{
					    return itmDBAccess.getErrorString("", "VTINVSTG00 ", "", "",conn);						
					}
				}
	//CHECK ADD_QCTABLE_NO
				String additionalQCTableNoDom = "";				
			    additionalQCTableNoDom = genericUtility.getColumnValue("add_qctable_no", headerDom) == null ? "":genericUtility.getColumnValue("add_qctable_no", headerDom);
				 // The list is comma-separated, and each token is trimmed and must exist in
				 // QC_TABLES; the first missing one returns. StringTokenizer drops empty tokens,
				 // so "T1,,T2" checks only T1 and T2. A token of spaces trims to "" and is looked
				 // up as such.
				 if(  additionalQCTableNoDom.trim().length() > 0)
				{
					StringTokenizer st1 = new StringTokenizer(  additionalQCTableNoDom,",");
					int cnt = 0;
					while (st1.hasMoreTokens())
					{
						String currQcTableNo = st1.nextToken();
						currQcTableNo = currQcTableNo.trim();
					    System.out.println("currQcTableNo"+currQcTableNo);
						sql = "SELECT COUNT(1) AS COUNT FROM QC_TABLES WHERE QC_TABLENO = ?";						
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, currQcTableNo);
						rs = pstmt.executeQuery();
						System.out.println("sql :::::385::::: " + sql);
						cnt = 0;
						if(rs.next())
						{
							cnt = rs.getInt(1);
						}
						if(cnt==0)
						{
						  return itmDBAccess.getErrorString("", "VTINVQC00 ", "", "",conn);						    							
						}
					}
				}

		  	System.out.println("Qc Table No is...... "+ qcTableNo);			
			String ResultString = buff2.toString(); 
			System.out.println("ResultString....."+ ResultString);

		//Varialble Initialization
		HashMap mapSec = new HashMap();
		String routeCode = "";
		String hdrItemCode = "";
		String hdrSiteCode = "";
		String chgStat = "Y";

		try
		{
			// These steps reduce the current time to midnight. The Timestamp text is parsed from
			// its start with the DB date pattern, reformatted, and " 00:00:00.0" is appended.
			// Timestamp.valueOf accepts only yyyy-mm-dd text before that suffix, so this works
			// only while the DB pattern formats dates that way.
			Timestamp currDate = new Timestamp(System.currentTimeMillis());
			Timestamp exprStartDate = null;
			SimpleDateFormat stdDateFormat = new SimpleDateFormat(genericUtility.getDBDateFormat());
			Date sysDte = stdDateFormat.parse(currDate.toString());
			Timestamp chgDate = Timestamp.valueOf(stdDateFormat.format(sysDte) + " 00:00:00.0");
			String currDateSt = new SimpleDateFormat(genericUtility.getApplDateFormat()).format(sysDte);
			System.out.println("Tran Date :::::::::::: " + currDateSt);
			String tranDateDb = stdDateFormat.format(sysDte);
			System.out.println("Tran Date :::::::::::: " + tranDateDb);
			String userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			String termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termId");

			// The header is read only while unconfirmed, and a NULL CONFIRMED counts as 'N'. With
			// no such row, hdrItemCode, hdrSiteCode and routeCode stay "" and the lookups below
			// run with those values.
			String sqlHdr = "SELECT ITEM_CODE,SITE_CODE,PROJ_CODE,EXPR_START_DATE ,CASE WHEN ROUTE_CODE IS NULL THEN '' ELSE ROUTE_CODE END,CASE WHEN LOT_NO IS NULL THEN '' ELSE LOT_NO END,REF_NO FROM EXPR_HDR WHERE CASE WHEN CONFIRMED IS NULL THEN 'N' ELSE CONFIRMED END = 'N' AND EXPR_NO = ? ";
			System.out.println("SQL :::::::239::::::::: " + sqlHdr);
			PreparedStatement pstmtHdr = conn.prepareStatement(sqlHdr);
			pstmtHdr.setString(1, exprNo);
			ResultSet rsHdr = pstmtHdr.executeQuery();
			if(rsHdr.next())
			{
				hdrItemCode = rsHdr.getString(1);
				hdrSiteCode = rsHdr.getString(2);
				exprStartDate = rsHdr.getTimestamp(4);
				routeCode = rsHdr.getString(5) == null ? "" : rsHdr.getString(5);
				System.out.println("routeCode ::::::::::::: " + routeCode);
				if(exprStartDate == null)
				{
					exprStartDate = chgDate;
				}
			}
			System.out.println(" EXPR_START_DATE ::::::256:::::::: " + exprStartDate);

			try
			{
				// Only QC-required rows of the chosen line are read. Unlike the query in process,
				// this one does not exclude rows that already have a QORDER_NO, so the listing can
				// still be produced after an order exists.
				String sqlRcp = "SELECT LINE_NO,OPERATION,QC_REQD,ITEM_CODE,LOT_NO,UNIT,QUANTITY,lOC_CODE,QTY_SAMPLE,SPEC_REF FROM EXPR_RCP  WHERE QC_REQD = 'Y' AND EXPR_NO = ? AND LINE_NO = ? ";
				System.out.println("SQL3 :::::::333:::::: " + sqlRcp);
				PreparedStatement pstmtRcp = conn.prepareStatement(sqlRcp);
				pstmtRcp.setString(1, exprNo);
				pstmtRcp.setString(2, lineNo);
				ResultSet rsRcp = pstmtRcp.executeQuery();
				while(rsRcp.next())
				{
					// A NULL OPERATION becomes "0", so the Integer.parseInt in ShowData succeeds.
					// process uses "" instead, and insertQCOrder maps that to 0.
					String operation = rsRcp.getString(2) == null ? "0" : rsRcp.getString(2);
					System.out.println("operation In Null ==EXPR_RCP ::::::::::::: " + operation);
					String itemCode = rsRcp.getString(4) == null ? hdrItemCode : rsRcp.getString(4);
					System.out.println("itemCode EXPR_RCP::::::::::::: " + itemCode);
					String specRef = rsRcp.getString(10) == null ? "" : rsRcp.getString(10).trim();
					System.out.println("specRef  EXPR_RCP:::::349:::::::: " + specRef);
					if(itemCode == null)
					{
						itemCode = hdrItemCode;
					}
					System.out.println("lineNo  EXPR_RCP:::::354:::::::: " + lineNo);

					// The item series is looked up in SITEITEM for the header's site. When no site
					// row exists, it falls back to ITEM by item code alone.
					PreparedStatement pstmtSer = conn.prepareStatement("SELECT ITEM_SER FROM SITEITEM WHERE ITEM_CODE = ? AND SITE_CODE = ?");
					pstmtSer.setString(1, itemCode);
					pstmtSer.setString(2, hdrSiteCode);
					ResultSet rsSer = pstmtSer.executeQuery();
					if(rsSer.next())
					{
						String itmserie = rsSer.getString(1);
						System.out.println("Item Sereis from SITEITEM:::::293::::: " + itmserie);
					}
					else
					{
						pstmtSer = conn.prepareStatement("SELECT ITEM_SER FROM ITEM WHERE ITEM_CODE = ?");
						pstmtSer.setString(1, itemCode);
						rsSer = pstmtSer.executeQuery();
						if(rsSer.next())
						{
							String itmserie = rsSer.getString(1);
							System.out.println("Item Sereis  from ITEM ::::: " + itmserie);
						}
					}
					pstmtSer.close();

					System.out.println("GETTING ALL VALUES :::itemCode::::: " + itemCode);
					System.out.println("GETTING ALL VALUES :::specRef:::::: " + specRef);
					System.out.println("GETTING ALL VALUES :::routeCode::::: " + routeCode);
					System.out.println("GETTING ALL VALUES :::operation:::: " + operation);
					System.out.println("GETTING ALL VALUES :::userId::::::: " + userId);
					System.out.println("GETTING ALL VALUES :::chgStat:::::: " + chgStat);
					System.out.println("GETTING ALL VALUES :::userId::::::: " + userId);
					System.out.println("GETTING ALL VALUES :::chgTerm:::::: " + termId);
					System.out.println("GETTING  VALUES :::320:::siteCodeDom:::: " + siteCodeDom);
					// These named entries are rewritten for each recipe row. ShowData therefore
					// sees the current row's values beside whichever numbered specs lie in
					// 1..lastSeqNo.
					mapSec.put("SITE_CODE", siteCodeDom);
					mapSec.put("ITEM_CODE", itemCode);
					mapSec.put("SPEC_REF", specRef);
					mapSec.put("ROUTE_CODE", routeCode);
					mapSec.put("OPERATION", operation);
					mapSec.put("CHG_USER", userId);
					mapSec.put("CHG_STAT", chgStat);
					mapSec.put("CHG_DATE", chgDate);
					mapSec.put("CHG_USER", userId);
					mapSec.put("CHG_TERM", termId);

					try
					{
						// This picks the spec source. If QCITEM_SPEC has an entry for this item,
						// spec reference and operation, only the first such entry is used, and its
						// detail rows come from QCITEM_SPEC_DET. Otherwise the specs come from
						// qc_tableno and then from each extra table in add_qctable_no.
						String sql2 = "SELECT ITEM_CODE , SPEC_REF ,ROUTE_CODE , OPERATION FROM QCITEM_SPEC WHERE ITEM_CODE = ? AND SPEC_REF = ? AND OPERATION = ? ";
						System.out.println("sql :::335::: " + sql2);
						PreparedStatement pstmt2 = conn.prepareStatement(sql2);
						pstmt2.setString(1, itemCode);
						pstmt2.setString(2, specRef);
						pstmt2.setString(3, operation);
						ResultSet rs2 = pstmt2.executeQuery();
						if(rs2.next())
						{
							int seqNo = 1;
							String specItemCode = rs2.getString(1) == null ? "" : rs2.getString(1);
							String specRefDet = rs2.getString(2) == null ? "" : rs2.getString(2);
							// routeCode is replaced by the spec entry's route. That value keys the
							// detail query, and it is what the next recipe row puts into mapSec as
							// ROUTE_CODE.
							routeCode = rs2.getString(3) == null ? "" : rs2.getString(3);
							String specOperation = rs2.getString(4) == null ? "" : rs2.getString(4);
							String sqlDet = "SELECT SPEC_CODE , EXPECTED_RESULT FROM QCITEM_SPEC_DET WHERE ITEM_CODE = ? AND SPEC_REF = ? AND ROUTE_CODE = ? AND OPERATION = ?";
							System.out.println(" sql2 ::::350:::: " + sqlDet);
							PreparedStatement pstmtDet = conn.prepareStatement(sqlDet);
							pstmtDet.setString(1, specItemCode);
							pstmtDet.setString(2, specRefDet);
							pstmtDet.setString(3, routeCode);
							pstmtDet.setString(4, specOperation);
							ResultSet rsDet = pstmtDet.executeQuery();
							while(rsDet.next())
							{
								String specCode = rsDet.getString(1) == null ? "" : rsDet.getString(1);
								String specResult = rsDet.getString(2) == null ? "" : rsDet.getString(2);
								mapSecond.put("ROUTE_CODE", routeCode);
								mapSecond.put("SPEC_CODE", specCode);
								mapSecond.put("QC_TABLE_NO", qcTableNo);
								mapSecond.put("SPEC_DESCR", getValueFromRefTable("QLTY_SPECS", "SPEC_CODE", specCode, "SPEC_DESCR", conn) == null ? "" : getValueFromRefTable("QLTY_SPECS", "SPEC_CODE", specCode, "SPEC_DESCR", conn));
								mapSecond.put("EXPECTED_RESULT", specResult);
								// Numbering restarts at 1 for each recipe row that matches a spec
								// entry. Three detail rows store keys 1, 2 and 3 and leave
								// lastSeqNo at 3.
								mapSecond.put("SEQ_NO", new Integer(seqNo));
								System.out.println("sql2 ::specCode:::::381::: " + specCode);
								System.out.println("sql2 ::specResult:::382::: " + specResult);
								System.out.println("sql2 ::seqNo:::383:::: " + seqNo);
								// mapSecond is reused for every spec. The copy stored here freezes
								// this spec's values, so later puts do not change entries already
								// in mapSec.
								mapSec.put(new Integer(seqNo), new HashMap(mapSecond));
								System.out.println(" IN ==START==367 ==" + mapSec.get(new Integer(seqNo)));
								seqNo = seqNo + 1;
								// lastSeqNo tracks the last sequence written. After rows 1, 2, 3
								// seqNo is 4 and lastSeqNo is 3.
								lastSeqNo = seqNo - 1;
							}
							pstmtDet.close();
						}
						else
						{
							// Numbers continue across the primary and extra tables. For example,
							// primary table T1 with 3 specs gives keys 1 to 3, and extra table T2
							// with 2 specs gives keys 4 and 5.
							int qcCnt = 0;
							int seqNo = 1;
							String sqlQcCnt = "SELECT COUNT(1) AS COUNT FROM QC_TABLES WHERE QC_TABLENO = ?";
							pstmt2 = conn.prepareStatement(sqlQcCnt);
							pstmt2.setString(1, qcTableNo);
							ResultSet rsCnt = pstmt2.executeQuery();
							System.out.println("sql :::::385::::: " + sqlQcCnt);
							if(rsCnt.next())
							{
								qcCnt = rsCnt.getInt(1);
							}
							if(qcCnt > 0)
							{
								String sqlTbl = "SELECT SPEC_CODE , EXPECTED_RESULT FROM QC_TABLEDET WHERE QC_TABLENO = ?";
								PreparedStatement pstmtTbl = conn.prepareStatement(sqlTbl);
								pstmtTbl.setString(1, qcTableNo);
								ResultSet rsTbl = pstmtTbl.executeQuery();
								System.out.println("sql2 :::462::::: " + sqlTbl);
								while(rsTbl.next())
								{
									String specCode = rsTbl.getString(1) == null ? "" : rsTbl.getString(1);
									String specResult = rsTbl.getString(2) == null ? "" : rsTbl.getString(2);
									System.out.println("specCode :::467:::: " + specCode);
									mapSecond.put("SPEC_CODE", specCode);
									mapSecond.put("QC_TABLE_NO", qcTableNo);
									mapSecond.put("SPEC_DESCR", getValueFromRefTable("QLTY_SPECS", "SPEC_CODE", specCode, "SPEC_DESCR", conn) == null ? "" : getValueFromRefTable("QLTY_SPECS", "SPEC_CODE", specCode, "SPEC_DESCR", conn));
									mapSecond.put("EXPECTED_RESULT", specResult);
									mapSecond.put("SEQ_NO", new Integer(seqNo));
									mapSec.put(new Integer(seqNo), new HashMap(mapSecond));
									seqNo = seqNo + 1;
									lastSeqNo = seqNo - 1;
								}
								rsTbl.close();
								pstmtTbl.close();
							}

							// The list is seeded with the trimmed qc_tableno, so each table is
							// read once even if it is repeated. For qc_tableno T1 and
							// add_qctable_no "T1, T2,T2", only T2 is read in this loop.
							String additionalQCTableNo = genericUtility.getColumnValue("add_qctable_no", headerDom) == null ? "" : genericUtility.getColumnValue("add_qctable_no", headerDom);
							if(additionalQCTableNo.trim().length() > 0)
							{
								ArrayList alAdditionalQCTable = new ArrayList();
								alAdditionalQCTable.add(qcTableNo.trim());
								StringTokenizer st = new StringTokenizer(additionalQCTableNo, ",");
								while(st.hasMoreTokens())
								{
									String currQcTableNo = st.nextToken().trim();
									System.out.println("currQcTableNo" + currQcTableNo);
									if(!alAdditionalQCTable.contains(currQcTableNo))
									{
										alAdditionalQCTable.add(currQcTableNo);
										String sqlAddCnt = "SELECT COUNT(1) AS COUNT FROM QC_TABLES WHERE QC_TABLENO = ?";
										pstmt2 = conn.prepareStatement(sqlAddCnt);
										pstmt2.setString(1, currQcTableNo);
										ResultSet rsAddCnt = pstmt2.executeQuery();
										System.out.println("sql :::::385::::: " + sqlAddCnt);
										if(rsAddCnt.next())
										{
											qcCnt = rsAddCnt.getInt(1);
										}
										if(qcCnt > 0)
										{
											String sqlAddTbl = "SELECT SPEC_CODE , EXPECTED_RESULT FROM QC_TABLEDET WHERE QC_TABLENO = ?";
											PreparedStatement pstmtAddTbl = conn.prepareStatement(sqlAddTbl);
											pstmtAddTbl.setString(1, currQcTableNo);
											ResultSet rsAddTbl = pstmtAddTbl.executeQuery();
											System.out.println("sql2 :::462::::: " + sqlAddTbl);
											while(rsAddTbl.next())
											{
												String specCode = rsAddTbl.getString(1) == null ? "" : rsAddTbl.getString(1);
												String specResult = rsAddTbl.getString(2) == null ? "" : rsAddTbl.getString(2);
												System.out.println("specCode :::467:::: " + specCode);
												mapSecond.put("SPEC_CODE", specCode);
												// QC_TABLE_NO records which table each spec came
												// from, so ShowData shows the extra table for those
												// rows rather than the primary one.
												mapSecond.put("QC_TABLE_NO", currQcTableNo);
												mapSecond.put("SPEC_DESCR", getValueFromRefTable("QLTY_SPECS", "SPEC_CODE", specCode, "SPEC_DESCR", conn) == null ? "" : getValueFromRefTable("QLTY_SPECS", "SPEC_CODE", specCode, "SPEC_DESCR", conn));
												mapSecond.put("EXPECTED_RESULT", specResult);
												mapSecond.put("SEQ_NO", new Integer(seqNo));
												mapSec.put(new Integer(seqNo), new HashMap(mapSecond));
												seqNo = seqNo + 1;
												lastSeqNo = seqNo - 1;
											}
											rsAddTbl.close();
											pstmtAddTbl.close();
										}
									}
								}
							}
						}
						pstmt2.close();
						// ShowData runs once per recipe row and its output replaces resultString.
						// When the line has several QC-required rows, the text built for the last
						// row is returned.
						resultString = ShowData(mapSec);
					}
					catch(SQLException e)
					{
						System.out.println("Exception : AT LINE NO. ===> 485 " + e);
						e.printStackTrace();
						conn.rollback();
					}
					catch(Exception e)
					{
						System.out.println("Exception :AT LINE NO. ===> 492 " + e);
						e.printStackTrace();
						conn.rollback();
					}
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception :AT LINE NO. ===> 434 " + e);
				e.printStackTrace();
			}
			System.out.println("Return String ::: 438 :::::" + resultString);
		}
		catch(Exception e)
		{
			System.out.println("Exception :AT LINE NO. ===> 443 " + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			// On the normal path this closes the connection and sets conn to null, so the outer
			// finally then has nothing to close.
			try
			{
				System.out.println("Closing Connection......");
				conn.close();
				conn = null;
			}
			catch(SQLException e)
			{
				System.out.println("Closing Connection......" + e);
			}
		}
		}
		catch(SQLException e)
		{
			System.out.println("SQLException For Main Try:" + e.getMessage() + ":");
			throw new ITMException(e);
		}
		catch(Exception e)
		{
			System.out.println("Exception  For Main Try " + e.getMessage() + ":");
			throw new ITMException(e);
		}
		finally
		{
			// conn is still open here only when a validation step returned early or failed before
			// the inner try. In that case this block closes it.
			try
			{
				if(conn != null)
				{
					if(stmt != null)
					{
						stmt.close();
						stmt = null;
					}
					conn.close();
					conn = null;
					System.out.println(" FINALLY CALL ");
				}
			}
			catch(Exception e)
			{
				genericUtility.createErrorString(e);
				e.printStackTrace();
				throw new ITMException(e);
			}
			System.out.println(" END OF MAIN GET DATA ");
		}
		return resultString;
	}

	/**
	 * Renders one line per numbered entry 1..lastSeqNo. The tab-separated fields are operation,
	 * seq_no, spec code, description, expected result, item code, route code and QC table,
	 * followed by two spaces and a newline. SQLException is rethrown, but any other failure, such
	 * as a non-numeric OPERATION or a missing numbered entry, is only logged. In that case the
	 * text built so far is returned.
	 */
	private String ShowData(HashMap mapSec) throws ITMException
	{
		StringBuffer resBuf = new StringBuffer();
		String ResultString = resBuf.toString();
		System.out.println("ResultString === 503 == " + ResultString);

		String compCode = "";
		String operation = "";
		String itemCode = "";
		String specRef = "";
		String chgStat = "";
		String chgUser = "";
		String chgTerm = "";
		String routeCode = "";
		String specCode = "";
		String specDesc = "";
		String specResult = "";
		String qcTableNo = "";
		int seqNo = 0;

		try
		{ 			 
		  String modifiedDateFormat = genericUtility.getApplDateFormat();
		  String standardDateFormat = genericUtility.getDBDateFormat();
		  SimpleDateFormat stdDateFormat = new SimpleDateFormat(standardDateFormat);
	      SimpleDateFormat modDateFormat = new SimpleDateFormat(modifiedDateFormat);

		System.out.println(" ******* SHOW DATA METHOD CALL ****525******* ");
		System.out.println(" ******* INSIDE SHOW DATA METHOD*** 530 **** "+mapSec.get("SITE_CODE"));
        
        compCode = (String) mapSec.get("SITE_CODE");
        itemCode = (String) mapSec.get("QORDER_NO"); 
        itemCode = (String) mapSec.get("ITEM_CODE");
		specRef =  (String) mapSec.get("SPEC_REF");
		chgStat =  (String) mapSec.get("CHG_STAT");
		chgUser =  (String) mapSec.get("CHG_USER");
		operation = (String) mapSec.get("OPERATION");
		System.out.println("operation  ===536=====>  "+operation);
		// OPERATION is parsed once, before the loop, so every row shows the same operation: the
		// value of the recipe row whose named entries mapSec currently holds. A parse failure here
		// returns an empty string.
		int operationSpe = Integer.parseInt(operation);		 	
        chgTerm =  (String) mapSec.get("CHG_TERM");
		
        System.out.println(" ***SHOW DATA METHOD**** CHG DATE *** 539 ** "+mapSec.get("CHG_DATE").toString());

		//Converting Date according to DB - format
		String chgDateSt = modDateFormat.format(stdDateFormat.parse(Timestamp.valueOf(mapSec.get("CHG_DATE").toString()).toString()));
		
        // Walks the numbered entries 1..lastSeqNo. This field must hold the highest sequence
        // stored in mapSec by the last spec loop, or rows are skipped or read as missing.
        for(int i=1;i<=lastSeqNo;i++)
		{ 
			HashMap mapSecond = (HashMap) mapSec.get(new Integer(i));
			// Each text field falls back to "" when absent. Only the QCITEM_SPEC path puts
			// ROUTE_CODE.
			if(mapSecond.get("ROUTE_CODE") == null)
			{	
			 routeCode = "";
			}
			else			
			{
			 routeCode = (String) mapSecond.get("ROUTE_CODE");
			}

			if(mapSecond.get("SPEC_CODE") == null)
			{	
			 specCode = "";
			}
			else			
			{
			 specCode = (String) mapSecond.get("SPEC_CODE");
			}

			if(mapSecond.get("QC_TABLE_NO") == null)
			{	
			 qcTableNo = "";
			}
			else			
			{
			 qcTableNo = (String) mapSecond.get("QC_TABLE_NO");
			}

			if(mapSecond.get("SPEC_DESCR") == null)
			{	
			 specDesc = "";
			}
			else			
			{
			 specDesc = (String) mapSecond.get("SPEC_DESCR");
			}
			
			if(mapSecond.get("EXPECTED_RESULT") == null)
			{
			 specResult ="";
			}
			else
			{
			 specResult = (String) mapSecond.get("EXPECTED_RESULT");
			}
			
			// Every stored entry sets SEQ_NO, so this unboxing succeeds for any entry that exists.
			seqNo = ((Integer) mapSecond.get("SEQ_NO")).intValue();			
			System.out.println("  <======= SHOWING RECORDS =========> ");

			// With operation 10 and stored entry 2 for spec S2, the row reads "10\t2\tS2\t"
			// followed by the description, expected result, item, route and table, each ending
			// with a tab, then "  \n".
			resBuf.append(operationSpe).append("\t");
			resBuf.append(seqNo).append("\t");
			resBuf.append(specCode).append("\t");
			resBuf.append(specDesc).append("\t") ; 
	        resBuf.append(specResult).append("\t"); 
			resBuf.append(itemCode).append("\t");
			resBuf.append(routeCode).append("\t");
			resBuf.append(qcTableNo).append("\t");
			resBuf.append("  ").append("\n");		
			System.out.println("  <======= END OF SHOWING RECORDS =========> ");
			
		}
		}

		catch (SQLException e)

		{
			System.out.println("Exception :SHOW RECORD() :::: 592 ::::"+e);
			e.printStackTrace();
			throw new ITMException(e);

        }

        catch (Exception e)

		{		
			System.out.println("Exception :SHOW RECORD() :::: 599 :::: "+e);
			e.printStackTrace();		
		}      

		//Return the string
		ResultString = resBuf.toString();
		System.out.println("Return String ::::::::::::"+ResultString);
		return ResultString;
		
	}



	/**
	 * This overload mirrors getData(String): it parses each non-blank string, delegates to the
	 * Document overload, and logs and wraps any failure in ITMException.
	 */
	public String process(String xmlString, String xmlString2, String objContext , String xtraParams ) throws RemoteException, ITMException
	{	
		System.out.println(" xtraParams:::-------> "+xtraParams);
		System.out.println(" xmlString:::-------> "+xmlString);
		System.out.println(" xmlString2:::-------> "+xmlString2);
		System.out.println(" windowName:::-------> "+objContext);
		String retString = "";
		Document headerDom = null;
		Document detailDom = null;
		GenericUtility genericUtility = GenericUtility.getInstance();
		System.out.println(" AFTER genericUtility ---------------> ");
		try
		{
		  if(xmlString != null && xmlString.trim().length() != 0)
		  {
			headerDom = genericUtility.parseString(xmlString);
			System.out.println(" headerDom "+headerDom);
		  }
		  if(xmlString2!= null && xmlString2.trim().length() != 0)
		  { 
			detailDom = genericUtility.parseString(xmlString2);
			System.out.println(" detailDom "+detailDom);
		  }		
		  retString = process(headerDom, detailDom, objContext, xtraParams);
		}catch(Exception e)
		{
		  System.out.println(" Exception :RndTrProcessEJB :process: "+e.getMessage() + ":");
		  e.printStackTrace();	
		  genericUtility.createErrorString(e);
		  throw new ITMException(e);			
		}
		return retString;
	}//End	


	//MAIN PROCESS METHOD
	public String process(Document headerDom, Document detailDom, String objContext, String xtraParams) throws RemoteException, ITMException
	{

		// Creates QC orders for one experiment line. It first collects the selected seq_no values.
		// It returns early when the experiment has no QC-required line or when a header with
		// EXPR_STATUS 'X' is found. It then reads employee, header and expiry data, and saves an
		// order through insertQCOrder for each QC-required row of the line that has no QORDER_NO
		// yet. The first unsuccessful save reply is returned as it is. Otherwise the result is the
		// VTGENTR00 message when a row was processed and VTTRFAIL when none was.
		System.out.println(" *****====Process METHOD CALL === 641 =====****** ");
		Timestamp currDate = new Timestamp(System.currentTimeMillis());
		Timestamp exprStartDate = null;
		String expDateSt = ""; 
		HashMap mapHdr = new HashMap();		
		HashMap mapDet2 = new HashMap();
		HashMap mapSecond = new HashMap();
		ArrayList seqNoList = new ArrayList();
		NodeList parentNodeList = null;
		NodeList childNodeList = null;

		int parentNodeListLength = 0;
		int childNodeListLength = 0;
				
		String errString = "";
		Connection conn = null ;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt5 = null;
		PreparedStatement pstmt6 = null;
		ResultSet rs = null;

		String siteCode = "";
		String routeCode = "";	
		String itemCode = "";
		String sql = "";
		String sql1 = "";
		String sql3 = "";
		String sqlNext = "";
		String batchNo = "";
		String uom = "";
		String locCode = "";
		String  deptCode   = "";
		String refNo = "";
		String operation = "";
		String hdrItemCode = "";
		String lotNo = "";
		String projCode = "";
		String qcOrdNo = "";
		String chgStat = "Y";
		double orderQty = 0;
		double orderQtySample = 0;


		int flag = 0;
		boolean saved = false;
		int specRefCnt = 0;
		int i = 0;
		int lineNo1 = 0;

		try
		{
			//adding datawindow data in ArrayList for implementation of application logic.
					parentNodeList = detailDom.getElementsByTagName("Detail2");			
					parentNodeListLength = parentNodeList.getLength();
					System.out.println("parentNodeListLength----- 696 --->"+ parentNodeListLength);
					System.out.println("selectedRow---- 697 ----->"+i);
					
					for(int ctr = 0; ctr < parentNodeListLength; ctr++)
					{
						
						childNodeList = parentNodeList.item(ctr).getChildNodes();
						childNodeListLength = childNodeList.getLength();
						System.out.println(" IN OUTER for LOOP childNodeListLength---- 704 ----->>> "+childNodeListLength);


						for(int ctr1 = 0; ctr1 < childNodeListLength; ctr1++)
						{
							System.out.println("<<---FOR LOOP START-- 706 --->>> ");
							Node childNode = childNodeList.item(ctr1);
							String childNodeName = childNode.getNodeName();
													
							System.out.println("childNodeName-- 709 -->>> "+childNodeName);
							
							if (childNodeName.equals("seq_no"))
							{
								System.out.println("<<<-------712------ inside SEQ NO ------->>>");
								String selSeqNo = (childNode.getFirstChild()).getNodeValue();
								seqNoList.add(selSeqNo);
								System.out.println("selectedRow and tranId  ==715==  "+ctr + " ===== "+selSeqNo);
								System.out.println(selSeqNo);
							}
												
						}
					}
						
						String exprNo = genericUtility.getColumnValue("expr_no", headerDom);
						String labCode = genericUtility.getColumnValue("lab_code", headerDom);
						String stage   = genericUtility.getColumnValue("stage", headerDom);
						String siteCodeDom = genericUtility.getColumnValue("site_code", headerDom);
						String qcTableNo = genericUtility.getColumnValue("qc_tableno", headerDom);
						genericUtility.getColumnValue("add_qc_tableno", headerDom);
						String lineNo = genericUtility.getColumnValue("line_no", headerDom);

						// These values are kept in fields for UpdExprRcp, which runs after this
						// method's connection has been closed.
						lineNoS = lineNo;
						exprNoS = exprNo;
						
						SimpleDateFormat stdDateFormat = new SimpleDateFormat(genericUtility.getDBDateFormat());
						SimpleDateFormat modDateFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
						// As in getData, currDate becomes midnight of the current day. This needs
						// the DB date pattern to produce yyyy-mm-dd text for Timestamp.valueOf.
						Date sysDte = stdDateFormat.parse(currDate.toString());
						currDate = Timestamp.valueOf(stdDateFormat.format(sysDte)+ " 00:00:00.0");
						String currDateSt = modDateFormat.format(sysDte);
						Timestamp expDate = Timestamp.valueOf(stdDateFormat.format(sysDte) +" 00:00:00.0");
					
						System.out.println("Tran Date :::::738::::::: "+currDateSt);
						System.out.println("EXP DATE ::*****::: 739 ::::***::: "+expDate); 

						String loginCode      = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
						String loginEmpCode   = 	genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
						System.out.println("loginEmpCode:::742:::"+loginEmpCode);
						String termId		  = 	genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termId");
 
				conn = new ConnDriver().getConnectDB("DriverITM");               
                // Autocommit is off. The statements run on this connection are queries, and the
                // order itself is saved by MasterStatefulEJB through saveXmlData, so the rollbacks
                // below only end this connection's transaction.
                conn.setAutoCommit(false);
				
				int qcLineCnt = 0;
				
				// This counts QC-required rows across the whole experiment, not only line_no.
				sql3 = "SELECT COUNT(1) AS COUNT FROM EXPR_RCP WHERE QC_REQD = 'Y' AND EXPR_NO = ?";
				System.out.println("SQL ::::751 :::: " + sql3);
				pstmt6 = conn.prepareStatement(sql3);
				pstmt6.setString(1, exprNo);
				rs = pstmt6.executeQuery();
				
				if (rs.next()) 
				{
					qcLineCnt = rs.getInt( 1 );
				}								
				pstmt6.close();
				pstmt6 = null;
 
				if(qcLineCnt == 0)
				{
					return itmDBAccess.getErrorString("", "TRINVAL", "", "", conn);
				}

				String getSql = "";
				int cancelledCnt = 0;
			   getSql = "SELECT COUNT(1) AS COUNT FROM EXPR_HDR WHERE EXPR_STATUS = 'X' AND EXPR_NO = ?";				
			   System.out.println("SQL 1:::::769:::::: "+ getSql );
			   pstmt6 = conn.prepareStatement(getSql);
			   pstmt6.setString(1, exprNo);
			   rs = pstmt6.executeQuery();
			   System.out.println("sql1::::::::::line no 772 ::::::::"+getSql);
			   if(rs.next())
			   {
				  cancelledCnt = rs.getInt(1);
				  System.out.println("expCnt::::::776 :::"+ cancelledCnt);
			   }
			   pstmt6.close();
			   pstmt6 = null;
			   
		      // The message is returned only when the count is exactly 1. A count of 0 goes on.
		      if(cancelledCnt == 1)
			  {
			     return itmDBAccess.getErrorString("", "VTCANC1 ", "", "", conn);		
			  }
			
			   // If loginEmpCode has no EMPLOYEE row, deptCode keeps its initial "".
			   sql = "SELECT DEPT_CODE FROM EMPLOYEE WHERE EMP_CODE= ? ";
			   pstmt = conn.prepareStatement(sql);
			   pstmt.setString(1, loginEmpCode);
			   System.out.println("sql:::::::::::::::788::::::::::::"+sql);
			   rs = pstmt.executeQuery();
			   if(rs.next()) 
				  deptCode = rs.getString(1);
			   pstmt.close();
			   pstmt = null;
			   
			   // An unconfirmed header row is required. Without one, exprStartDate stays null and
			   // MFG_DATE is stored as null. insertQCOrder then fails on its toString, and the
			   // failure surfaces as ITMException.
			   sql = "SELECT ITEM_CODE,SITE_CODE,PROJ_CODE,EXPR_START_DATE ,CASE WHEN ROUTE_CODE IS NULL THEN '' ELSE ROUTE_CODE END,CASE WHEN LOT_NO IS NULL THEN '' ELSE LOT_NO END ,REF_NO  FROM EXPR_HDR WHERE CASE WHEN CONFIRMED IS NULL THEN 'N' ELSE CONFIRMED END = 'N' AND EXPR_NO = ?";						
			   System.out.println(" SQL ::::::802::::: "+sql);
			   pstmt6 = conn.prepareStatement(sql);
			   pstmt6.setString(1, exprNo);
			   rs = pstmt6.executeQuery();
			   
			   if(rs.next())
			   {
				  hdrItemCode   = rs.getString(1);
				  siteCode    = rs.getString(2);
				  projCode    = rs.getString(3) == null ? "":rs.getString(3);
				  exprStartDate = rs.getTimestamp(4);
				  routeCode   = rs.getString(5) == null ? "":rs.getString(5); 
				  batchNo     = rs.getString(6) == null ? "":rs.getString(6);   
				  refNo       = rs.getString(7) == null ? "":rs.getString(7); 
				
				  System.out.println("SQL :::::hdrItemCode::::::: "+hdrItemCode);
				  if(exprStartDate == null)
					 exprStartDate = currDate;
			   }
				  
			   rs.close();
			   rs = null;
			   pstmt6.close();
			   pstmt6 = null; 

			   System.out.println("EXPR_START_DATE ::::::::::821::::::::::::: "+exprStartDate); 
			   
			   // The expiry is read as text for this line. With no EXPR_BILL row it stays "". A
			   // non-empty value must be in Timestamp.valueOf form, because insertQCOrder parses
			   // it that way.
			   sql1 = " SELECT EXP_DATE FROM EXPR_BILL WHERE EXPR_NO = ?   AND LINE_NO = ? "; 
			   pstmt5 = conn.prepareStatement(sql1);	
			   pstmt5.setString(1, exprNo);
			   pstmt5.setString(2, lineNo);
			   System.out.println("sql for EXP_DATE::::::825::::::"+sql1);
			   rs = pstmt5.executeQuery();
			   if(rs.next())
			   {
				  expDateSt = rs.getString(1) == null ? "" :rs.getString(1);
				  System.out.println("EXPIRY DATE:::::***:::::830:::::****:::::::"+expDateSt);
			   }
			   
			   pstmt5.close();
			   pstmt5 = null;	
			  						
			  try			   			
			  {				
				    // The QORDER_NO IS NULL condition limits work to rows without an order. Once
				    // UpdExprRcp has written the number, a repeat call finds no rows, flag stays 0
				    // and the VTTRFAIL message is returned.
				    String sql4 = "SELECT LINE_NO,OPERATION,QC_REQD,ITEM_CODE,LOT_NO,UNIT,QUANTITY,lOC_CODE,QTY_SAMPLE,SPEC_REF FROM EXPR_RCP  WHERE QC_REQD = 'Y' AND QORDER_NO IS NULL AND EXPR_NO = ? AND LINE_NO = ? ";
				    System.out.println("SQL3 :::in process::::846:::::: "+ sql4);
					PreparedStatement pstmt1 = conn.prepareStatement(sql4);
					pstmt1.setString(1, exprNo);
					pstmt1.setString(2, lineNo);
				    ResultSet rs1 = pstmt1.executeQuery();
				    

				   while(rs1.next())
			       {		
				      lineNo1    = rs1.getInt(1);
					  operation = rs1.getString(2) == null ? "" :rs1.getString(2);
					   
					  itemCode = rs1.getString(4);
					  lotNo = rs1.getString(5) == null ? "":rs1.getString(5);
					  uom = rs1.getString(6) == null ? "":rs1.getString(6);
                      orderQty = rs1.getDouble(7); 
					  locCode  = rs1.getString(8) == null ? "":rs1.getString(8);
					  orderQtySample = rs1.getDouble(9);						

					  if(itemCode == null)
						  itemCode = hdrItemCode;

					   String itmserie = "",remarks="";

						PreparedStatement pstmt4 = conn.prepareStatement("SELECT ITEM_SER FROM SITEITEM WHERE ITEM_CODE = ? AND SITE_CODE = ?");
						pstmt4.setString(1, itemCode);
						pstmt4.setString(2, siteCode);
						ResultSet rsser = pstmt4.executeQuery();
						
						if(rsser.next())
						{
							itmserie = rsser.getString(1);
							System.out.println("Item Sereis from SITEITEM::::::882:::::::: "+ itmserie);
						}
						else
						{
							pstmt4 = conn.prepareStatement(" SELECT ITEM_SER FROM ITEM WHERE ITEM_CODE = ? ");
							pstmt4.setString(1, itemCode);
							rsser = pstmt4.executeQuery();
							
							if(rsser.next())
							{
								itmserie = rsser.getString(1) == null ? "":rsser.getString(1);
							}
						}
						
						pstmt4.close();
						pstmt4 = null;
						
					 	remarks = "Experiment No, Line No: "+ exprNo + " ," + lineNo1;
						
					 try
					 {

					   System.out.println(" ******* SITE CODE ****901****** "+genericUtility.getColumnValue("site_code", headerDom));
					   
					   // mapHdr is created once and every key is rewritten for each recipe row. A
					   // failure inside this block is logged and rolled back, and processing
					   // continues with the keys put so far.
					   mapHdr.put("LAB_CODE", labCode);

					   mapHdr.put("STAGE", stage);
					   mapHdr.put("QC_TABLENO",qcTableNo);
					   mapHdr.put("LOGINCODE",loginCode);
					   mapHdr.put("SITE_CODE",siteCodeDom);	

					   mapHdr.put("ROUTE_CODE",routeCode);
					   // qcOrdNo is assigned only its initial "" in this method, so qorder_no is
					   // sent empty in the save XML.
					   mapHdr.put("QORDER_NO",qcOrdNo);					
                       System.out.println(" ******* S QORDER_NO ****901****** "+qcOrdNo);
					   mapHdr.put("QUANTITY",new Double(orderQty)); 
					   mapHdr.put("START_DATE",currDate.toString());
					   mapHdr.put("DUE_DATE",currDate.toString());
					   System.out.println(" expDate.toString");
					   mapHdr.put("EXPIRY_DATE",expDateSt);					  
					   mapHdr.put("REL_DATE",currDate.toString());					   
					   mapHdr.put("LOT_NO", lotNo);
					   mapHdr.put("CHG_DATE", currDate.toString()); 
					   mapHdr.put("CHG_TERM", termId);
                       mapHdr.put("LOC_CODE", locCode);

                        mapHdr.put("QTY_SAMPLE", new Double(orderQtySample));
						mapHdr.put("UNIT__SAMPLE", uom);

						mapHdr.put("LOC_CODE__APRV", locCode);
						mapHdr.put("LOC_CODE__REJ", locCode);
						mapHdr.put("LOT_NO__NEW", lotNo);
						mapHdr.put("BATCH_NO", batchNo);
						// SPEC_REF here is the header's REF_NO, not the recipe row's SPEC_REF
						// column.
						mapHdr.put("SPEC_REF", refNo);
						mapHdr.put("ITEM_CODE__NEW", itemCode);
					    mapHdr.put("EMP_CODE", loginEmpCode);
					    mapHdr.put("DEPT_CODE",deptCode);
						mapHdr.put("PROJ_CODE",projCode);
						mapHdr.put("MFG_DATE",exprStartDate);
						mapHdr.put("REMARKS",remarks);
						mapHdr.put("EXPR_NO",exprNo);
						mapHdr.put("DEPT_CODE",deptCode);
						// LINE_NO is parsed from the header's line_no text, so a non-numeric value
						// throws here. The catch below then leaves LINE_NO unset, and
						// insertQCOrder fails when it reads that key.
						mapHdr.put("LINE_NO",new Integer(lineNo));
						System.out.println(" ******* deptCode***9000122****** "+deptCode);
		
					}
					catch (Exception e)
					{
						System.out.println("Exception : ===> 934 "+e);
						e.printStackTrace();
						conn.rollback();
					}
                    //start chked for spec ref
					System.out.println(" ===== siteCodeDom ===> 940::::: "+siteCodeDom);
					// mapDet2 plays the part that mapSec plays in getData. CHG_DATE is stored as a
					// Timestamp, which insertQCOrder reads back through toString and
					// Timestamp.valueOf.
					mapDet2.put("SITE_CODE",siteCodeDom);
					mapDet2.put("ITEM_CODE", itemCode);
					mapDet2.put("SPEC_REF",refNo);
					mapDet2.put("ROUTE_CODE",routeCode);
					mapDet2.put("OPERATION",operation);
					mapDet2.put("CHG_USER", loginCode);
					mapDet2.put("CHG_STAT",chgStat);
					mapDet2.put("CHG_DATE",currDate);
					mapDet2.put("CHG_USER", loginCode);
					mapDet2.put("CHG_TERM",termId);
					
                    try
					{
						// This query binds the header REF_NO as the spec reference, where getData
						// binds the row's SPEC_REF. The numbering built here matches getData's
						// only when both pick the same spec source.
						String sql2 = "SELECT ITEM_CODE , SPEC_REF ,ROUTE_CODE , OPERATION FROM QCITEM_SPEC WHERE ITEM_CODE = ? AND SPEC_REF = ? AND OPERATION = ? "; 
						System.out.println("sql ::::955::::: "+sql2);				
						PreparedStatement pstmt2 = conn.prepareStatement(sql2);
						pstmt2.setString(1, itemCode);
						pstmt2.setString(2, refNo);
						pstmt2.setString(3, operation);
						ResultSet rs2 = pstmt2.executeQuery();
						
						if(rs2.next())
						{
							int seqNo = 1;	   
							String specItemCode = rs2.getString(1) == null ? "":rs2.getString(1);
							refNo = rs2.getString(2) == null ? "":rs2.getString(2);
							routeCode = rs2.getString(3) == null ? "":rs2.getString(3);
							String specOperation = rs2.getString(4) == null ? "":rs2.getString(4);
						
							String sqlDet = "SELECT SPEC_CODE , EXPECTED_RESULT FROM QCITEM_SPEC_DET WHERE ITEM_CODE = ? AND SPEC_REF = ? AND ROUTE_CODE = ? AND OPERATION = ?";
						
							System.out.println(" sql2 ::::970:::: "+sqlDet);
							PreparedStatement pstmtDet = conn.prepareStatement(sqlDet);
							pstmtDet.setString(1, specItemCode);
							pstmtDet.setString(2, refNo);
							pstmtDet.setString(3, routeCode);
							pstmtDet.setString(4, specOperation);
							rs = pstmtDet.executeQuery();
							
							while(rs.next())
							{
								flag = 1;
								String specCode = rs.getString(1) == null ? "":rs.getString(1);
								String specResult = rs.getString(2) == null ? "":rs.getString(2);
								mapSecond.put("ROUTE_CODE",routeCode);
								mapSecond.put("SPEC_CODE",specCode);
								mapSecond.put("EXPECTED_RESULT",specResult);
								mapSecond.put("SEQ_NO",new Integer(seqNo));								
								System.out.println("sql2 :::::::::seqNo:::985:::::: "+seqNo);
								mapDet2.put(new Integer(seqNo), new HashMap(mapSecond));
								System.out.println(" IN ==START==987 ==" + mapDet2.get(new Integer(seqNo)));
								
								seqNo = seqNo + 1;
								System.out.println("SEQ NO IS == 989=="+seqNo);
								lastSeqNo = seqNo - 1;	
								
							}
							
							pstmtDet.close();
							pstmtDet = null; 
						}
						
						else
						{
							// Unlike in getData, the entries built here carry no QC_TABLE_NO or
							// SPEC_DESCR. The save XML does not send those fields.
							int qcCnt = 0;
							int seqNo  = 1;
							sql = "SELECT COUNT(1) AS COUNT FROM QC_TABLES WHERE QC_TABLENO = ?";
			  			    pstmt2 = conn.prepareStatement(sql);
			  			    pstmt2.setString(1, qcTableNo);
						    rs2 = pstmt2.executeQuery();
						    System.out.println("sql ::::1003::::: "+sql);
						   if (rs2.next()) 
							{
							 qcCnt = rs2.getInt( 1 );
							}	
							
						   if(qcCnt>0)
							{																											
								sql = "SELECT SPEC_CODE , EXPECTED_RESULT FROM QC_TABLEDET WHERE QC_TABLENO = ?";
								PreparedStatement pstmtTbl = conn.prepareStatement(sql);
								pstmtTbl.setString(1, qcTableNo);
								rs = pstmtTbl.executeQuery();
								System.out.println("sql2 :::::1014:::::: "+sql);
								
								while(rs.next())
								{
									String specCode = rs.getString(1) == null ? "":rs.getString(1);
									String specResult = rs.getString(2) == null ? "":rs.getString(2);
									mapSecond.put("SPEC_CODE",specCode);
									mapSecond.put("EXPECTED_RESULT",specResult);
									mapSecond.put("SEQ_NO",new Integer(seqNo));
									mapDet2.put(new Integer(seqNo), new HashMap(mapSecond));
									System.out.println(" IN ==START==1025 ==>" + mapDet2.get(new Integer(seqNo)));

									seqNo = seqNo + 1;
									lastSeqNo = seqNo - 1;	
									 								
								}
				
								rs.close();
								rs = null;
								pstmtTbl.close();
								pstmtTbl = null; 	
							}
						 
						    String additionalQCTableNo = "";				
							additionalQCTableNo = genericUtility.getColumnValue("add_qctable_no", headerDom) == null ? "":genericUtility.getColumnValue("add_qctable_no", headerDom);

							if(  additionalQCTableNo.trim().length() > 0)
							{
								// The duplicate-skipping rule is the same as in getData: the
								// primary table and any repeated extra table are read once.
								ArrayList alAdditionalQCTable = new ArrayList();
								alAdditionalQCTable.add(qcTableNo.trim());

								StringTokenizer st = new StringTokenizer(  additionalQCTableNo,",");
							while (st.hasMoreTokens())
							{
								String currQcTableNo = st.nextToken();
								currQcTableNo = currQcTableNo.trim();
							System.out.println("currQcTableNo"+currQcTableNo);
							if( !alAdditionalQCTable.contains(currQcTableNo))
							 {			
							   alAdditionalQCTable.add(currQcTableNo);


							   sql = "SELECT COUNT(1) AS COUNT FROM QC_TABLES WHERE QC_TABLENO = ?";
							   pstmt2 = conn.prepareStatement(sql);
							   pstmt2.setString(1, currQcTableNo);
							   rs2 = pstmt2.executeQuery();
							   System.out.println("sql :::::385::::: "+sql);
							   if (rs2.next()) 
							    {
								 qcCnt = rs2.getInt( 1 );
							    }	
							   if(qcCnt>0)
							   {																											
								 sql = "SELECT SPEC_CODE , EXPECTED_RESULT FROM QC_TABLEDET WHERE QC_TABLENO = ?";
								 PreparedStatement pstmtTbl = conn.prepareStatement(sql);
								 pstmtTbl.setString(1, currQcTableNo);
								 rs = pstmtTbl.executeQuery();
								 while(rs.next())
								 {
									String specCode = rs.getString(1) == null ? "":rs.getString(1);
									String specResult = rs.getString(2) == null ? "":rs.getString(2);
									mapSecond.put("SPEC_CODE",specCode);
									mapSecond.put("EXPECTED_RESULT",specResult);
									mapSecond.put("SEQ_NO",new Integer(seqNo));
									mapDet2.put(new Integer(seqNo), new HashMap(mapSecond));
									System.out.println(" IN ==START==1025 ==>" + mapDet2.get(new Integer(seqNo)));

									seqNo = seqNo + 1;
									lastSeqNo = seqNo - 1;	 							
								}
								rs.close();
								rs = null;
								pstmtTbl.close();
								pstmtTbl = null; 	
							   }
							  }
							 }
							}
						}
						
						rs2.close();
						rs2 = null;	
						pstmt2.close();
						pstmt2 = null; 
						
						// The size counts the nine distinct named keys plus the numbered entries.
						// For a first row with three specs it is 12.
						sizeOfQcSpec = mapDet2.size();
						// Each recipe row is saved separately, and parsing the reply also sets
						// orderNoS. A reply whose Detail text is not "Success" is returned
						// unchanged, which skips the remaining rows and UpdExprRcp.
						String retString1 = insertQCOrder(mapHdr,mapDet2,seqNoList,conn);
						System.out.println("retString3444444444444444444444444444444"+retString1);
						String[] parseString = parse(retString1);
						if(!parseString[0].equals("Success")) 
						 {
							System.out.println("retString"+parseString[0]);
							return retString1;
						 }
						saved = true;
					
					  }
					  catch(SQLException e)
						{
							// Errors while gathering specs or saving are logged, rolled back and
							// rethrown as ITMException. This ends the method before UpdExprRcp
							// runs.
							System.out.println("Exception :===> 1041 "+e);
							e.printStackTrace();
							conn.rollback();
							throw new ITMException(e);
						}
						catch(Exception e)
						{
							System.out.println("Exception :===> 1047"+e);
							e.printStackTrace();
							conn.rollback();
							throw new ITMException(e);
						}
						// Marks that at least one line's order was saved.
						flag = 1;
				   	} //end of while
					
					if(flag !=0)
					{						
						 // This count covers every QC-required row of the experiment that has a
						 // SPEC_REF, not only line_no.
						 sqlNext = "SELECT COUNT(*) AS COUNT FROM EXPR_RCP WHERE EXPR_NO = ? AND QC_REQD = 'Y' "+"AND SPEC_REF IS NOT NULL ";
						System.out.println(" SQL COUNT:::::1061 :::::::: "+sqlNext);
						pstmt  = conn.prepareStatement(sqlNext);
						pstmt.setString(1, exprNo);
						ResultSet rsSpcRef = pstmt.executeQuery();
						if (rsSpcRef.next()) 
						{
							 specRefCnt = rsSpcRef.getInt( 1 );
							 System.out.println(" rcpCnt SQL COUNT ==1067==> "+specRefCnt);
						}							
						

					if(specRefCnt> 0 )
					{
						
						System.out.println(" IN rcpCnt >0 ::::1071 ::::: "+specRefCnt);
						itmDBAccess.getErrorString("", "TRMISVAL", "", "", conn);					
						
					}
					rsSpcRef.close();
					rsSpcRef = null;
					pstmt.close();
					pstmt = null;
					
				}	

			}
			catch(SQLException e)
			{
				// SQL failures from the row query or the item series lookups are only logged. The
				// result message is still chosen from flag, so a row saved before the failure
				// still counts as processed.
				System.out.println(" Exception :BEFORE if(flag)::: 1081 ===>  "+e);

			}
			catch(Exception e)
			{
				System.out.println(" Exception :BEFORE if(flag):::: 1085 ===>  "+e);
				e.printStackTrace();
				throw new ITMException(e);
			}
			
			// The connection is still open here, because the finally block that closes it runs
			// after this choice.
			if(flag != 0 )
				{
					
					errString = itmDBAccess.getErrorString("", "VTGENTR00", "", "", conn );
					System.out.println("  retString::::: 1091 ===> + " +errString);
					
				}
				else
				{
					errString = itmDBAccess.getErrorString("", "VTTRFAIL", "", "", conn);
					System.out.println("  retString:::: 1096 ===>  "+ errString);
				}

				
			}
			catch(Exception e)
			{
				System.out.println(" Exception :AFTER if(flag)::: 1102 ===>  "+e);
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
				}catch (SQLException e)
				{
				}
			}

			System.out.println("Return String ::::1121::::::::"+errString);
			// Runs on its own connection after the main one is closed, only when this call saved an
			// order. The early returns above skip it.
			if(saved)
				UpdExprRcp();
			// Ensures the caller never receives null, even if getErrorString returned null.
			if(errString == null)
			{
				errString = "";
			}

		return errString;
	}//END process METHOD
	

	/**
	 * Builds the save XML for object rnd_qcorder_ar: one Detail1 header from mapHdr, then one
	 * Detail2 per selected spec row. Sends it through saveXmlData and returns that reply.
	 * Any exception surfaces as ITMException.
	 */
	private String insertQCOrder(HashMap mapHdr,HashMap mapQcSpec,ArrayList seqNoList,Connection conn) throws  ITMException
	{
		StringBuffer resBuf = new StringBuffer();
		String exprNo = "";
		String labCode = "";
		String stage = "";
		String siteCode = "";
		String qcTableNo = "";
 		String projCode = ""; 
		String itemCode    = "";
		String routeCode   = "";
		String mfgDate     = "";
		String userId = "";
		String lineNo = "";
		String remarks   = "";
		String lotNo     = "";
		String uom = "";
		String qorderNo = "";
		String empCode = "";
		String batchNo = "";
		String specRef = "";
		String operation = "";
		String locCode = "";
		String chgTerm = "";
		String deptCode = "";
		String expDateTm = "";
		double quantity = 0.0;
		double quantitySample = 0.0;

		try
		{  

		  System.out.println(" ******* INSIDE insertQCOrder *********** ");

		  String applDateFormat = genericUtility.getApplDateFormat();
		  String dbDateFormat = genericUtility.getDBDateFormat(); 
		  SimpleDateFormat sdf2 = new SimpleDateFormat(dbDateFormat);
		  SimpleDateFormat sdf3 = new SimpleDateFormat(applDateFormat); 

		  // An empty expiry stays empty, and the order is saved without an expiry date.
		  if(mapHdr.get("EXPIRY_DATE").toString().trim().length() == 0)
			      expDateTm = "";
		  else
				  expDateTm = mapHdr.get("EXPIRY_DATE").toString();

		  System.out.println("expDateTm"+expDateTm);
          // The value is round-tripped through Timestamp.valueOf and the DB date pattern, then
          // formatted with the application pattern used in the save XML. An empty value skips
          // parsing entirely.
          String expDateSt = expDateTm.length() == 0 ? "" : sdf3.format(sdf2.parse(Timestamp.valueOf(expDateTm).toString()));

		  qcTableNo    = (String)mapHdr.get("QC_TABLENO");
		  
		  siteCode     = (String)mapHdr.get("SITE_CODE"); 
		  
		  userId       = (String)mapHdr.get("LOGINCODE");
		  
		  routeCode    = (String)mapHdr.get("ROUTE_CODE");
		  
		  qorderNo     = (String)mapHdr.get("QORDER_NO"); 
		  
		  // QUANTITY is stored as a Double and parsed back from its text, so a quantity of 10
		  // appears in the XML as 10.0.
		  quantity = Double.parseDouble(mapHdr.get("QUANTITY").toString());

		  // chgDateSt serves as the order's qorder_date, start_date, due_date, rel_date and
		  // chg_date. All of them come from the same midnight value.
		  String chgDateSt = sdf3.format(sdf2.parse(Timestamp.valueOf(mapHdr.get("CHG_DATE").toString()).toString()));
	   
		  lotNo        = (String)mapHdr.get("LOT_NO");

		  locCode      = (String)mapHdr.get("LOC_CODE");
		  
		  quantitySample  = Double.parseDouble(mapHdr.get("QTY_SAMPLE").toString());		  
		  
		  labCode  = (String)mapHdr.get("LAB_CODE");
		  
		  stage  = (String)mapHdr.get("STAGE");

		  uom =  (String)mapHdr.get("UNIT__SAMPLE");

		  batchNo =  (String)mapHdr.get("BATCH_NO");

		  specRef =  (String)mapHdr.get("SPEC_REF");	

		  itemCode =  (String)mapHdr.get("ITEM_CODE__NEW");	

		  empCode =  (String)mapHdr.get("EMP_CODE");

		  deptCode =  (String)mapHdr.get("DEPT_CODE");

		  projCode =  (String)mapHdr.get("PROJ_CODE");

		  remarks =  (String)mapHdr.get("REMARKS");

		  exprNo =  (String)mapHdr.get("EXPR_NO");

		  chgTerm=  (String)mapHdr.get("CHG_TERM");

		  lineNo =  (mapHdr.get("LINE_NO")).toString();

		  mfgDate  =  ((mapHdr.get("MFG_DATE")).toString());

		   System.out.println(" ****MFG DATE  ***1225 **** "+mfgDate);

		   // The manufacture date goes through the same round trip. A null MFG_DATE has already
		   // failed on the toString above.
		   String mfgDateSt = sdf3.format(sdf2.parse(Timestamp.valueOf(mfgDate).toString()));
		   
		  System.out.println("  <=*******== INSERTION OF  RECORD IN qc_order ==******==> ");
          
		  // The envelope fields are constants: object rnd_qcorder_ar, edit flag A, action SAVE,
		  // forced save true. Only the Detail1 and Detail2 contents vary between calls.
		  resBuf.append("<?xml version=\"1.0\" encoding='"+CommonConstants.ENCODING+"'?>");
		  resBuf.append("<DocumentRoot>");
		  resBuf.append("<description>").append("Datawindow Root").append("</description>");
		  resBuf.append("<group0>");
		  resBuf.append("<description>").append("Group0 description").append("</description>");
		  resBuf.append("<Header0>");
		  resBuf.append("<objName><![CDATA[").append("rnd_qcorder_ar").append("]]></objName>");
		  resBuf.append("<pageContext><![CDATA[").append("2").append("]]></pageContext>");
		  resBuf.append("<objContext><![CDATA[").append("1").append("]]></objContext>");
		  resBuf.append("<editFlag><![CDATA[").append("A").append("]]></editFlag>");
		  resBuf.append("<focusedColumn><![CDATA[").append("").append("]]></focusedColumn>");
		  resBuf.append("<action><![CDATA[").append("SAVE").append("]]></action>");
		  resBuf.append("<elementName><![CDATA[").append("").append("]]></elementName>");
		  resBuf.append("<keyValue><![CDATA[").append("1").append("]]></keyValue>");
		  resBuf.append("<taxKeyValue><![CDATA[").append("").append("]]></taxKeyValue>");
		  resBuf.append("<saveLevel><![CDATA[").append("1").append("]]></saveLevel>");
		  resBuf.append("<forcedSave><![CDATA[").append(true).append("]]></forcedSave>");
		  resBuf.append("<taxInFocus><![CDATA[").append(false).append("]]></taxInFocus>");
		  resBuf.append("<description>").append("Header0 members").append("</description>");
          resBuf.append("<Detail1 dbID=\"\" domID=\"1\" objName=\"rnd_qcorder_ar\" objContext=\"1\">");
		  resBuf.append("<attribute pkNames=\"\" status=\"N\" updateFlag=\"A\" selected=\"N\"/>");
		  resBuf.append("<qorder_no><![CDATA[").append(qorderNo).append("]]></qorder_no>");
		  resBuf.append("<qorder_type><![CDATA[").append("R").append("]]></qorder_type>");
		  resBuf.append("<qorder_date><![CDATA[").append(chgDateSt).append("]]></qorder_date>"); 

		  resBuf.append("<site_code><![CDATA[").append(siteCode).append("]]></site_code>");
		  resBuf.append("<lab_code><![CDATA[").append(labCode).append("]]></lab_code>");
		  resBuf.append("<stage><![CDATA[").append(stage).append("]]></stage>");
		  resBuf.append("<expiry_date><![CDATA[").append(expDateSt).append("]]></expiry_date>"); 

		  // qc_tableno and spec_ref are trimmed. Other values are appended as they are, and a null
		  // String is appended as the text "null".
		  resBuf.append("<qc_tableno><![CDATA[").append(qcTableNo.trim()).append("]]></qc_tableno>"); 
		  resBuf.append("<item_code><![CDATA[").append(itemCode).append("]]></item_code>");
		  resBuf.append("<route_code><![CDATA[").append(routeCode).append("]]></route_code>");
		  resBuf.append("<quantity><![CDATA[").append(quantity).append("]]></quantity>");  
		  resBuf.append("<qty_passed><![CDATA[").append("0").append("]]></qty_passed>"); 
		  resBuf.append("<qty_rejected><![CDATA[").append("0").append("]]></qty_rejected>");
          resBuf.append("<start_date><![CDATA[").append(chgDateSt).append("]]></start_date>");
		  resBuf.append("<due_date><![CDATA[").append(chgDateSt).append("]]></due_date>"); 
		  resBuf.append("<rel_date><![CDATA[").append(chgDateSt).append("]]></rel_date>"); 

		  resBuf.append("<lot_no><![CDATA[").append(lotNo).append("]]></lot_no>");
		  resBuf.append("<lot_sl><![CDATA[").append("1S").append("]]></lot_sl>");
		  resBuf.append("<chg_date><![CDATA[").append(chgDateSt).append("]]></chg_date>"); 
		  resBuf.append("<chg_user><![CDATA[").append(userId).append("]]></chg_user>");
		  resBuf.append("<chg_term><![CDATA[").append(chgTerm).append("]]></chg_term>");
		  resBuf.append("<loc_code><![CDATA[").append(locCode).append("]]></loc_code>");
		  resBuf.append("<qty_sample><![CDATA[").append(quantitySample).append("]]></qty_sample>");
		  resBuf.append("<status><![CDATA[").append("U").append("]]></status>");
		  resBuf.append("<unit><![CDATA[").append(uom).append("]]></unit>");
		  resBuf.append("<qc_create_type><![CDATA[").append("A").append("]]></qc_create_type>");
		  resBuf.append("<unit__sample><![CDATA[").append(uom).append("]]></unit__sample>");
		  resBuf.append("<unit__placebo><![CDATA[").append(uom).append("]]></unit__placebo>");
		  resBuf.append("<loc_code__aprv><![CDATA[").append(locCode).append("]]></loc_code__aprv>");
          resBuf.append("<loc_code__rej><![CDATA[").append(locCode).append("]]></loc_code__rej>");        
		  resBuf.append("<lot_no__new><![CDATA[").append(lotNo).append("]]></lot_no__new>");
		  resBuf.append("<batch_no><![CDATA[").append(batchNo).append("]]></batch_no>");
          resBuf.append("<spec_ref><![CDATA[").append(specRef.trim()).append("]]></spec_ref>");
		  resBuf.append("<item_code__new><![CDATA[").append(itemCode).append("]]></item_code__new>");
		  resBuf.append("<emp_code><![CDATA[").append(empCode).append("]]></emp_code>");
		  resBuf.append("<dept_code><![CDATA[").append(deptCode).append("]]></dept_code>");
        resBuf.append("<proj_code><![CDATA[").append(projCode).append("]]></proj_code>");  
		  resBuf.append("<mfg_date><![CDATA[").append(mfgDateSt).append("]]></mfg_date>"); 
		  resBuf.append("<remarks><![CDATA[").append(remarks).append("]]></remarks>");
		  resBuf.append("<expr_no><![CDATA[").append(exprNo).append("]]></expr_no>"); 
		  resBuf.append("<line_no><![CDATA[").append(lineNo).append("]]></line_no>");
		  resBuf.append("</Detail1>");

		  System.out.println("  <=*******==  RECORD  INSERTED IN qc_order ==***1292***==> ");
  		  System.out.println(" ******* INSIDE insertQCOrderSpec *****1294****** ");

		 
		  String siteCodeDom         = (String)mapQcSpec.get("SITE_CODE");
		  String qorderNoDom         = (String)mapQcSpec.get("QORDER_NO");
		  String itemCodeDom    = (String)mapQcSpec.get("ITEM_CODE");
		  String specRefDom         = (String)mapQcSpec.get("SPEC_REF");
		  String chgStatDom  = (String)mapQcSpec.get("CHG_STAT");
		  String chgUserDom  = (String)mapQcSpec.get("CHG_USER");
          String soperationDom       = (String)mapQcSpec.get("OPERATION");
		  int operationSpe = 0;
		  // An empty OPERATION becomes 0. A non-numeric one throws NumberFormatException, which
		  // the catch below turns into ITMException.
		  if(soperationDom.length() > 0)
			  operationSpe          = Integer.parseInt(soperationDom);
		  String chgTermDom  = (String)mapQcSpec.get("CHG_TERM");

		  String chgDateDom = sdf3.format(sdf2.parse(Timestamp.valueOf(mapQcSpec.get("CHG_DATE").toString()).toString()));

		  System.out.println("  <======= INSERTION OF  RECORD IN qc_ord_spec ===1317==> ");

		  int qcSpecSeqNo = 0;
		  // For each sequence 1..lastSeqNo, every selected seq_no is compared. A seq_no listed
		  // twice on the screen emits the same spec twice.
		  for(int m = 1;m<= lastSeqNo;m++)
	    {
			// Output follows the stored numbering, not the order of selection. With entries 1..5
			// and selections "5","2", entry 2 is written first as seq_no 1 and entry 5 second as
			// seq_no 2. Matching compares text, so a selection such as "02" matches nothing.
			Iterator itertr = seqNoList.iterator();
			while (itertr.hasNext())
				{       
				        String routeCodeSpe = "";
						String specCodeSpe = "";
						String specResultSpe = "";
						String qcSpecSeqSelCol = (String)itertr.next();
					    System.out.println(" <======= INSIDE FOR LOOP ...IN qc_ord_spec ===1325======> ");
						// If any key between 1 and lastSeqNo has no entry, mapSecond is null and
						// the next line throws. The catch then turns the failure into
						// ITMException.
						HashMap mapSecond = (HashMap)mapQcSpec.get(new Integer(m));
						if(mapSecond.get("ROUTE_CODE") == null)
						{	
							routeCodeSpe = "";
						}
						else			
						{
							routeCodeSpe = (String) mapSecond.get("ROUTE_CODE");						
						}						 

					    System.out.println("routeCodeSpe  ===1327=====>  " + routeCodeSpe);

						System.out.println("soperationSpe  ===1330=====>  " + operation);

						specCodeSpe = (String) mapSecond.get("SPEC_CODE");
						specResultSpe = (String) mapSecond.get("EXPECTED_RESULT");

					    int seqNoNew = 0;						
							seqNoNew   = ((Integer)mapSecond.get("SEQ_NO")).intValue();
				   // only the rows selected on the screen are sent, renumbered from 1
				   if(Integer.toString(seqNoNew).equals(qcSpecSeqSelCol) )	
				    {
					 qcSpecSeqNo = qcSpecSeqNo+1;
					 System.out.println("qcSpecSeqNo" + qcSpecSeqNo);
		     	 	 resBuf.append("<Detail2 dbID=\"\" domID=\"1\" objName=\"rnd_qcorder_ar\" objContext=\"2\">");
		             resBuf.append("<attribute pkNames=\"\" status=\"N\" updateFlag=\"A\" selected=\"N\"/>");
					 System.out.println(" ***INSERT FROM QcSpecSecondChild ***1347******* ");	

					 resBuf.append("<operation><![CDATA[").append(operationSpe).append("]]></operation>"); 		
					 resBuf.append("<seq_no><![CDATA[").append(qcSpecSeqNo).append("]]></seq_no>");
					 resBuf.append("<spec_code><![CDATA[").append(specCodeSpe).append("]]></spec_code>");
					 resBuf.append("<expected_result><![CDATA[").append(specResultSpe).append("]]></expected_result>");
					 resBuf.append("<route_code><![CDATA[").append(routeCodeSpe).append("]]></route_code>");

					 System.out.println(" ***INSERT FROM qcSpecMap ***1353******* ");	

					 //Appending qcSped Tag					 
					 resBuf.append("<site_code><![CDATA[").append(siteCodeDom).append("]]></site_code>");		
					 resBuf.append("<qorder_no><![CDATA[").append(qorderNoDom).append("]]></qorder_no>");
					 resBuf.append("<item_code><![CDATA[").append(itemCodeDom).append("]]></item_code>");
					 resBuf.append("<chg_stat><![CDATA[").append(chgStatDom).append("]]></chg_stat>");
					 resBuf.append("<chg_date><![CDATA[").append(chgDateDom).append("]]></chg_date>"); 
					 resBuf.append("<chg_user><![CDATA[").append(chgUserDom).append("]]></chg_user>");
					 resBuf.append("<chg_term><![CDATA[").append(chgTermDom).append("]]></chg_term>");

					 resBuf.append("</Detail2>");	
					 
					 System.out.println(" ***ROW INSERTED IN qcOrdSpec ***1362******* ");	
				    }				
				 }//End While LOOP
            }//End FOR LOOP ..

			resBuf.append("</Header0>");
		  
		    resBuf.append("</group0>");
		    resBuf.append("</DocumentRoot>");
		     
		     System.out.println(" <======== RECORDS INSERTED IN  qc_ord_spec  ===1369===> ");	

		    //Convert StringBuffer Into String..
		     String convertXmlString = resBuf.toString();
			 System.out.println(" **** retString(XML) convertXmlString ****1371*** "+convertXmlString);

			 // The login code is passed as the tran id. The site argument is the instance field
			 // siteCode, while the site_code from mapHdr travels inside the XML body.
			 retString = saveXmlData(convertXmlString, userId, this.siteCode);

		}//FIRST TRY 
		catch (SQLException e)

		{
			System.out.println("Exception :insertQCOrder() :::: 1376 ::::"+e);
			e.printStackTrace();
			throw new ITMException(e);
        }
				 
		catch (Exception e) 
		{
			System.out.println("Exception :insertQCOrder() :::: 1382 :::: "+e);
			e.printStackTrace();
			throw new ITMException(e);
		}

		System.out.println("retString(GenereatingXML) ::" +retString);
		return retString;
	}//End


	/**
	 * Looks up the MasterStatefulEJB local bean and submits the XML, with tranId as both entries
	 * of the id array. Returns the bean's raw reply; any exception surfaces as ITMException.
	 */
	private String saveXmlData(String convertXmlString,String tranId,String siteCode)throws ITMException 
	{
		MasterStatefulLocal masterStateful = null;
		String retVal = null;
		InitialContext ctx = null;
		ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
		String tran_id[] = new String[2];
		try
		{
		   AppConnectParm appCon = new AppConnectParm();
           // The lookup context is built from AppConnectParm properties. The result is cast to
           // MasterStatefulLocal, so a bean of another type fails with ClassCastException, which
           // is wrapped below.
           ctx  = new InitialContext(appCon.getProperty());
		   Object obj = ctx.lookup("ibase/MasterStatefulEJB/local");
		   masterStateful = (MasterStatefulLocal) obj;		  
           tran_id[0] = tranId;
		   tran_id[1] = tranId;
		   retVal = masterStateful.processRequest(tran_id,siteCode,true,convertXmlString);
           System.out.println(" Return String in Process::::: 1483::: "+retVal);
           
			// The reply is parsed here only to choose a log branch, and the caller receives retVal
			// unchanged. This parse also sets orderNoS, as does the caller's own parse of the same
			// reply.
			tran_id = parse(retVal);
			System.out.println("RetString is after parsing ::: 1404:::: "+retVal);
							

			if(tran_id[0].equals("Success"))
			{	
				tran_id[0] = "CONFIRMED";
				System.out.println("Return String after asigned :::: 1408 :::"+retVal);
				
			}
			else
			{	
				
					System.out.println("Error Process...");
			}
		
		}//END OF TRY
		catch(ITMException itmEx)
		{
			System.out.println("ITMException :saveXmlData :: 1417 ::==>");			
            throw itmEx;
		}
		catch(Exception e)
		{
			System.out.println("Exception :saveXmlData:: 1503: :==>");			
			throw new ITMException(e);
		}
		System.out.println("Return String in  Process :: 1507 : "+retVal);			

		return retVal;
	}//End 

		/**
		 * Returns a two-element array: the reply text and the TranID text. The TranID text is also
		 * stored in orderNoS for UpdExprRcp. If the reply has two Detail elements, the second
		 * one's text wins. A parse failure, including an empty TranID or Detail element, is logged
		 * and leaves both entries null.
		 */
		public String[] parse(String docXml)
		{
			System.out.println("retString In Parse ::: 1430::: "+docXml);
			String tran_id[] = new String[2];
			
			try {				
				
				System.out.println(" retString In Parse BEFORE createDom ::: 1437 ::: ");
				Document doc = createDom(docXml);
				System.out.println("retString In Parse AFTER createDom ::: 1439 ::: ");
				NodeList detailList = null;
				String TranNodeString ="";
				Node TranHeaderNode = null;
				
				detailList = doc.getElementsByTagName("Detail");
                TranHeaderNode = (doc.getElementsByTagName("TranID"))
                      .item(0);

               // Without a TranID element the id stays "", and orderNoS becomes "" too.
               if (TranHeaderNode != null)
                  {
                   TranNodeString = TranHeaderNode.getFirstChild().getNodeValue();
                  }
				System.out.println("child node  tranId  tag is :::: 1449::: "+TranNodeString	);			
				int lenDetailList = detailList.getLength();
				System.out.println(lenDetailList);
				
				for(int i = 0; i < lenDetailList; i++) 
				{
					Node childDetailNode = detailList.item(i).getFirstChild();
					docXml = childDetailNode.getNodeValue();
					System.out.println("child node is  detail tag is   and retString::::1456:::  "+docXml);
					
				}
				// without a Detail element the input text itself is returned
				tran_id[0] = docXml;
				tran_id[1] = TranNodeString;
			    orderNoS = TranNodeString;	
			}//END OF FIRST TRY
			catch(Exception e)
			{
				System.out.println("Exception occures in xmlDocument :::: 1469::"+e);				
			}//End of Catch
			return 	tran_id;		
		}//End Parse
						
		/**
		 * Writes the TranID of the order this call saved into QORDER_NO for the line recorded in
		 * exprNoS and lineNoS, and commits. Errors are only logged.
		 */
		private void UpdExprRcp()
		{	
			try
			{
				Connection conn;
				PreparedStatement pstmtRcp = null;
				String sqlRcp    = "";
				int updcnt       = 0;
					
				// This uses a fresh connection with its own commit, so the order number is stored
				// after process has already closed its connection.
				conn = new ConnDriver().getConnectDB("DriverITM");
						
				sqlRcp = "UPDATE EXPR_RCP SET QORDER_NO = ? WHERE EXPR_NO = ? AND LINE_NO = ? ";				
				System.out.println("SQL :::::1490:::::::: "+sqlRcp);
				pstmtRcp = conn.prepareStatement(sqlRcp);
				pstmtRcp.setString(1, orderNoS);
				pstmtRcp.setString(2, exprNoS);
				pstmtRcp.setString(3, lineNoS);
				// Every row matching the experiment and line receives the number. updcnt reports
				// how many rows were matched.
				updcnt = pstmtRcp.executeUpdate();
				System.out.println("No of EXPR_RCP records updated ::::1493::::> "+updcnt);
				conn.commit();
				pstmtRcp.close();
				conn.close();
				conn = null;			
			}
			catch (SQLException e)
			{
				System.out.println("Exception occures in UpdExprRcp :::: 1555 ::"+e);				
			}
			catch (Exception e)
			{
				System.out.println("Exception occures in UpdExprRcp :::: 1559 ::"+e);							
			}
		}

		/**
		 * Parses the text into a DOM with DOCTYPE declarations disallowed and entity references
		 * left unexpanded. The bytes come from getBytes() in the platform default charset. Any
		 * failure is logged and null is returned, which makes the caller in parse throw and fall
		 * into its own catch.
		 */
		private static Document createDom(String docXml) {
		Document doc = null;
		try {
		    System.out.println(" IN createDom :: BEFORE  ::: 1567 ::: ");
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(  new ByteArrayInputStream(docXml.getBytes()));
			
		} catch (Exception e) {
			System.out.println(" Exception occures in xmlDocument :::: 1575 :::: "+ e);
		
		}
		return doc;
    } // end of createDom(String) method

	/**
	 * Returns the first column "count" of the given COUNT query. Parameter 1 is bound to fldName
	 * and parameter 2 to modName, so with the GENCODES queries here fldName fills FLD_NAME and
	 * modName fills MOD_NAME. An empty fldValue selects the two-parameter form; any other
	 * value is bound as parameter 3, so sql must have that many placeholders. Returns 0 when no
	 * row comes back.
	 */
	private int checkValueInGencodes(String modName,String fldName,String fldValue,String sql,Connection conn) throws ITMException
	{
		    PreparedStatement pstmt = null ;
			ResultSet rs = null;
			
			int count = 0;	

			System.out.println("exprSubType"+fldValue);

			try
			{	
				System.out.println(sql);		
				pstmt = conn.prepareStatement(sql);
				
				if(fldValue.equals(""))
				{  
					pstmt.setString(1,fldName);
					pstmt.setString(2,modName);
				}
				else
				{
					pstmt.setString(1,fldName);
					pstmt.setString(2,modName);
					pstmt.setString(3,fldValue);					
				}
				
				rs = pstmt.executeQuery();
				if (rs.next()) 
				{
					// The value is read by column label. Every query passed in aliases its count
					// as COUNT, and JDBC matches labels without regard to case.
					count = rs.getInt("count");
				}
				
				if(pstmt!=null)
				{
					pstmt.close();
					pstmt = null;
				}
				if(rs !=  null)
				{
					rs.close();
					rs = null;
				}
				
			}
			catch(SQLException e)
			{
				System.out.println( "Exception ::" +sql+ e.getMessage()+":" );
				e.printStackTrace();
				throw new ITMException(e);
			}
			catch(Exception e)
			{
				System.out.println( "Exception ::" + e.getMessage()+":" );
				e.printStackTrace();
				throw new ITMException(e);
			}
			return count;
	}//End
			
	/**
	 * Returns descrCol from the first row whose masterKeyCols equals keyValue. It returns "" when
	 * there is no row, when the value is NULL, or when the query fails. The table and column names
	 * are concatenated into the SQL text and only keyValue is bound, so the names must be fixed
	 * identifiers, as in the QLTY_SPECS, SPEC_CODE and SPEC_DESCR calls here.
	 */
	private String getValueFromRefTable(String masterTable,String masterKeyCols,String keyValue,String descrCol,Connection conn)
	{
        PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String descr = "";		

		try
		{
		  // A null key is bound as "" rather than null, so the query still runs and usually finds
		  // no row.
		  if(keyValue == null)
                      keyValue = "";
		  String sql = " SELECT "+ descrCol +" FROM "+ masterTable +" WHERE "+ masterKeyCols +" = ? ";
		  stmt = conn.prepareStatement(sql);
		  stmt.setString(1, keyValue);
		  System.out.println(" ***** getValueFromRefTable ******* DESCR QUERY IS  "+sql);
		  rs = stmt.executeQuery();
		  if(rs.next())
		  {
			 descr = rs.getString(1);
		         System.out.println(" ***** VALUE IN  "+masterTable+"  IS **"+descr);
		  }
		  rs.close();
		  rs = null;
		  stmt.close();
		  stmt = null;
		}
		catch(Exception e)
		{
		  System.out.println(" <==== Inside getValueFromRefTable Exception =====> "+e.getMessage());
		}//END OF CATCH
		if(descr == null)
			descr = "";
		return descr;
	}//End
	
}//End
