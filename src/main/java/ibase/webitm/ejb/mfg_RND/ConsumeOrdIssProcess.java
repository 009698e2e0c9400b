/*
 * Turns a screen's header and detail XML into an R&D consumption order and a matching issue, after
 * first reporting stock availability for each line. getData reads numbered item fields from the
 * header's Detail1 node, checks the stock option and free stock for each line, and returns
 * tab-separated rows. process opens an XML log and builds order header values from the DOMs,
 * disparm settings and reference tables. It then generates and confirms a consume_order and, from
 * the same values, a consume_issue; the helpers answer "STATUS@payload" strings or error XML. A
 * failure after the order exists leads to cancelling it through cancelTransaction, after issue
 * allocations are released with cancelConsIss when the issue confirmation failed. The log writers,
 * validator, empCode and result fields are shared by these steps, so createCloseFile("create") has
 * to run before any writeLog, and process sets validator before the helpers call getErrorString on
 * it.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ITMDBAccessLocal;
import ibase.webitm.ejb.ProcessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.ejb.dis.DistStkUpd;
import ibase.webitm.ejb.dis.adv.ConsumeOrderCncLocal;
import ibase.webitm.ejb.sys_UTL.CommonFunctions;
import ibase.webitm.ejb.sys_UTL.CreateXmlObject;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.ejb.Stateless;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The bean keeps per-call working state in its fields: process(String, ...) opens and closes the
 * log writers around each run, process(Document, ...) sets empCode and validator, and the helpers
 * hand message text to one another through result.
 */
@Stateless
public class ConsumeOrdIssProcess extends ProcessEJB implements ConsumeOrdIssProcessLocal, ConsumeOrdIssProcessRemote {

	GenericUtility genericUtility = GenericUtility.getInstance();
	CommonFunctions commonFunctions = new CommonFunctions();
	/**
	 * Created in process(Document, ...); createConsumeOrder and cancelTransaction call
	 * getErrorString on it, so they rely on process having assigned it first.
	 */
	ValidatorEJB validator = null;
	/**
	 * Writer behind every writeLog call; it is null until createCloseFile("create") runs, and
	 * writeLog then fails with an ITMException.
	 */
	BufferedWriter bw = null;
	FileWriter fw = null;
	FileWriter outputWriter = null;
	/**
	 * Wraps bw so that printStackTrace(pw) in the catch blocks lands in the same log file, between
	 * the TRACE tags written by writeLog; the next writeLog flush pushes it out.
	 */
	PrintWriter pw = null;
	/**
	 * Latest human-readable outcome text: createConsumeOrder stores stock shortage messages here
	 * and process overwrites it before building the final message or the cancel remarks.
	 */
	String result = "";
	/**
	 * Login employee code taken from xtraParams in process; it is written as chg_user on the order
	 * and issue rows and forms part of the writeOutputFile name.
	 */
	String empCode = "";
	String objName = "consume_order_iss_prcs";

	@Override
	public String getData(String headerStr, String detailStr, String dbName,String xtraParams) throws RemoteException,ITMException {
		Document headerDom = null;
		Document detailDom = null;
		String returnStr = "";

		try {
			headerDom = genericUtility.parseString(headerStr);
			detailDom = genericUtility.parseString(detailStr);

			returnStr = getData(headerDom, detailDom, dbName,xtraParams);
		}

		catch (Exception e) {
			System.out.println("Exception Catched in getData - I --> "
					+ e.getMessage());
			e.printStackTrace();
		}

		return returnStr;
	}

	@Override
	public String getData(Document headerDom, Document detailDom, String dbName,
			String xtraParams) throws RemoteException, ITMException {
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		ITMDBAccessLocal itmDBAccess = null;

		String childNodeName = null;
		String columnValue = null;

		String siteCodeReq = "";
		String reqBy = "";
		String projCode = "";
		String reasCode = "";
		String acctCode = "";
		String cctrCode = "";
		String available = "";
		String itemSer = "";
		String itemCode	= "";
		String itemDescr = "";
		String unit	= "";
		String locCode	= "";
		String lotNo	= "";
		String lotSl	= "";
		String reqQty	= "";
		// Key of the line currently being collected; it is replaced whenever an item_code__ field
		// is met.
		String rowNo = "1";
		String viewStatus = "";
		
		double avlstk = 0;
		double requiredqty = 0;
		
		// Created when an item_code__ field is read; the following fields of that line are added
		// to it, so the header must list item_code__N before the other fields of line N.
		HashMap viewDataLineMap = null;
		// Maps a one-character row number ("1", "2", …) to the field map of that line.
		HashMap viewDataMap = new HashMap();
		StringBuffer valueXmlStr = new StringBuffer();

		String sql = "";

		try {
			
			// Whatever happens below, the finally block closes this connection together with the
			// last statement and result set.
			connection = new ConnDriver().getConnectDB("DriverValidator");
			
			// The login site selects the stock option in checkStkOpt, while the stock quantity
			// query uses site_code__reqd from the header, so the two sites may differ.
			String loginSiteCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginSiteCode");

			AppConnectParm appConnect = new AppConnectParm();

			Context ctx = new InitialContext(appConnect.getProperty());

			// A failed JNDI lookup throws here and lands in the catch below, so no rows at all are
			// returned.
			itmDBAccess = (ITMDBAccessLocal) ctx.lookup("ibase/ITMDBAccessEJB/local");

			// Only the first Detail1 element is read; if there is none, item(0) is null, the next
			// call throws and an empty string is returned.
			Node detail1Node = headerDom.getElementsByTagName("Detail1").item(0);
			NodeList childNodeList = detail1Node.getChildNodes();

			int childNodeListLength = childNodeList.getLength();

			for (int ctr = 0; ctr < childNodeListLength; ctr++) {
				childNodeName = childNodeList.item(ctr).getNodeName();
				// Whitespace text nodes and the attribute element carry no column data.
				if (childNodeName.equals("#text") || childNodeName.equals("attribute")) {
					continue;
				}
				// The value is looked up by name in the whole header document; a missing value
				// becomes an empty string so the length checks below never meet null.
				columnValue = genericUtility.getColumnValue(childNodeName, headerDom);
				if (columnValue == null) {
					columnValue = "";
				}

				System.out.println("childNodeName [" + childNodeName + "] : columnValue ["+ columnValue + "]");
				if (childNodeName.equals("site_code__reqd")) {
					siteCodeReq = columnValue;
				} else if (childNodeName.equals("emp_code__iss")) {
					reqBy = columnValue;
				} else if (childNodeName.equals("proj_code")) {
					projCode = columnValue;
				} else if (childNodeName.equals("reas_code")) {
					reasCode = columnValue;
				} else if (childNodeName.equals("acct_code")) {
					acctCode = columnValue;
				} else if (childNodeName.equals("cctr_code")) {
					cctrCode = columnValue;
				} else if (childNodeName.equals("available")) {
					available = columnValue;
				} else if (childNodeName.equals("item_ser")) {
					itemSer = columnValue;
				} else if(childNodeName.indexOf("item_code__") >= 0) {
					rowNo = childNodeName.substring(childNodeName.length()-1);
					viewDataLineMap = new HashMap();
					viewDataLineMap.put(childNodeName, columnValue);
				} else if(childNodeName.indexOf("item_descr__") >= 0) {
					viewDataLineMap.put(childNodeName, columnValue);
				} else if(childNodeName.indexOf("unit__") >= 0) {
					viewDataLineMap.put(childNodeName, columnValue);
				} else if(childNodeName.indexOf("loc_code__") >= 0) {
					viewDataLineMap.put(childNodeName, columnValue);
				} else if(childNodeName.indexOf("lot_no__") >= 0) {
					viewDataLineMap.put(childNodeName, columnValue);
				} else if(childNodeName.indexOf("lot_sl__") >= 0) {
					viewDataLineMap.put(childNodeName, columnValue);
				} else if(childNodeName.indexOf("req_qty__") >= 0) {
					// req_qty__ closes a line: the line map is stored only here, so a line whose
					// group has no req_qty__ field is never collected.
					viewDataLineMap.put(childNodeName, columnValue);
					viewDataMap.put(rowNo, viewDataLineMap);
				}
			}
			
			System.out.println("viewDataMap --> "+viewDataMap);
			int viewDataMapSize = viewDataMap.size();
			
			System.out.println(" viewDataMap.size() --> "+viewDataMapSize);
			
			// Keys are visited as 1 to size; with lines "1" and "3" collected the size is 2, so
			// "2" is skipped as missing and "3" is never reached, which means lines must be
			// numbered from 1 without gaps.
			for(int ctr = 1; ctr <= viewDataMapSize; ctr++){
				viewDataLineMap = (HashMap) viewDataMap.get(Integer.toString(ctr));
				System.out.println("viewDataLineMap --> "+viewDataLineMap);
				if(viewDataLineMap == null){
					continue;
				}
				
				// Each field is fetched by its name plus the current row number, and a missing
				// field reads as an empty string.
				itemCode = viewDataLineMap.get("item_code__"+ctr) == null ? "" : (String) viewDataLineMap.get("item_code__"+ctr);
				itemDescr = viewDataLineMap.get("item_descr__"+ctr) == null ? "" : (String) viewDataLineMap.get("item_descr__"+ctr);
				unit = viewDataLineMap.get("unit__"+ctr) == null ? "" : (String) viewDataLineMap.get("unit__"+ctr);
				locCode = viewDataLineMap.get("loc_code__"+ctr) == null ? "" : (String) viewDataLineMap.get("loc_code__"+ctr);
				lotNo = viewDataLineMap.get("lot_no__"+ctr) == null ? "" : (String) viewDataLineMap.get("lot_no__"+ctr);
				lotSl = viewDataLineMap.get("lot_sl__"+ctr) == null ? "" : (String) viewDataLineMap.get("lot_sl__"+ctr);
				reqQty = viewDataLineMap.get("req_qty__"+ctr) == null ? "" : (String) viewDataLineMap.get("req_qty__"+ctr);
				
				// A line whose fields are all empty yields no output row.
				if(itemCode.length() == 0 && itemDescr.length() == 0 && unit.length() == 0 && locCode.length() == 0 && lotNo.length() == 0 && lotSl.length() == 0 && reqQty.length() == 0){
					continue;
				}
				
				String stkOpt = null;
				// Null when neither the site-item nor the item master has a row; see checkStkOpt
				// for the fallback order.
				stkOpt = checkStkOpt(itemCode,loginSiteCode, connection);
				System.out.println("stkOpt :::- [" + stkOpt + "]");
				
				// The literal "null" is treated like a missing option, and such lines get an empty
				// status.
				if((stkOpt != null && !stkOpt.equals("null") )) {
					// Option "0" means the item keeps no stock, so no quantity check is made.
					if (stkOpt.equalsIgnoreCase("0")) {
						
						System.out.println("Not To Update Stock>>>>>>>>>>>>>>>>>>>>>>>>");
						
						viewStatus = "No need to maintain Stock for this Item.";
						
					} else {
						//to check whether stock is there or not
						
						if(lotNo == null || lotNo.trim().length() == 0){
							// Blank lot fields are replaced by fixed runs of spaces, fifteen for
							// lot_no and five for lot_sl; the padded values are both bound into
							// the query and written into the returned row.
							lotNo = "               ";
						}
						if(lotSl == null || lotSl.trim().length() == 0){
							lotSl = "     ";
						}
						
								
						System.out.println("available -"+available);		
						// "Y" sums stock whose inventory status is usable and available; any other
						// value, including empty, sums stock whose status has both flags set to N.
						if (available.equals("Y")) {
							// Sums free quantity (quantity minus allocated) over the rows matching
							// site, item, location and lot; nvl turns an empty sum into 0, so one
							// row always comes back.
							sql = "select nvl(sum(stock.quantity - stock.alloc_qty),0) "
								+"from stock stock, invstat invstat, location location "
								+"where stock.loc_code = location.loc_code "
								+"and stock.inv_stat = invstat.inv_stat "
								+"and invstat.usable = 'Y' " 
								+"and invstat.available = 'Y' "
								+"and invstat.stat_type not in ('S') " 
								+"and (stock.quantity - nvl(stock.alloc_qty,0)) > 0 "
								+"and stock.site_code = ? "
								+"and stock.item_code = ? "
								+ "and stock.loc_code = ? "
								+ "and stock.lot_no = ? "
								+ "and stock.lot_sl = ?";
						} else {
							sql = "select nvl(sum(stock.quantity - stock.alloc_qty),0) "
								+"from stock stock, invstat invstat, location location "
								+"where stock.loc_code = location.loc_code "
								+"and stock.inv_stat = invstat.inv_stat "
								+"and invstat.usable = 'N' " 
								+"and invstat.available = 'N' "
								+"and invstat.stat_type not in ('S') " 
								+"and (stock.quantity - nvl(stock.alloc_qty,0)) > 0 "
								+"and stock.site_code = ? "
								+"and stock.item_code = ? "
								+ "and stock.loc_code = ? "
								+ "and stock.lot_no = ? "
								+ "and stock.lot_sl = ?";
						}
						System.out.println("SQL [stockcheck] --> "+sql);
						// The statement is prepared again for each line; only the last one is
						// closed in the finally block.
						pstmt = connection.prepareStatement(sql);
						pstmt.setString(1, siteCodeReq);
						pstmt.setString(2, itemCode);
						pstmt.setString(3, locCode);
						pstmt.setString(4, lotNo);
						pstmt.setString(5, lotSl);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							avlstk = rs.getDouble(1);
							System.out.println("available stock is :" + avlstk);
							// An empty quantity counts as 0.0, so it always passes; a non-numeric
							// quantity throws, ending the loop with the rows built so far.
							reqQty = (reqQty.equals("") ? "0.0" : reqQty);
							requiredqty = Double.parseDouble(reqQty);
							System.out.println("Required quantity is :"+ requiredqty );
						
							// Example: 8 free against 10 required gives "Stock is not Available";
							// 10 against 10 counts as available.
							if (avlstk < requiredqty) {
								System.out.println("Insufficient Stock");
								viewStatus = "Stock is not Available";
							} else {
								System.out.println("Stock is available");
								viewStatus = "Stock is available";
							}// end of else
						} else {
							System.out.println("Insufficient Stock");
							viewStatus = "Stock is not Available";
						}
					}
				} else {
					viewStatus = "";
				}

				// Each row has sixteen tab-terminated columns in this fixed order, ending with a
				// tab and a newline; the caller splits on these positions, so the order must not
				// change.
				valueXmlStr.append(itemCode).append("\t");
				valueXmlStr.append(itemDescr).append("\t"); 
				valueXmlStr.append(unit).append("\t");
				valueXmlStr.append(itemSer).append("\t");
				valueXmlStr.append(locCode).append("\t"); 					
				valueXmlStr.append(lotNo).append("\t"); 
				valueXmlStr.append(lotSl).append("\t");
				valueXmlStr.append(reqQty).append("\t");
				valueXmlStr.append(viewStatus).append("\t");
				valueXmlStr.append(siteCodeReq).append("\t");
				valueXmlStr.append(reqBy).append("\t");
				valueXmlStr.append(acctCode).append("\t");
				valueXmlStr.append(cctrCode).append("\t");
				valueXmlStr.append(projCode).append("\t");
				valueXmlStr.append(reasCode).append("\t");
				valueXmlStr.append(available).append("\t");
				valueXmlStr.append("\n");

			}

		} catch (Exception e) {
			// Exceptions are only printed; the rows appended before the failure are still
			// returned.
			System.out.println("Exception Catched in getData - II --> " + e.getMessage());
			e.printStackTrace();
		} finally {
			commonFunctions.closeConnectionObjects(null, pstmt, rs, connection);
			System.out.println("finally Connection Closed.......");
		}
		
		System.out.println("valueXmlString --> "+valueXmlStr);
		
		return valueXmlStr.toString();

	}
	
	@Override
	public String process() throws RemoteException,ITMException {

		return "";
	}

	@Override
	public String process(String headerStr, String detailStr, String dbName,String xtraParams) throws RemoteException,ITMException {
		Document headerDom = null;
		Document detailDom = null;
		String returnStr = "";
		GenericUtility genericUtility = GenericUtility.getInstance();

		try {

			// Must run before anything that calls writeLog, since writeLog writes through bw,
			// which this call opens.
			createCloseFile("create");
			
			System.out.println("xmlString --> "+headerStr);
			System.out.println("xmlString2 --> "+detailStr);
			
			headerDom = genericUtility.parseString(headerStr);
			detailDom = genericUtility.parseString(detailStr);
			returnStr = process(headerDom, detailDom,dbName, xtraParams);
		}

		catch (Exception e) {
			// A parse failure is recorded in the log and an empty string is returned; only a
			// failure while writing the log itself escapes as an ITMException.
			try {
				writeLog("newLine");
				writeLog("<EXCEPTION>");
				writeLog("newLine");
				writeLog("<MESSAGE>" + e.getMessage() + "</MESSAGE>");
				writeLog("newLine");
				writeLog("</EXCEPTION>");
			} catch (Exception e1) {
				throw new ITMException(e1);
			}
			System.out.println("Exception Catched in process - I --> "
					+ e.getMessage());
			e.printStackTrace();
		} finally {
			try {

				// Runs even after an exception so the PROCESS_LOG root element is closed; a
				// failure here replaces any result with an ITMException.
				createCloseFile("close");
			} catch (Exception e) {
				throw new ITMException(e);
			}
		}

		System.out.println("FINALLY errString" + returnStr);
		return returnStr;
	}

	@Override
	public String process(Document headerDom, Document detailDom, String dbName,String xtraParams) throws RemoteException,ITMException {

		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		String tranId = "", siteCodeReq = "", empCodeIss = "", reasCode = "", projCode = "";
		String acctCode = "", cctrCode = "", remarks = "", itemSer = "", availableYN = "", userId = "", termId = "";
		String applDateFormat = "";
		
		String curDate = "";
		
		String errCode = "";
		String errString = "";
		String retString = "";
		String outString = "";
		String sql = "";
		int updCnt = 0;
		
		String consOrderId= "";
		String consIssueId = "";
		
		HashMap consOrderHdrMap = new HashMap();

		try {

			// Commits are issued explicitly after each stamp update and in cancelConsIss; the
			// finally block closes this connection.
			connection = new ConnDriver().getConnectDB("DriverValidator");

			applDateFormat = genericUtility.getApplDateFormat();
			SimpleDateFormat sdf = new SimpleDateFormat(applDateFormat);

			// The same date string is used for order, status, issue, effective and gate pass
			// dates, and getDailyExchRate later parses it with the mask dd/MM/yy.
			curDate = sdf.format(new Date());
			
			NodeList hdrNodeList = headerDom.getElementsByTagName("Detail1");
			System.out.println("hdrDom-----=>" + hdrNodeList);
			
			consIssueId = GenericUtility.getInstance().getColumnValueFromNode("cons_issue", hdrNodeList.item(0));
			System.out.println("tranId---=>" + consIssueId);
			// tranId is later reused to hold the issue number returned by createConsumeOrderIssue.
			tranId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"tranId");
			System.out.println("*****tranId2---=>" + tranId);

			userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginCode");
			String loginSiteCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginSiteCode");
			// Assigns the shared field used as chg_user in both stamp updates below.
			empCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginEmpCode");
			termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,"termId");
			
			// Must be set before createConsumeOrder and cancelTransaction, which both read error
			// strings through it.
			validator = new ValidatorEJB();
			
			String actionXmlStr = "";
			
			// Order header fields come from detailDom, except remarks, which is taken from
			// headerDom.
			empCodeIss = genericUtility.getColumnValue("emp_code__iss", detailDom);
			
			consOrderHdrMap.put("order_date", curDate);
			// Order type, transaction code and transaction mode come from disparm rows under
			// product code 999999; a missing row yields the text "NULLFOUND", which is stored as
			// is.
			consOrderHdrMap.put("order_type", getDisparams("999999","DEFT_R&DISS_ORDER_TYPE",connection));
			consOrderHdrMap.put("site_code__ord", loginSiteCode);
			consOrderHdrMap.put("site_code__req", genericUtility.getColumnValue("site_code__reqd", detailDom));
			consOrderHdrMap.put("emp_code", empCodeIss);
			// The department comes from the issuing employee's employee row.
			consOrderHdrMap.put("dept_code", commonFunctions.getValueFromRefTable("employee", "emp_code", empCodeIss, "dept_code", connection));
			consOrderHdrMap.put("reas_code", genericUtility.getColumnValue("reas_code", detailDom));
			consOrderHdrMap.put("proj_code", genericUtility.getColumnValue("proj_code", detailDom));
			consOrderHdrMap.put("remarks", genericUtility.getColumnValue("remarks", headerDom));
			consOrderHdrMap.put("tran_code", getDisparams("999999","DEFT_R&DISS_TRAN_CODE",connection));
			consOrderHdrMap.put("trans_mode", getDisparams("999999","DEFT_CONSUME_ORDER_TRANS_MODE",connection));
			consOrderHdrMap.put("available_yn", genericUtility.getColumnValue("available", detailDom));
			// A new order starts unconfirmed with status P; confirmation happens later through
			// confirmTransaction.
			consOrderHdrMap.put("confirmed", "N");
			consOrderHdrMap.put("status", "P");
			consOrderHdrMap.put("status_date", curDate);
			
			// The order currency is that of the ordering site's financial entity; null becomes an
			// empty string.
			String finEntity = commonFunctions.getValueFromRefTable("site", "site_code", consOrderHdrMap.get("site_code__ord") + "", "fin_entity", connection);
			String currCode = commonFunctions.getValueFromRefTable("finent", "fin_entity", finEntity, "curr_code", connection);
			
			currCode = currCode == null ? "" : currCode.trim();
			consOrderHdrMap.put("curr_code", currCode);
			
			consOrderHdrMap.put("item_ser", genericUtility.getColumnValue("item_ser", detailDom));
			
			// The requesting site's currency is looked up the same way and used only as the target
			// of the exchange rate below.
			finEntity = commonFunctions.getValueFromRefTable("site", "site_code", consOrderHdrMap.get("site_code__req") + "", "fin_entity", connection);
			currCode = commonFunctions.getValueFromRefTable("finent", "fin_entity", finEntity, "curr_code", connection);
			currCode = currCode == null ? "": currCode.trim();
			
			
			// Stored as text, for example "1.0" when both sites share a currency; a missing rate
			// gives "0.0".
			consOrderHdrMap.put("exch_rate", getDailyExchRate((String) consOrderHdrMap.get("curr_code"), currCode, (String) consOrderHdrMap.get("order_date"), connection) + "");
			
			consOrderHdrMap.put("SITE_CODE_LOGIN", loginSiteCode);
			consOrderHdrMap.put("USER_ID", userId);
			
			writeLog("newLine");
			// Opens the order section of the log; each branch below writes its own status lines
			// and closing tags.
			writeLog("<CONSUMPTION_ORDER>");
			actionXmlStr = createConsumeOrder(consOrderHdrMap, xtraParams, headerDom, detailDom, connection);
			System.out.println("retString------------>"+ actionXmlStr);
			
			// The helper answers "STATUS@payload", for example "CONFIRMED@" followed by the new
			// order number; with no "@" the substring throws and the catch block answers
			// VTCNTPRCS.
			String retStatus = actionXmlStr.substring(0, actionXmlStr.indexOf("@"));
			
			if (retStatus.equals("CONFIRMED")) {
				writeLog("newLine");
				writeLog("\t<PROCESS_STATUS>");
				writeLog("Consume Order Created Successfully "); 
				writeLog("</PROCESS_STATUS>");
				
				System.out.println("Success");
				consOrderId = actionXmlStr.substring(actionXmlStr.indexOf("@") + 1);
				writeLog("newLine");
				writeLog("\t<CONS_ORDER>");
				writeLog(consOrderId);
				writeLog("</CONS_ORDER>");
				
				// Stamps the generated order with the login employee and terminal before
				// confirming it.
				sql = "update consume_ord set chg_user = ?, chg_term = ? where cons_order = ? ";
				System.out.println("sql - " + sql);
				pstmt = connection.prepareStatement(sql);
				pstmt.setString(1, empCode);
				pstmt.setString(2, termId);
				pstmt.setString(3, consOrderId);
				updCnt = pstmt.executeUpdate();
				System.out.println("updCnt - " + updCnt);
				
				// Only a stamped order is committed and confirmed; zero updated rows leads to the
				// cancel branch at the end.
				if (updCnt > 0) {
					connection.commit();				
					
					//Confirm-----------------------
					actionXmlStr = confirmTransaction(consOrderId, "consume_order", xtraParams, "true", connection);
					System.out.println("ReturnString after Confirm"+ actionXmlStr);
					
					// The first error element's id attribute carries the message code; VTSUCC1
					// means confirmed, and a reply without an error element throws into the catch
					// block.
					String msgNo = genericUtility.parseString(actionXmlStr).getElementsByTagName("error").item(0).getAttributes().getNamedItem("id").getNodeValue().trim();
					System.out.println("msgno :: " + msgNo);
					
					if (msgNo.equals("VTSUCC1")) {
						writeLog("newLine");
						writeLog("\t<PROCESS_STATUS>");
						writeLog("Consume Order Confirmed Successfully");
						writeLog("</PROCESS_STATUS>");
						
						writeLog("newLine");
						writeLog("\t<CONSUMPTION_ISSUE>");
						
						// the issue header reuses the order header values
						consOrderHdrMap.put("issue_date", curDate);
						consOrderHdrMap.put("eff_date", curDate);
						consOrderHdrMap.put("tran_type", "I");
						consOrderHdrMap.put("part_qty", "A");
						consOrderHdrMap.put("gp_date", curDate);
						consOrderHdrMap.put("cons_order", consOrderId);
						consOrderHdrMap.put("tran_mode", getDisparams("999999","DEFT_CONSUME_ISSUE_TRANS_MODE",connection));
						
						actionXmlStr = createConsumeOrderIssue(consOrderId, consOrderHdrMap, xtraParams, headerDom, detailDom, connection);
						
						retString = "";
						
						// Same "STATUS@payload" convention as the order creation result.
						retStatus = actionXmlStr.substring(0, actionXmlStr.indexOf("@"));
						System.out.println("checkRetStatus :: " + retStatus);
						
						if (retStatus.equals("CONFIRMED")) {
							writeLog("newLine");
							writeLog("\t\t<PROCESS_STATUS>");
							writeLog("Consume Order Issue Created Successfully");
							writeLog("</PROCESS_STATUS>");
							System.out.println("Success");
							tranId = actionXmlStr.substring(actionXmlStr.indexOf("@") + 1);
							
							writeLog("newLine");
							writeLog("\t\t<CONS_ISS>");
							writeLog(tranId);
							writeLog("</CONS_ISS>");
							
							// Mirrors the order stamp: the issue gets the same chg_user and
							// chg_term before being committed and confirmed.
							sql = "update consume_iss set chg_user = ?, chg_term = ? where cons_issue = ? ";
							System.out.println("sql - " + sql);
							pstmt = connection.prepareStatement(sql);
							pstmt.setString(1, empCode);
							pstmt.setString(2, termId);
							pstmt.setString(3, tranId);
							updCnt = pstmt.executeUpdate();
							System.out.println("updCnt - " + updCnt);
							
							if (updCnt > 0) {
								connection.commit();
								
								//Confirm-----------------------
								actionXmlStr = confirmTransaction(tranId, "consume_issue", xtraParams, "", connection);
								System.out.println("ReturnString after Confirm"+ actionXmlStr);
								
								msgNo = genericUtility.parseString(actionXmlStr).getElementsByTagName("error").item(0).getAttributes().getNamedItem("id").getNodeValue().trim();
								System.out.println("msgno :: " + msgNo);
								
								if (msgNo.equals("VTSUCC1")) {
									// Success message naming both generated numbers;
									// updateMessageTrace attaches it to the VTPRCSSTS string
									// returned to the caller.
									result = "Consumption Order - " + consOrderId + " , Issue - " + tranId + " Created Successfully";
									
									
									writeLog("newLine");
									writeLog("\t\t<PROCESS_STATUS>");
									writeLog("Consumption Order Issue Confirmed Successfully");
									writeLog("</PROCESS_STATUS>");
									
									System.out.println("message :" + result);
									errCode = "VTPRCSSTS";
									errString = validator.getErrorString("",errCode, "");
									writeLog("newLine");
									writeLog("\t</CONSUMPTION_ISSUE>");
									
									writeLog("newLine");
									writeLog("\t</CONSUMPTION_ORDER>");
									retString = commonFunctions.updateMessageTrace(errString, result);
									return retString;
								} else {
									writeLog("newLine");
									writeLog(actionXmlStr);
									writeLog("newLine");
									writeLog("\t\t<PROCESS_STATUS>");
									result = "Confirmation of Consumption Issue Failed due to some errors, So cancelled the generated Order -" + consOrderId;
									writeLog(result);
									writeLog("</PROCESS_STATUS>");
									
									System.out.println("***Calling cancelConsIss() function******");
									// An empty answer means every allocation was released and the
									// issue rows were cleared and committed; any text means it
									// stopped early.
									String resultString = cancelConsIss(tranId, xtraParams, connection);
									System.out.println(" ***length of  cancelConsIss() function"+ resultString.length());
									
									if (resultString.length() > 0) {
										System.out.println("DeAllocation of issue transaction is not successful.***");
										// Discards uncommitted work on this connection; in this
										// branch the order is left as it is, not cancelled.
										connection.rollback();
										
										writeLog("newLine");
										writeLog("<REMARKS>");
										// cancelConsIss answers plain text, not an error reply
										String message = resultString;
										System.out.println(" message :" + message);
										remarks = " Deallocation of all records of issue details is cancel due to error : "+ message;
										writeLog(remarks);
										writeLog("</REMARKS>");
										
										writeLog("newLine");
										writeLog(resultString);
										errCode = "VTCNTPRCS";
										errString = validator.getErrorString("",errCode, "");
										retString = commonFunctions.updateMessageTrace(errString,remarks);
										return retString;
										
									} else {
										System.out.println("DeAllocation of issue tran is successful.***");
										// Once the issue is cleared, the order is cancelled with
										// the confirmation failure text as remarks, and the cancel
										// result is returned.
										String actionString = cancelTransaction(consOrderId, xtraParams, "", result, connection);
										writeLog("newLine");
										writeLog(actionString); 
										writeLog("newLine");
										writeLog("\t</CONSUMPTION_ISSUE>");
										
										writeLog("newLine");
										writeLog("</CONSUMPTION_ORDER>");
										return actionString;
									}
								}
							
							} else {
								writeLog("newLine");
								writeLog("\t\t<PROCESS_STATUS>");
								// The issue stamp found no row, so the order is cancelled with
								// this text as the reason.
								result = "Consume Order Issue table update Failed, So cancelling the Consumption Order - " + consOrderId;
								writeLog(result);
								writeLog("</PROCESS_STATUS>");
								
								//Cancel
								String actionReturnString = cancelTransaction(consOrderId, xtraParams, "", result, connection);
								System.out.println("Return String after Cancel the Order - " + actionReturnString);
								
								writeLog("newLine");
								writeLog("\t\t</CONSUMPTION_ISSUE>");
								
								writeLog("newLine");
								writeLog("\t</CONSUMPTION_ORDER>");
								return actionReturnString;
							}
						
						} else {
							
							// The issue could not be generated; the text after the first "@" is
							// the helper's error payload.
							retString = actionXmlStr.substring(actionXmlStr.indexOf("@") + 1);
							System.out.println("Error Occured during Process ");
							
							if (retStatus.equals("EXCEPTION")) {
								// Takes the text between the last description tags; 13 is the
								// length of "<description>", so "…<description>Bad
								// qty</description>" yields "Bad qty".
								int idx1 = retString.lastIndexOf("<description>");
								int idx2 = retString.lastIndexOf("</description>");
								System.out.println("firstIndex : " + idx1 + "lastIndex : "+ idx2);
								result = "";
								if (idx1 >= 0 && idx2 >= 0) {
									result = retString.substring(idx1 + 13, idx2);
								}
								System.out.println("result ----> " + result);
								
							} else {
							
								// Other failures carry error XML: for VTSTOCK1 the trace text is
								// the reason, for any other code the description text is.
								Document respDoc = genericUtility.parseString(retString);
								msgNo = respDoc.getElementsByTagName("error").item(0).getAttributes().getNamedItem("id").getNodeValue().trim();
								System.out.println("msgno :: " + msgNo);
								
								if (msgNo.equals("VTSTOCK1")) {
									result = respDoc.getElementsByTagName("trace").item(0).getFirstChild().getNodeValue();
									System.out.println("trace :" + result);
								} else {
									result = respDoc.getElementsByTagName("description").item(0).getFirstChild().getNodeValue();
									System.out.println("description :" + result);
								}
							}
							
							System.out.println("Cancelling the Order");
							writeLog("newLine");
							writeLog(retString);
							writeLog("newLine");
							writeLog("\t\t<PROCESS_STATUS>");
							writeLog("Cancelling the Consumption Order");
							writeLog("</PROCESS_STATUS>");
							
							//Cancel
							String actionReturnString = cancelTransaction(consOrderId, xtraParams, "", result, connection);
							System.out.println("Return String after Cancel the Order - "+ actionReturnString);
							
							writeLog("newLine");
							writeLog(actionReturnString);
							
							return actionReturnString;
						}
						
					} else {
						writeLog("newLine");
						writeLog(actionXmlStr);
						
						writeLog("newLine");
						writeLog("\t<REMARKS>");
						// Order confirmation answered a code other than VTSUCC1; its reply is
						// logged and the order cancelled.
						result = "Consumption Order Confirmtion Failed, so Cancelling the Consumption Order - " + consOrderId;
						writeLog(result);
						writeLog("\t</REMARKS>");
						
						String actionReturnString = cancelTransaction(consOrderId, xtraParams, "", result, connection);
						writeLog("newLine");
						writeLog(actionReturnString);
						
						writeLog("newLine");
						writeLog("\t</CONSUMPTION_ORDER>");
						return actionReturnString;
					}
				
				} else {
					writeLog("newLine");
					writeLog("\t<PROCESS_STATUS>");
					result = "Consume Order table updation Failed, So cancelling the Consumption Order";
					writeLog(result);
					writeLog("</PROCESS_STATUS>");
					
					//Cancel
					String actionReturnString = cancelTransaction(consOrderId, xtraParams, "", "", connection);
					writeLog("newLine");
					writeLog(actionReturnString);
					
					writeLog("newLine");
					writeLog("\t</CONSUMPTION_ORDER>");
					return actionReturnString;
				}
				
			} else {
				// Order creation failed, so there is nothing to cancel; a FAILED payload is
				// already an error string from createConsumeOrder and is returned unchanged.
				retString = actionXmlStr.substring(actionXmlStr.indexOf("@") + 1);
				
				if (retStatus.equals("EXCEPTION")) {
					// Same description extraction as for the issue; without a description the
					// plain VTCNTPRCS string is returned.
					int idx1 = retString.lastIndexOf("<description>");
					int idx2 = retString.lastIndexOf("</description>");
					System.out.println("firstIndex : " + idx1 + "lastIndex : "+ idx2);
					result = "";
					if (idx1 >= 0 && idx2 >= 0) {
						result = retString.substring(idx1 + 13, idx2);
					}
					System.out.println("result ----> " + result);
					
					errCode = "VTCNTPRCS";
					errString = validator.getErrorString("",errCode, "");
					if(result.length() > 0){
						retString = commonFunctions.updateMessageTrace(errString,result);
					} else {
						retString = errString;
					}
				}
				
				writeLog("newLine");
				writeLog(retString);
				
				writeLog("newLine");
				writeLog("\t</CONSUMPTION_ORDER>");
				return retString;
			}

		} catch (Exception e) {
			// Any exception is logged with its message and stack trace and turned into a VTCNTPRCS
			// string carrying the message; a failure while logging is thrown as ITMException.
			try {
				writeLog("newLine");
				writeLog("<EXCEPTION>");
				writeLog("newLine");
				writeLog("<MESSAGE>" + e.getMessage() + "</MESSAGE>");

				errCode = "VTCNTPRCS";
				errString = validator.getErrorString("", errCode, "");
				retString = commonFunctions.updateMessageTrace(errString, e.getMessage());
				
				writeLog("newLine");
				writeLog("<TRACE>");
				e.printStackTrace(pw);
				writeLog("</TRACE>");
				
				writeLog("newLine");
				writeLog("</EXCEPTION>");
			} catch (Exception e1) {
				throw new ITMException(e1);
			}
			System.out.println("Exception Catched in process - II --> "+ e.getMessage());
			e.printStackTrace();
		}

		finally {
			try {
				// Only the last prepared statement is left open at this point; the connection is
				// closed here.
				commonFunctions.closeConnectionObjects(null, pstmt, rs, connection);
				System.out.println("finally Connection Closed.......");
			} catch (Exception e) {
				System.out.println("Exception Catched in finally [process - II] --> " + e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
		}

		System.out.println("FINALLY retString" + retString);
		return retString;
	}

	/**
	 * Builds the maps for generateXML: Detail1 is the header map and Detail2 maps "1".."n" to one
	 * map per Detail2 element. Lines marked "Stock is not Available" stop the run, lines marked
	 * "Stock is available" are checked again against current stock, and each line gets its stock
	 * rate. Returns "FAILED@" plus an error string, "EXCEPTION@" plus an error string, or the
	 * generateXML answer, which process splits at "@".
	 */
	private String createConsumeOrder(HashMap hdrMap, String xtraParams, Document headerDom, Document detailDom, Connection connection) throws Exception {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		String allSql = "";
		String retString = "";
		String errCode = "";
		String errString = "";
		
		// To Generate XML
		HashMap detailVectorMap = null;
		HashMap detailMap = null;
		
		int parentNodeListLength = 0;
		int childNodeListLength = 0;
		int filterRecCount = 0;
		
		double avlstk = 0;
		
		try {
			CreateXmlObject createXmlObj = new CreateXmlObject();
			
			// Counts the nonblank item_code__ fields in the header; for example three filled
			// header lines against two Detail2 rows gives a FAILED answer.
			filterRecCount = getRowCountfrmHeader(headerDom);
			System.out.println("filterRecCount --> " + filterRecCount);

			detailVectorMap = new HashMap();
			detailMap = new HashMap();

			detailVectorMap.put("Detail1", hdrMap);
			
			NodeList parentNodeList = detailDom.getElementsByTagName("Detail2");
			parentNodeListLength = parentNodeList.getLength();
			
			System.out.println("parentNodeListLength\t--->" + parentNodeListLength);
			
			if(filterRecCount != parentNodeListLength){
				retString = validator.getErrorString("", "VPCAAISOR ", "");
				retString ="FAILED@" + retString;
				return retString;
			}

			for (int ctr = 0; ctr < parentNodeListLength; ctr++) {
				Node parentNode = parentNodeList.item(ctr);
				NodeList childNodeList = parentNode.getChildNodes();
				childNodeListLength = childNodeList.getLength();
				HashMap lineData = new HashMap();
				// Lines are numbered by position, starting at 1, and the issue later uses the same
				// numbering for line_no__ord.
				lineData.put("line_no", Integer.toString(ctr+1));
				for (int ctr1 = 0; ctr1 < childNodeListLength; ctr1++) {
					Node childNode = childNodeList.item(ctr1);
					String childNodeName = childNode.getNodeName();

					if (childNodeName.equals("#text")
							|| childNodeName.equals("attribute")) {
						continue;
					}

					// An element with no child, such as an empty tag, reads as an empty string.
					Node firstChild = childNode.getFirstChild();
					String childNodeValue = "";
					if (firstChild == null) {
						childNodeValue = "";
					} else {
						childNodeValue = childNode.getFirstChild().getNodeValue();
					}

					if (childNodeName.equals("item_code")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("unit")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("loc_code")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("lot_no")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("lot_sl")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("req_qty")) {
						// The requested quantity is stored under the key quantity, which
						// generateXML and the stock check below read.
						lineData.put("quantity", childNodeValue);
					}
					else if (childNodeName.equals("acct_code")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("cctr_code")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("view_status")) {
						// view_status has to follow item_code, loc_code, lot_no, lot_sl and
						// req_qty within the row; fields not read yet appear as null in the
						// message and the query.
						System.out.println("inside view_status - "+ childNodeValue);
						if(childNodeValue.equals("Stock is not Available")){
							// The text is kept in the shared result field as well as returned
							// inside the FAILED answer.
							result = "Stock is not available for Site Code : " 
								+ hdrMap.get("site_code__req") 
								+ ", Item Code : " + lineData.get("item_code") 
								+ ", Location : "+ lineData.get("loc_code")
								+ ", Lot No : " + lineData.get("lot_no")
								+ ", Lot SL : " + lineData.get("lot_sl")
								+ ", Required Quantity : " + lineData.get("quantity") + "";
							System.out.println("message :" + result);
							errCode = "VTINVSTCK";
							errString = validator.getErrorString("",errCode, "");
							
							writeLog("newLine");
							writeLog(errString);
							writeLog("newLine");
							writeLog("\t</CONSUMPTION_ORDER>");
							
							retString = commonFunctions.updateMessageTrace(errString,result);
							return "FAILED@" + retString;
						}else if(childNodeValue.equals("Stock is available")){
							// Unlike getData, both usable and available are bound to available_yn,
							// so "Y" and "N" select matching statuses and an empty value matches
							// none and sums to 0.
							allSql = "select nvl(sum(stock.quantity - stock.alloc_qty),0) "
								+"from stock stock, invstat invstat, location location "
								+"where stock.loc_code = location.loc_code "
								+"and stock.inv_stat = invstat.inv_stat "
								+"and invstat.usable = ?  " 
								+"and invstat.available = ?  "  
								+"and invstat.stat_type not in ('S') " 
								+"and (stock.quantity - nvl(stock.alloc_qty,0)) > 0 "
								+"and stock.site_code = ? "
								+"and stock.item_code = ? "
								+ "and stock.loc_code = ? "
								+ "and stock.lot_no = ? "
								+ "and stock.lot_sl = ?";
							System.out.println("sql [stock_check] : "+ allSql);
							pstmt = connection.prepareStatement(allSql);
							pstmt.setString(1, (String) hdrMap.get("available_yn"));
							pstmt.setString(2, (String) hdrMap.get("available_yn"));
							pstmt.setString(3, (String) hdrMap.get("site_code__req"));
							pstmt.setString(4, (String) lineData.get("item_code"));
							pstmt.setString(5, (String) lineData.get("loc_code"));
							// Lot values are used as received in Detail2, without the space
							// padding getData applies.
							pstmt.setString(6, (String) lineData.get("lot_no"));
							pstmt.setString(7, (String) lineData.get("lot_sl"));
							rs = pstmt.executeQuery();
							if (rs.next()) {
								// The aggregate always returns one row, so avlstk is replaced for
								// each checked line rather than carried over.
								avlstk = rs.getDouble(1);
							}
							commonFunctions.closeConnectionObjects(null, pstmt, rs, null);
							System.out.println("available stock is :" + avlstk);
							// A missing quantity counts as 0.0; an empty or non-numeric one throws
							// and the method answers EXCEPTION.
							double requiredqty = Double.parseDouble(lineData.get("quantity") == null ? "0.0" : (String) lineData.get("quantity"));
							System.out.println("Required quantity is :" + requiredqty);
							if (avlstk < requiredqty) {
								result = "Stock is not available for Site Code : " 
									+ hdrMap.get("site_code__req") 
									+ ", Item Code : " + lineData.get("item_code") 
									+ ", Location : "+ lineData.get("loc_code")
									+ ", Lot No : " + lineData.get("lot_no")
									+ ", Lot SL : " + lineData.get("lot_sl")
									+ ", Required Quantity : " + lineData.get("quantity") + "";
								System.out.println("message :" + result);
								errCode = "VTINVSTCK";
								errString = validator.getErrorString("",errCode, "");
								
								writeLog("newLine");
								writeLog(errString);
								writeLog("newLine");
								writeLog("\t</CONSUMPTION_ORDER>");
								
								retString = commonFunctions.updateMessageTrace(errString,result);
								return "FAILED@" + retString;
							}
						} 
					}
				}
				
				// Only the first matching stock row supplies the rate; with no row the line has no
				// rate entry.
				allSql = "SELECT NVL(RATE, 0) AS RATE FROM STOCK WHERE "
					+ "SITE_CODE = ? "
					+ "AND ITEM_CODE = ? "
					+ "AND LOC_CODE = ? "
					+ "AND LOT_NO = ? "
					+ "AND LOT_SL = ? ";
				System.out.println("sql [rate] : "+ allSql);
				
				pstmt = connection.prepareStatement(allSql);
				pstmt.setString(1, (String) hdrMap.get("site_code__req"));
				pstmt.setString(2, (String) lineData.get("item_code"));
				pstmt.setString(3, (String) lineData.get("loc_code"));
				pstmt.setString(4, (String) lineData.get("lot_no"));
				pstmt.setString(5, (String) lineData.get("lot_sl"));
				rs = pstmt.executeQuery();
				if (rs.next()) {
					lineData.put("rate", rs.getString(1));
				}
				commonFunctions.closeConnectionObjects(null, pstmt, rs, null);
				
				// Each order line starts pending, with nothing issued and nothing pending, and
				// carries its status date from the header map.
				lineData.put("status", "P");
				lineData.put("issue_qty", "0");
				lineData.put("pending_qty", "0");
				lineData.put("status_date", hdrMap.get("status_date"));
				lineData.put("pkNames", "cons_order:line_no:");
				
				detailMap.put("" + (ctr + 1), lineData);
			}

			detailVectorMap.put("Detail2", detailMap);
			System.out.println("parentMap --> " + detailVectorMap);
			
			// The object name selects which transaction generateXML builds; its answer is passed
			// back unchanged.
			retString = createXmlObj.generateXML("consume_order",
					detailVectorMap, xtraParams, connection);
			
		} catch (Exception e) {
			
			// Exceptions are logged with their trace and answered as "EXCEPTION@" plus an error
			// string, which sends process to its EXCEPTION branch.
			writeLog("newLine");
			writeLog("<EXCEPTION>");
			writeLog("newLine");
			writeLog("<MESSAGE>" + e.getMessage() + "</MESSAGE>");
			writeLog("newLine");
			writeLog("<TRACE>");
			e.printStackTrace(pw);
			writeLog("</TRACE>");
			writeLog("newLine");
			writeLog("</EXCEPTION>");
						
			System.out.println("Exception createConsumeOrder - " +e.getMessage());
			e.printStackTrace();
			retString = "EXCEPTION@" + genericUtility.createErrorString(e);
		}
		return retString;
	}

	/**
	 * Builds the consume_issue maps from the same Detail2 elements, with no count or stock check.
	 * tranId is the confirmed order number; line N of the issue points at order line N, so both
	 * helpers must read Detail2 in the same order. Returns the generateXML answer or "EXCEPTION@"
	 * plus an error string.
	 */
	private String createConsumeOrderIssue(String tranId, HashMap hdrMap, String xtraParams, Document headerDom, Document detailDom, Connection connection) throws Exception {
		String retString = "";

		// To Generate XML
		HashMap detailVectorMap = null;
		HashMap detailMap = null;
		
		int parentNodeListLength = 0;
		int childNodeListLength = 0;
		
		try {
			CreateXmlObject createXmlObj = new CreateXmlObject();
			
			detailVectorMap = new HashMap();
			detailMap = new HashMap();

			detailVectorMap.put("Detail1", hdrMap);
			
			NodeList parentNodeList = detailDom.getElementsByTagName("Detail2");
			parentNodeListLength = parentNodeList.getLength();
			
			System.out.println("parentNodeListLength\t--->" + parentNodeListLength);

			for (int ctr = 0; ctr < parentNodeListLength; ctr++) {
				Node parentNode = parentNodeList.item(ctr);
				NodeList childNodeList = parentNode.getChildNodes();
				childNodeListLength = childNodeList.getLength();
				HashMap lineData = new HashMap();
				for (int ctr1 = 0; ctr1 < childNodeListLength; ctr1++) {
					Node childNode = childNodeList.item(ctr1);
					String childNodeName = childNode.getNodeName();

					if (childNodeName.equals("#text")
							|| childNodeName.equals("attribute")) {
						continue;
					}

					Node firstChild = childNode.getFirstChild();
					String childNodeValue = "";
					if (firstChild == null) {
						childNodeValue = "";
					} else {
						childNodeValue = childNode.getFirstChild().getNodeValue();
					}

					if (childNodeName.equals("item_code")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("unit")) {
						lineData.put(childNodeName, childNodeValue);
						// The standard unit is set equal to the entered unit, which matches
						// conv_qty_stduom of 1 below.
						lineData.put("unit__std", childNodeValue);						
					}
					else if (childNodeName.equals("loc_code")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("lot_no")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("lot_sl")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("req_qty")) {
						// The requested quantity fills quantity, quantity__std and no_art alike.
						lineData.put("quantity", childNodeValue);
						lineData.put("quantity__std", childNodeValue);
						lineData.put("no_art", childNodeValue);
					}
					else if (childNodeName.equals("acct_code")) {
						lineData.put(childNodeName, childNodeValue);
					}
					else if (childNodeName.equals("cctr_code")) {
						lineData.put(childNodeName, childNodeValue);
					}
				}
				
				ResultSet rs = null;
				PreparedStatement pstmt = null;
				
				lineData.put("line_no", Integer.toString(ctr+1));
				lineData.put("cons_order", tranId);
				lineData.put("line_no__ord", Integer.toString(ctr+1));
				
				// Inventory account, cost centre and rate come from the first stock row for the
				// exact site, item, location and lot; with no row those keys are left out.
				String sql = "SELECT ACCT_CODE__INV, CCTR_CODE__INV, NVL(RATE, 0) AS RATE FROM STOCK WHERE "
					+ "SITE_CODE = ? "
					+ "AND ITEM_CODE = ? "
					+ "AND LOC_CODE = ? "
					+ "AND LOT_NO = ? "
					+ "AND LOT_SL = ? ";
				System.out.println("sql [rate] : "+ sql);
				
				pstmt = connection.prepareStatement(sql);
				pstmt.setString(1, (String) hdrMap.get("site_code__req"));
				pstmt.setString(2, (String) lineData.get("item_code"));
				pstmt.setString(3, (String) lineData.get("loc_code"));
				pstmt.setString(4, (String) lineData.get("lot_no"));
				pstmt.setString(5, (String) lineData.get("lot_sl"));
				rs = pstmt.executeQuery();
				if (rs.next()) {
					lineData.put("acct_code__inv", rs.getString(1));
					lineData.put("cctr_code__inv", rs.getString(2));
					lineData.put("rate", rs.getString(3));
				}
				// The statement and result set are closed before the next line reuses the
				// connection.
				commonFunctions.closeConnectionObjects(null, pstmt, rs, null);
				
				// QC requirement is copied from the item master for each line.
				lineData.put("qc_reqd", commonFunctions.getValueFromRefTable("item", "item_code", lineData.get("item_code")+"", "qc_reqd", connection));
				lineData.put("conv_qty_stduom", "1");
				lineData.put("pkNames", "cons_issue:line_no:");
				
				detailMap.put("" + (ctr + 1), lineData);
			}

			detailVectorMap.put("Detail2", detailMap);
			System.out.println("parentMap --> " + detailVectorMap);
			
			retString = createXmlObj.generateXML("consume_issue",
					detailVectorMap, xtraParams, connection);
			System.out.println("Return String in the createConsumeOrderIssue:==> "+retString);
        
		} catch (Exception e) {
			
			writeLog("newLine");
			writeLog("<EXCEPTION>");
			writeLog("newLine");
			writeLog("<MESSAGE>" + e.getMessage() + "</MESSAGE>");
			writeLog("newLine");
			writeLog("<TRACE>");
			e.printStackTrace(pw);
			writeLog("</TRACE>");
			writeLog("newLine");
			writeLog("</EXCEPTION>");
						
			System.out.println("Exception createConsumeOrderIssue - " +e.getMessage());
			e.printStackTrace();
			retString = "EXCEPTION@" + genericUtility.createErrorString(e);
		}
		return retString;
	}
	
	/**
	 * Confirms a transaction through the pre_confirm web service: SYSTEM_EVENTS gives the service
	 * code and component name for the business object, SYSTEM_EVENT_SERVICES gives the endpoint,
	 * and an Axis call sends component, transaction id, xtraParams and forced flag. The service's
	 * XML reply is returned as is; any failure is logged and thrown as ITMException.
	 */
	private String confirmTransaction(String orderNumber, String businessObject, String xtraParams, String objArguments, Connection connection) throws ITMException, Exception {
		
		String businessObj = "";

		try {

			String serviceCode = "";
			
			String WSDL="";
			String soapAction="";
			
			String instanceName = "NvoServiceurl.org";
			String appName = "gbf_post";
			soapAction = "http://" + instanceName+ "/" + appName;
			
			String sql = "SELECT SERVICE_CODE,COMP_NAME FROM SYSTEM_EVENTS "
				+ "WHERE OBJ_NAME ='"	+ businessObject + "' AND EVENT_CODE = 'pre_confirm' ";
			
			System.out.println("\nselectSql :: " + sql);
			Statement stmt = connection.createStatement();
			ResultSet rsTemp = stmt.executeQuery(sql);
			// With no event row, the service code and component stay empty, no endpoint is found
			// and new URL("") throws, which ends up as an ITMException.
			if (rsTemp.next()) {
				serviceCode = rsTemp.getString("SERVICE_CODE");
				businessObj = rsTemp.getString("COMP_NAME");
			}
			System.out.println("\nbusinessObj :: " + businessObj);
			System.out.println("\nserviceCode :: " + serviceCode);
			
			sql = "SELECT SERVICE_URI FROM SYSTEM_EVENT_SERVICES "
				+ "WHERE SERVICE_CODE = '" + serviceCode + "' ";
				
			System.out.println("\nselectSql :: " + sql);
			rsTemp = stmt.executeQuery(sql);
			if (rsTemp.next()) {
				WSDL = rsTemp.getString("SERVICE_URI");
			}
			System.out.println("\nserviceURI :: " + WSDL);
		
			Service service = new Service();
			Call call = (Call)service.createCall();
			
			call.setTargetEndpointAddress(new URL(WSDL) );
			call.setOperationName(new QName("http://"+instanceName, appName));
			call.setUseSOAPAction(true);
			call.setSOAPActionURI(soapAction);
			
			// The four values must stay in the order of the addParameter calls: component_name,
			// tran_id, xtra_params, forced_flag.
			Object[] objectValues = new Object[4];
			call.addParameter(new QName("http://" + instanceName,"component_name"), XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter(new QName("http://" + instanceName,"tran_id"), XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter(new QName("http://" + instanceName,"xtra_params"), XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter(new QName("http://" + instanceName,"forced_flag"), XMLType.XSD_STRING, ParameterMode.IN);

			objectValues[0] = new String(businessObj);
			objectValues[1] = new String(orderNumber);
			objectValues[2] = new String(xtraParams);
			objectValues[3] = new String(objArguments);
			call.setReturnType(XMLType.XSD_STRING);
			String resultString = (String) call.invoke(objectValues);
			System.out.println("Return value after confirm [" + resultString+ "]");
			return resultString;

		} catch (Exception e) {
			
			writeLog("newLine");
			writeLog("<EXCEPTION>");
			writeLog("newLine");
			writeLog("<MESSAGE>" + e.getMessage() + "</MESSAGE>");
			writeLog("newLine");
			writeLog("<TRACE>");
			e.printStackTrace(pw);
			writeLog("</TRACE>");
			writeLog("newLine");
			writeLog("</EXCEPTION>");
			e.printStackTrace();
			
			throw new ITMException(e);
		}
	}
	
	/**
	 * Cancels an order through the ConsumeOrderCnc bean and turns its reply into a VTCNTPRCS
	 * message string. VTCANC1 means cancelled, and the given remarks, or a default text when
	 * empty, become the message; any other code uses the reply's description. Exceptions are
	 * logged and swallowed, leaving the raw reply or an empty string as the answer.
	 */
	private String cancelTransaction(String orderNumber, String xtraParams, String objArguments, String remarks, Connection connection) throws Exception {

		String errString = "";
		String errCode = "";
		String retString = "";	

		try {
			
			AppConnectParm appConnect = new AppConnectParm();
			Context ctx = new InitialContext(appConnect.getProperty());
			ConsumeOrderCncLocal consumeOrderCncLocal = (ConsumeOrderCncLocal) ctx.lookup("ibase/ConsumeOrderCnc/local");
			retString = consumeOrderCncLocal.actionHandler(orderNumber, xtraParams, objArguments);
			System.out.println("Return String after Cancel the Order - " + retString);
			
			Document respDoc = genericUtility.parseString(retString);
			String msgNo = respDoc.getElementsByTagName("error").item(0).getAttributes().getNamedItem("id").getNodeValue().trim();
			System.out.println("msgno :: " + msgNo);
			
			if (msgNo.equals("VTCANC1")) {
				writeLog("newLine");
				writeLog("<REMARKS>");
				writeLog("Consume Order Cancelled");
				writeLog("</REMARKS>");
				
				errCode = "VTCNTPRCS";
				errString = validator.getErrorString("", errCode, "");
				// Empty or blank remarks are replaced by a general text pointing to the log file.
				if(remarks.trim().length() == 0){
					remarks = "Process not Completed due to some errors, Please check the log file for details.";
				}
				System.out.println("message :" + remarks);
				retString = commonFunctions.updateMessageTrace(errString,remarks);
				
			} else {
				writeLog("newLine");
				writeLog("<REMARKS>");
				String message = respDoc.getElementsByTagName("description").item(0).getFirstChild().getNodeValue();
				System.out.println("message :" + message);
				remarks = "Consume Order Not Cancelled due to error : "+ message;
				writeLog(remarks);
				writeLog("</REMARKS>");
				
				writeLog("newLine");
				writeLog(retString);
				
				errCode = "VTCNTPRCS";
				errString = validator.getErrorString("", errCode, "");
				retString = commonFunctions.updateMessageTrace(errString,remarks);
			}
			
		} catch (Exception e) {
			System.out.println("Exception Catched [cancelTransaction] -"
					+ e.getMessage());
			
			writeLog("newLine");
			writeLog("<EXCEPTION>");
			writeLog("newLine");
			writeLog("<MESSAGE>" + e.getMessage() + "</MESSAGE>");
			writeLog("newLine");
			writeLog("<TRACE>");
			e.printStackTrace(pw);
			writeLog("</TRACE>");
			writeLog("newLine");
			writeLog("</EXCEPTION>");
			
			e.printStackTrace();
		}
		return retString;
	}
	
	/**
	 * Looks up the stock option for item and site: SITEITEM first, where a null column reads as
	 * "N", then the ITEM master, where a null column reads as "0". For example, no site row and a
	 * null item option give "0"; a site "N" with no item row keeps "N"; no rows at all give null.
	 */
	public String checkStkOpt(String itemCode,String loginSiteCode, Connection conn) throws ITMException,Exception
	{
		String stkOpt=null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		
		try
		{
			String sql1 = "SELECT CASE WHEN STK_OPT IS NULL THEN 'N' ELSE STK_OPT END  FROM SITEITEM WHERE ITEM_CODE=?"
				+ " AND SITE_CODE=?";
			
			System.out.println("SQL :" + sql1);
			pstmt = conn.prepareStatement(sql1);
			pstmt.setString(1, itemCode);
			pstmt.setString(2, loginSiteCode);
			rs = pstmt.executeQuery();
			
			if (rs.next())
			{
				stkOpt = rs.getString(1);
			}
			// The first cursor is closed before the fallback query reuses both variables.
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
			// fall back to the item master when the site has no stock option
			if(stkOpt==null||stkOpt.equals("")||stkOpt.equalsIgnoreCase("N")){
			String sql2 = "SELECT CASE WHEN STK_OPT IS NULL THEN '0' ELSE STK_OPT END  FROM ITEM WHERE ITEM_CODE=? ";
			System.out.println("SQL :" + sql2);
			 pstmt = conn.prepareStatement(sql2);
			 pstmt.setString(1, itemCode);
			 rs = pstmt.executeQuery();
			 
			 if (rs.next())
			 {
				 stkOpt = rs.getString(1);
			 }
			}
					
		}
		catch (Exception e)
		{
			System.out.println("Exception in checkStkOpt " + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				throw new ITMException(e);
			}
		}
		System.out.println("Returning Stock Option : " + stkOpt);
		
		return stkOpt;
	}
	
	/**
	 * Reads one disparm value by product code and variable name; no row gives "NULLFOUND" and a
	 * null column gives an empty string.
	 */
	private String getDisparams(String prodCode, String fieldName,Connection conn) throws ITMException
	{
		String retVal = "";
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			System.out.println("in DISPARAMS ");
			stmt = conn.createStatement();
			String sql = "SELECT VAR_VALUE FROM DISPARM WHERE PRD_CODE ='"
				+ prodCode + "' AND VAR_NAME ='" + fieldName + "'";
			System.out.println("sql is of disparm" + sql);
			rs = stmt.executeQuery(sql);
			if (rs.next())
			{
				retVal = rs.getString(1);
			}
			else
			{
				retVal = "NULLFOUND";
			}
			stmt.close();
			stmt = null;
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
		if (retVal == null)
		{
			retVal = "";
		}
		System.out.println("value of disparm" + retVal);
		return retVal;
	}
	
	/**
	 * "create" opens the log file in append mode and writes the XML prolog and opening PROCESS_LOG
	 * tag; any other flag writes the closing tag and closes the writer. The name carries the time
	 * to the minute in 12-hour form, so runs sharing the same hh-mm on the same day append to one
	 * file.
	 */
	private void createCloseFile(String actionFlag) throws ITMException,Exception{
					
		try{
			String xmlVersion = null;
			xmlVersion = "<?xml version=\"1.0\"?>";
			
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh-mm");
			String timeStr = sdf.format(new Date());
			
			// The applnlog directory must already exist here; FileWriter throws otherwise and the
			// failure becomes an ITMException.
			String logFilePath = CommonConstants.JBOSSHOME + File.separator+ "applnlog";
			String logFileName = logFilePath + File.separator+ "ConsumeOrdIssLog_" + timeStr + ".xml";
			if(actionFlag.equals("create")){
				fw = new FileWriter(logFileName, true);
				bw = new BufferedWriter(fw);
				pw = new PrintWriter(bw);
				
				bw.write(xmlVersion);
				bw.newLine();
				bw.write("<PROCESS_LOG>");
				System.out.println("Log File Created ");
			} else {
				bw.newLine();
				bw.write("</PROCESS_LOG>");
				bw.close();
				System.out.println("Log File Closed ");
			}
		}
		catch(Exception e){
			System.out.println("Exception occured while creating log file - "+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
	}
	
	/**
	 * "newLine" writes a line separator; any other text is written as is, except that a leading
	 * XML prolog is removed so embedded replies do not repeat it inside PROCESS_LOG. Every call
	 * flushes, so the log holds everything written before a failure.
	 */
	private void writeLog(String natureOfWrite) throws ITMException, Exception{
		
		try{
			if(natureOfWrite.equals("newLine")){
				bw.newLine();
			} else {
				if(natureOfWrite.indexOf("<?xml version=\"1.0\"?>") == 0){
					natureOfWrite = natureOfWrite.replace("<?xml version=\"1.0\"?>", "");
				}
				bw.write(natureOfWrite);
			}
			bw.flush();
		}
		catch(Exception e){
			System.out.println("Exception occured while creating log file - "+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
	}
	
	/**
	 * Counts the nonblank item_code__ fields under the header's Detail1 node; on an exception the
	 * count reached so far is returned.
	 */
	private int getRowCountfrmHeader(Document hdrDom) {
		
		NodeList headerNodes;

		String currentNodeName = null;
		String currentNodeValue = null;
		
		int rowCount = 0;

		try {

			headerNodes = hdrDom.getElementsByTagName("Detail1").item(0)
					.getChildNodes();

			final int headerNodesCount = headerNodes.getLength();

			for (int ctr = 0; ctr < headerNodesCount; ctr++) {
				if (headerNodes.item(ctr).getNodeName().equals("#text")
						|| headerNodes.item(ctr).getNodeName().equals(
								"attribute")) {
					continue;
				}
				currentNodeName = headerNodes.item(ctr).getNodeName();
				currentNodeValue = genericUtility.getColumnValue(
						currentNodeName, hdrDom);
				if (currentNodeValue == null)
					currentNodeValue = "";
				if (currentNodeName.contains("item_code__")){
					if(currentNodeValue.length() > 0){
						rowCount++;
					}
				}
			}

		} catch(Exception ex){
			System.out.println("Exception ex " + ex.getMessage());
			ex.printStackTrace();
		}
		return rowCount;
	}
	
	/**
	 * Appends the text to a file named from empCode, objName and the current minute, creating the
	 * applnlog directory first if it is missing.
	 */
	@SuppressWarnings("unused")
	private void writeOutputFile(String valueXmlStr) throws ITMException,Exception{
					
		try{
			String xmlVersion = null;
			xmlVersion = "<?xml version=\"1.0\"?>";
			
			
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh-mm");
			String timeStr = sdf.format(new Date());
			
			
			
			String logFilePath = CommonConstants.JBOSSHOME + File.separator+ "applnlog";
			String outputFileName = logFilePath + File.separator+ empCode.trim() + "_" + objName.trim() + "_" + timeStr + ".xml";
			
			File logFile = new File(logFilePath);
			if(!logFile.exists()){
				logFile.mkdir();
			}
			outputWriter = new FileWriter(outputFileName, true);
			outputWriter.flush();
			outputWriter.write(valueXmlStr);
			outputWriter.flush();
			outputWriter.close();
		}
		catch(Exception e){
			System.out.println("Exception occured while creating log file - "+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
	}
	
	/**
	 * Undoes a generated issue: each detail line's allocation is released through updAllocTrace,
	 * stopping at the first failure, then the issue details and their tax rows are deleted and the
	 * header is zeroed, marked confirmed and approved by the login employee, and everything is
	 * committed. Answers an empty string on success and text on failure or exception.
	 */
	public String cancelConsIss(String tranId, String xtraParams, Connection connection) throws ITMException,Exception {
		System.out.println(" **************cancelConsIss() is call********** ");
		
		String sql = null;
		DistStkUpd distStkUpd = new DistStkUpd();
		PreparedStatement pstmt = null;
		double quantity = 0;
		String suffix = "I";
		String line = "";
		String itemCode = "";
		String locCode = "";
		String lotNo = "";
		String lotSl = "";
		String quantityStr = "";
		String siteCodeReq = "";
		Statement stmt = null;
		Statement stmt2 = null;
		ResultSet rs = null;
		String lineNo = "";
		int delCnt = 0;
		int updCnt = 0;
		String resultStr = "";
		String empCodeAprv = "";
		
		try {
			String sql1 = "SELECT D.CONS_ISSUE,D.ITEM_CODE, H.SITE_CODE__REQ,"
				+ "D.LINE_NO, D.LOC_CODE, D.LOT_NO, D.LOT_SL, "
				+ "D.QUANTITY FROM CONSUME_ISS_DET D,CONSUME_ISS H "
				+ "WHERE D.CONS_ISSUE = '" + tranId+ "' AND D.CONS_ISSUE =H.CONS_ISSUE";
			
			stmt = connection.createStatement();
			
			rs = stmt.executeQuery(sql1);
			
			// One map is reused for every line; every key is overwritten each time, so no value
			// carries over between lines.
			HashMap stkMap = new HashMap();
			
			empCodeAprv = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
			"loginEmpCode");
			
			while (rs.next()) {
				java.sql.Date issDate = new java.sql.Date(System.currentTimeMillis());
				
				String orderNo = rs.getString("CONS_ISSUE");
				itemCode = rs.getString("ITEM_CODE");
				siteCodeReq = rs.getString("SITE_CODE__REQ");
				lineNo = rs.getString("LINE_NO");
				locCode = rs.getString("LOC_CODE");
				lotNo = rs.getString("LOT_NO");
				lotSl = rs.getString("LOT_SL");
				quantityStr = rs.getString("QUANTITY");
				System.out.println(" lineNo : " + lineNo + " itemCode : "+ itemCode + " issueDate : " + issDate
						+ " locCode :" + locCode + " lotNo :" + lotNo
						+ " lotSl :" + lotSl + " quantityStr : "+ quantityStr);
				
				// A null quantity makes parseDouble throw, and the method answers with the
				// exception text.
				quantity = Double.parseDouble(quantityStr);
				// suffix is fixed at "I", so the allocation release runs for every detail line.
				if (suffix.equals("I")) {
					// The line number is left-padded and cut to three characters: "7" becomes "
					// 7" and "12" becomes " 12".
					line = "   " + lineNo;
					System.out.println(" line  :" + line);
					stkMap.put("tran_date", issDate);
					stkMap.put("ref_ser", "C-ISS");
					stkMap.put("ref_id", tranId);
					stkMap.put("ref_line", line
							.substring(line.length() - 3));
					stkMap.put("site_code", siteCodeReq);
					stkMap.put("item_code", itemCode);
					stkMap.put("loc_code", locCode);
					stkMap.put("lot_no", lotNo);
					stkMap.put("lot_sl", lotSl);
					// negative quantity releases the allocation
					stkMap.put("alloc_qty", new Double(-1 * quantity));
					stkMap.put("chg_user", GenericUtility.getInstance()
							.getValueFromXTRA_PARAMS(xtraParams, "loginCode"));
					stkMap.put("chg_term", GenericUtility.getInstance()
							.getValueFromXTRA_PARAMS(xtraParams, "termId"));
					stkMap.put("chg_win","W_CONSUME_ISSUE");
					
					System.out.println(" Calling DistStkUpdEJB.....");
					int retValue = distStkUpd.updAllocTrace(stkMap,	connection);
					if (retValue <= 0) {
						
						System.out.println(" distStkUpd.UpdAllocTrace(HashMap, Connection) : Not able to Sucessuful! ");
						resultStr = "Unsuccesssful distStkUpd.UpdAllocTrace(HashMap, Connection) : ";
						break;
					}
					System.out.println(" distStkUpd.UpdAllocTrace(HashMap, Connection) : Sucessuful! ");
				}
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			
			// On a failed release the deletes and update are skipped and nothing is committed
			// here; process then rolls back.
			if (resultStr != null && resultStr.trim().length() != 0) {
				return resultStr;
			}
			// DELETE COMMAND
			sql = "delete from CONSUME_ISS_DET where cons_issue = '" + tranId+ "'";
			System.out.println(" Delete sql is ===>>> " + sql);
			stmt = connection.createStatement();
			delCnt = stmt.executeUpdate(sql);

			// DELETE COMMAND
			sql = "delete from taxtran where tran_code =' C-ISS' and tran_id = '" + tranId + "'";
			System.out.println(" Delete taxtran records sql ===>>> " + sql);
			stmt2 = connection.createStatement();
			delCnt = stmt2.executeUpdate(sql);
			
			sql = "update consume_iss set amount = 0 ,net_amt = 0 ,tax_amt = 0 ,net_amt__bc = 0 ,"
				+ "confirmed = 'Y',conf_date = fn_sysdate() ,emp_code__aprv = ? where cons_issue = ?";
			System.out.println(" Update consume_iss records sql ===>>> " + sql);
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, empCodeAprv);
			pstmt.setString(2, tranId);
			updCnt = pstmt.executeUpdate();
			
			// One commit covers the allocation releases, the deletes and the header update
			// together.
			connection.commit();


			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
			if (stmt2 != null) {
				stmt2.close();
				stmt2 = null;
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			
		} catch (Exception e) {
			
			System.out.println(" Exception in the cancelConsIss =======>>>>>> "+ e.getMessage());
			
			e.printStackTrace();
			// Exceptions come back as text, which process treats as a failed release because its
			// length is above zero.
			return "Exception in method cancelConsIss() : " + e.getMessage();
		} finally {
			System.out.println(" Finally in the cancelConsIss method() ");
			
		}
		return resultStr;
	}
	
	/**
	 * Returns the exchange rate between the two currencies for the transaction date,
	 * 1 when both currencies are the same and 0 when no rate is found.
	 */
	public double getDailyExchRate(String fromCurrCode, String toCurrCode,	String tranDate, Connection conn) {
		String errString = "";
		Statement stmt = null;
		ResultSet rs = null;
		String parties = null;
		System.out.println("Currency Code : '" + fromCurrCode + "'");
		System.out.println("Currency Code To: '" + toCurrCode + "'");
		System.out.println("Tran Date : " + tranDate);
		double exchRate = 0.0d;
	    
		try {
			// One statement serves both queries; the second executeQuery replaces the first result
			// set.
			Statement rateStmt = conn.createStatement();
			System.out.println("In getDailyExchRate method");
			// Matching codes return 1 before any query runs; a null fromCurrCode throws into the
			// catch and yields 0.
			if (fromCurrCode.equals(toCurrCode)) {
				System.out.println("both are equal so returning 1");
				return 1.0d;
			}
			
			// The transaction date is parsed with the mask dd/MM/yy, and the first sell rate whose
			// date range covers it is taken.
			String sql = "select exch_rate__sell from daily_exch_rate_sell_buy "
				+ "\twhere\t "
				+ "curr_code = '"+ fromCurrCode+"' "
				+ "and "
				+ "curr_code__to = '"+ toCurrCode+ "' "
				+ "and "
				+ "to_date('"+ tranDate +"'"
				+ ",'dd/MM/yy') between from_date and to_date";
			System.out.println("SQL 1:" + sql);
			rs = rateStmt.executeQuery(sql);
			if (rs.next()) {
				exchRate = rs.getDouble(1);
			}

			// A missing or zero daily rate falls back to the exch_rate table for the same pair and
			// date.
			if (exchRate == 0.0d) {
				sql = "select exch_rate "
					+ "from exch_rate where\t "
					+ "curr_code__from = '"+ fromCurrCode+ "' "
					+ "and "
					+ "curr_code__to = '"+ toCurrCode+ "' "
					+ "and "
					+ "to_date('"+ tranDate+ "'"
					+ ",'dd/MM/yy') between date__from and date__to";
				System.out.println("SQL 2:" + sql);
				rs = rateStmt.executeQuery(sql);
				if (rs.next()) {
					exchRate = rs.getDouble(1);
				}
			}
		} catch (Exception e) {
			// Errors are only printed, so the caller gets 0 or any rate read before the failure.
			System.out.println("Error in Exchange Rate :" + e);
			
		}
		System.out.println("Returning Exchange Rate [getDailyExchRate] : "+ exchRate);
		return exchRate;

	}
	
}
