/*
 * Handles issue documents whose header (form 1) names an experiment, project and site, and whose
 * detail rows (form 2) list items, lots and quantities. itemChanged answers a changed column with
 * XML holding the fields to refresh. wfValData answers with the error text for the first invalid
 * field. postSaveRec posts every detail line of a saved issue to stock and marks its header
 * confirmed. When a lot is typed on a detail row, getDefaultValuesForDetail builds the default row
 * from EXPR_BILL lines and available stock, with getNextRecord and getQtyFromStkAndExprBill sizing
 * what is left to issue. itemChanged keeps the login values and its connection in instance fields,
 * and wfValData reads userId from those fields, so its messages use what the last itemChanged call
 * on the same instance stored.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Session bean that inherits parseString, getConnection, getErrorString, getValueFromXTRA_PARAMS
 * and the date-format getters from ValidatorEJB. Each public entry point either opens its own
 * connection or works on the one it is given, and replies with an XML or message string.
 */
@Stateless
public class RndIssue extends ValidatorEJB implements RndIssueRemote,
		RndIssueLocal {
	/**
	 * Filled from xtraParams only by the Document form of itemChanged. wfValData passes userId to
	 * getErrorString, so it gets the value from the last itemChanged call on this instance, or ""
	 * if none has run.
	 */
	String empCode = "", loginSite = "", userId = "";
	/**
	 * Written by itemChanged and wfValData on each call. postSaveRec declares a local variable
	 * with the same name, which hides this field there.
	 */
	String applDateFormat = "";
	/**
	 * Shared helper whose getColumnValue reads a named column from a parsed document. The
	 * three-argument form is called with dom2 and "2" when reading from the document that wraps
	 * all detail rows.
	 */
	GenericUtility genericUtility = GenericUtility.getInstance();
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	/**
	 * Used only by itemChanged, which assigns it from getConnection and closes and clears it in
	 * finally. wfValData declares a local conn that hides this field, and postSaveRec is handed
	 * its connection by the caller.
	 */
	Connection conn = null;

	/**
	 * Parses the current row, the header form and, when it is non-blank, the detail-row text, then
	 * delegates to the Document form. Any exception, including an ITMException from the delegate,
	 * is printed and swallowed, so the caller receives "" rather than an error.
	 */
	@Override
	public String itemChanged(String xmlString, String xmlString1,
			String xmlString2, String objContext, String currentColumn,
			String editFlag, String xtraParams) throws RemoteException,
			ITMException {

		Document dom = null, dom1 = null, dom2 = null;
		String retString = "";
		try {
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			// The detail text is wrapped in one Root element so that several sibling rows parse as
			// a single document. When the text is blank, dom2 stays null and later reads from it
			// receive null.
			if (xmlString2.trim().length() > 0) {
				dom2 = parseString("<Root>" + xmlString2 + "</Root>");

			}
			retString = itemChanged(dom, dom1, dom2, objContext, currentColumn,
					editFlag, xtraParams);
		} catch (Exception e) {
			System.out
					.println("Exception : [][itemChanged(String,String)] :==>\n"
							+ e.getMessage());
		}
		return retString;
	}

	/**
	 * Builds the reply as a header echoing editFlag, then, for form 1 or 2, one Detail element
	 * with the fields to refresh for currentColumn, then </Root>. Any other form number gives the
	 * header and an empty Root. For lot_no on form 2 the reply is the complete string returned by
	 * getDefaultValuesForDetail instead.
	 */
	@Override
	public String itemChanged(Document dom, Document dom1, Document dom2,
			String objContext, String currentColumn, String editFlag,
			String xtraParams) throws RemoteException, ITMException {
		String sql = "";
		String columnValue = "";
		String projCode = "", siteCode = "";
		String currTime = "";
		int currentFormNo = 0;
		double rate = 0.0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		StringBuffer valueXmlString = null;

		try {
			// The connection goes into the shared field, and the finally block below closes it on
			// every path, including the early return for lot_no.
			conn = getConnection();
			applDateFormat = getApplDateFormat();
			String dbDateFormat = getDBDateFormat();
			System.out.println("Future plan Aformat is(getApplDateFormat) " + applDateFormat
					+ "Dformat is(getDBDateFormat) " + dbDateFormat);
			// Timestamp.toString gives text of the form yyyy-mm-dd hh:mm:ss.fffffffff. It is
			// parsed with the database date pattern and formatted again with the application
			// pattern to give currDate, which itm_default on form 1 uses as the issue date.
			Timestamp currTimestamp = new Timestamp(System.currentTimeMillis());
			Date now = new SimpleDateFormat(dbDateFormat).parse(currTimestamp.toString());
			String currDate = new SimpleDateFormat(applDateFormat).format(now);
			String currDateTime = currTimestamp.toString();
			System.out.println(" Current time with date is " + currDateTime);
			if (currDateTime != null) {
				// Positions 11 to 15 of the timestamp text are the hours and minutes, so a time of
				// 14:05:33 gives "14:05". myDate joins this to currDate and is only printed.
				currTime = currDateTime.substring(11, 16);
			}
			String myDate = currDate + " " + currTime;
			System.out.println("My date format is " + myDate);
			// The login values are read under the keys loginCode, loginSiteCode and loginEmpCode
			// and are stored in instance fields. postSaveRec reads its user under a different key,
			// userId.
			userId = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			loginSite = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
			empCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			System.out.println("LoginSiteCode (I)::::::::::::::: " + loginSite);
			System.out.println("UserId (I):::::::::::::::::::::::: " + userId);
			System.out.println("EmpCode (I)::::::::::::::::::::: " + empCode);

			// A null or blank objContext leaves form 0, which falls to the default branch and
			// returns an empty Root. A non-numeric value is wrapped in ITMException here, and the
			// outer catch wraps it again.
			try {
				if (objContext != null && objContext.trim().length() > 0)
					currentFormNo = Integer.parseInt(objContext);
				System.out.println("[QcOrderArEJB] [itemChanged] :currentFormNo ....." + currentFormNo);
			} catch (Exception e) {
				System.out.println("Exception :[QcOrderArEJB][itemChanged] currentFormNo:==>\n" + e.getMessage());
				throw new ITMException(e);
			}

			// The declaration uses CommonConstants.ENCODING. editFlag is copied into the header
			// unescaped.
			valueXmlString = new StringBuffer("<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING
					+ "'?>\r\n<Root>\r\n<header>\r\n<editFlag>");
			System.out.println("Encoding format is " + valueXmlString.toString());
			valueXmlString.append(editFlag).append("</editFlag>\r\n</header>\r\n");

			switch (currentFormNo) {
			case 1: {
				System.out.println("XXXXXXXXXXXX\tI N S I D E  C A S E -> 1\t\tXXXXXXXXXXXX ");
				// Only the first Detail1 element is read. If there is none, item(0) returns null
				// and getChildNodes throws, which the outer catch turns into an ITMException.
				NodeList parentNodeList = dom.getElementsByTagName("Detail1");
				int parentNodeListLength = parentNodeList.getLength();
				System.out.println("parentnodelistlength is now" + parentNodeListLength);
				System.out.println("inside case1 testing parentnodelist of type nodelist" + parentNodeList);
				Node parentNode = parentNodeList.item(0);
				System.out.println("testing parentnode of type node" + parentNode);
				NodeList childNodeList = parentNode.getChildNodes();
				System.out.println("testing childnodelist of type nodelist" + childNodeList);
				int ctr = 0;
				int childNodeListLength = childNodeList.getLength();
				System.out.println("length of childnodelistlength is " + childNodeListLength);
				String childNodeName;
				// read the value of the changed column
				do {
					Node childNode = childNodeList.item(ctr);
					System.out.println("childnode is" + childNode);
					childNodeName = childNode.getNodeName();
					System.out.println("childNodeName is" + childNodeName);
					if (childNodeName.equals(currentColumn) && childNode.getFirstChild() != null) {
						columnValue = childNode.getFirstChild().getNodeValue().trim();
						System.out.println("columnvalue is" + columnValue);
					}
					ctr++;
				} while (ctr < childNodeListLength && !childNodeName.equals(currentColumn));

				valueXmlString.append("<Detail>\r\n");
				// On a new header row, confirm is reset to N and the issue date defaults to
				// today's date in the application format.
				if (currentColumn.trim().equals("itm_default")) {
					valueXmlString.append("<confirm>").append("N").append("</confirm>");
					valueXmlString.append("<expr_iss_date>").append(currDate).append("</expr_iss_date>");
				}
				if (currentColumn.trim().equals("itm_defaultedit&&&&")) {
					if (Integer.parseInt(genericUtility.getColumnValue("line_no", dom2, "2") == null ? "0"
							: genericUtility.getColumnValue("line_no", dom2, "2")) > 0) {
						valueXmlString.append("<expr_no protect = '1'>")
								.append(genericUtility.getColumnValue("expr_no", dom1))
								.append("</expr_no>");
					}
				} else if (currentColumn.trim().equals("expr_no") && columnValue != null) {
					try {
						// The experiment header supplies the project and site, which are returned
						// protected, and each code's description is then looked up. If no
						// experiment row matches, both codes stay "" and the two lookups run with
						// "".
						sql = "SELECT PROJ_CODE,SITE_CODE FROM EXPR_HDR WHERE EXPR_NO = ?";
						System.out.println("sql is" + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, columnValue);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							projCode = rs.getString(1);
							siteCode = rs.getString(2);
						}
						// Each statement is closed before pstmt is reassigned. Closing a JDBC
						// statement also closes its result set.
						pstmt.close();
						valueXmlString.append("<proj_code protect ='1'>").append(projCode).append("</proj_code>\r\n");
						valueXmlString.append("<site_code protect ='1'>").append(siteCode).append("</site_code>\r\n");

						sql = "SELECT DESCR FROM SITE WHERE SITE_CODE = ?";
						System.out.println("sql is" + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, siteCode);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							String descr = rs.getString(1);
							// Descriptions go inside CDATA so that characters such as & or < in
							// the text do not break the reply XML.
							valueXmlString.append("<site_descr protect = '1'>").append("<![CDATA[")
									.append(descr).append("]]>").append("</site_descr>");
						}
						pstmt.close();

						sql = "SELECT DESCR FROM PROJECT WHERE PROJ_CODE = ?";
						System.out.println("sql is" + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, projCode);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							String descr = rs.getString(1);
							valueXmlString.append("<project_descr protect = '1'>").append("<![CDATA[")
									.append(descr).append("]]>").append("</project_descr>");
						}
						pstmt.close();
					} catch (Exception e) {
						System.out.println("Exception :[::] " + sql + e.getMessage());
						e.printStackTrace();
					}
				}
				valueXmlString.append("</Detail>\r\n");
				break;
			}

			case 2: {
				System.out.println("XXXXXXXXXXXX\tI N S I D E  C A S E -> 2\t\tXXXXXXXXXXXX ");
				// Same scan as form 1, but over the first Detail2 element, which for a detail edit
				// is the row being changed.
				NodeList parentNodeList = dom.getElementsByTagName("Detail2");
				int parentNodeListLength = parentNodeList.getLength();
				System.out.println("parentnodelistlength is now" + parentNodeListLength);
				System.out.println("inside case 2 testing parentnodelist of type nodelist" + parentNodeList);
				Node parentNode = parentNodeList.item(0);
				System.out.println("testing parentnode of type node" + parentNode);
				NodeList childNodeList = parentNode.getChildNodes();
				System.out.println("testing childnodelist of type nodelist" + childNodeList);
				int ctr = 0;
				int childNodeListLength = childNodeList.getLength();
				System.out.println("length of childnodelistlength is " + childNodeListLength);
				String childNodeName;
				// read the value of the changed column
				do {
					Node childNode = childNodeList.item(ctr);
					System.out.println("childnode is" + childNode);
					childNodeName = childNode.getNodeName();
					System.out.println("childNodeName is" + childNodeName);
					if (childNodeName.equals(currentColumn) && childNode.getFirstChild() != null) {
						columnValue = childNode.getFirstChild().getNodeValue().trim();
						System.out.println("columnvalue is" + columnValue);
					}
					ctr++;
				} while (ctr < childNodeListLength && !childNodeName.equals(currentColumn));

				valueXmlString.append("<Detail>\r\n");
				// A new detail row copies the adjustment site, its description and the operation
				// from the header form dom1, and the alternate conversion factor starts at 1.
				if (currentColumn.trim().equals("itm_default")) {
					valueXmlString.append("<site_code__adj>")
							.append(genericUtility.getColumnValue("site_code", dom1))
							.append("</site_code__adj>");
					valueXmlString.append("<site_descr>")
							.append(genericUtility.getColumnValue("site_descr", dom1))
							.append("</site_descr>");
					valueXmlString.append("<operation>")
							.append(genericUtility.getColumnValue("operation", dom1))
							.append("</operation>");
					valueXmlString.append("<conv_qty__alt>").append("1").append("</conv_qty__alt>");
				} else if (currentColumn.trim().equals("unit")) {
					if (columnValue != null) {
						String quantity = genericUtility.getColumnValue("quantity", dom);
						String unitStd = genericUtility.getColumnValue("unit__std", dom) == null ? ""
								: genericUtility.getColumnValue("unit__std", dom);
						String itemCode = genericUtility.getColumnValue("item_code", dom);
						String unit = columnValue;
						System.out.println("unt" + unit + "untStd" + unitStd + "itemCode" + itemCode
								+ "quantity" + quantity);
						double convFact = 0.0;
						// A factor of 0 makes getConvQuantityFact use the factor it finds in
						// UOMCONV. A quantity that is missing or non-numeric throws from
						// parseDouble and ends the call in ITMException.
						ArrayList convQtyList = getConvQuantityFact(unit, unitStd, itemCode,
								Double.parseDouble(quantity), convFact, conn);
						// If getConvQuantityFact caught an SQL error it returns an empty list, and
						// get(0) then throws into the outer catch.
						double convQtyAlt = Double.parseDouble((String) convQtyList.get(0));
						double quantityStd = Double.parseDouble((String) convQtyList.get(1));
						valueXmlString.append("<quantity__std protect ='1'>").append(getFormatedValue(quantityStd, 6))
								.append("</quantity__std>\r\n");
						valueXmlString.append("<conv_qty__alt>").append(getFormatedValue(convQtyAlt, 6))
								.append("</conv_qty__alt>\r\n");
					}
				} else if (currentColumn.trim().equals("conv_qty__alt")) {
					// The standard quantity is the row quantity times the new factor. For example,
					// 2.5 times 4 is 10.0, which getFormatedValue writes as "10".
					if (columnValue != null) {
						double quantityStd = Double.parseDouble(genericUtility.getColumnValue("quantity", dom))
								* Double.parseDouble(columnValue);
						System.out.println("stdQuantity" + quantityStd);
						valueXmlString.append("<quantity__std protect ='1'>")
								.append(getFormatedValue(quantityStd, 6)).append("</quantity__std>\r\n");
					}
				} else if (currentColumn.trim().equals("quantity")) {
					// Same conversion as for unit, but driven by the newly typed quantity. The
					// quantity is also echoed back with at most 6 decimals, so "12.5000" comes
					// back as "12.5".
					if (columnValue != null) {
						String unit = genericUtility.getColumnValue("unit", dom) == null ? ""
								: genericUtility.getColumnValue("unit", dom);
						String unitStd = genericUtility.getColumnValue("unit__std", dom) == null ? ""
								: genericUtility.getColumnValue("unit__std", dom);
						String itemCode = genericUtility.getColumnValue("item_code", dom);
						System.out.println("unt" + unit + "untStd" + unitStd + "itemCode" + itemCode);
						double convFact = 0.0;
						ArrayList convQtyList = getConvQuantityFact(unit, unitStd, itemCode,
								Double.parseDouble(columnValue), convFact, conn);
						double convQtyAlt = Double.parseDouble((String) convQtyList.get(0));
						double quantityStd = Double.parseDouble((String) convQtyList.get(1));
						valueXmlString.append("<quantity__std protect ='1'>").append(getFormatedValue(quantityStd, 6))
								.append("</quantity__std>\r\n");
						valueXmlString.append("<conv_qty__alt>").append(getFormatedValue(convQtyAlt, 6))
								.append("</conv_qty__alt>\r\n");
						valueXmlString.append("<quantity>")
								.append(getFormatedValue(Double.parseDouble(genericUtility.getColumnValue("quantity",
										dom)), 6)).append("</quantity>\r\n");
					}
				} else if (currentColumn.trim().equals("site_code__adj")) {
					// Refreshes the site description and then the stock rate for the row's item,
					// this site and the row's lot. A null description is written as "".
					if (columnValue != null) {
						try {
							sql = "SELECT DESCR FROM SITE WHERE SITE_CODE = ?";
							System.out.println("sql is" + sql);
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, columnValue);
							rs = pstmt.executeQuery();
							String siteDescr = "";
							if (rs.next()) {
								siteDescr = rs.getString("descr");
							}
							pstmt.close();
							valueXmlString.append("<site_descr protect ='1'>")
									.append(siteDescr == null ? "" : siteDescr).append("</site_descr>\r\n");
							String itemCode = genericUtility.getColumnValue("item_code", dom);
							String lotNo = genericUtility.getColumnValue("lot_no", dom);
							// dual is the one-row table that lets the ddf_get_stkrate function be
							// called through SELECT. Its three arguments are item, site and lot,
							// in that order.
							sql = "select ddf_get_stkrate(?,?,?) from dual";
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, itemCode);
							pstmt.setString(2, columnValue);
							pstmt.setString(3, lotNo);
							System.out.println(sql);
							rs = pstmt.executeQuery();
							// rate keeps 0.0 when the function returns no row or null, and it is
							// written with at most 3 decimals.
							if (rs.next()) {
								String stkRate = rs.getString(1);
								if (stkRate != null) {
									rate = Double.parseDouble(stkRate);
								}
							}
							valueXmlString.append("<rate protect ='1'>").append(getFormatedValue(rate, 3))
									.append("</rate>\r\n");
						} catch (Exception e) {
							System.out.println("Exception :[::] " + sql + e.getMessage());
							e.printStackTrace();
						}
					}
				} else if (currentColumn.trim().equals("item_code")) {
					// Refreshes the item description and then the stock rate. This lookup uses the
					// new item code with the row's adjustment site and lot.
					if (columnValue != null) {
						try {
							sql = "SELECT DESCR FROM ITEM WHERE ITEM_CODE = ?";
							System.out.println("sql is" + sql);
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, columnValue);
							rs = pstmt.executeQuery();
							String itemDescr = "";
							if (rs.next()) {
								itemDescr = rs.getString("descr");
							}
							pstmt.close();
							valueXmlString.append("<item_descr protect ='1'>")
									.append(itemDescr == null ? "" : itemDescr).append("</item_descr>\r\n");
							String siteCodeAdj = genericUtility.getColumnValue("site_code__adj", dom);
							String lotNo = genericUtility.getColumnValue("lot_no", dom);
							sql = "select ddf_get_stkrate(?,?,?) from dual";
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, columnValue);
							pstmt.setString(2, siteCodeAdj);
							pstmt.setString(3, lotNo);
							System.out.println(sql);
							rs = pstmt.executeQuery();
							if (rs.next()) {
								String stkRate = rs.getString(1);
								if (stkRate != null) {
									rate = Double.parseDouble(stkRate);
								}
							}
							valueXmlString.append("<rate protect ='1'>").append(getFormatedValue(rate, 3))
									.append("</rate>\r\n");
						} catch (Exception e) {
							System.out.println("Exception :[::] " + sql + e.getMessage());
							e.printStackTrace();
						}
					}
				} else if (currentColumn.trim().equals("lot_no") && columnValue != null) {
					try {
						String lotNo = genericUtility.getColumnValue("lot_no", dom).trim();
						// operation must be numeric before defaults are fetched
						Integer.parseInt(genericUtility.getColumnValue("operation", dom));
						// Returning from inside the outer try still runs its finally, which closes
						// conn only after getDefaultValuesForDetail has finished using it.
						return getDefaultValuesForDetail(dom2, dom1, dom, lotNo, conn);
					} catch (Exception e) {
						System.out.println("Exception :[::] " + sql + e.getMessage());
						e.printStackTrace();
					}
				}
				valueXmlString.append("</Detail>\r\n");
				break;
			}

			default:
				break;
			}

			valueXmlString.append("</Root>\r\n");

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Exception :[QcOrderArEJB][itemChanged] :==>\n" + e.getMessage());
			throw new ITMException(e);
		} finally {
			// The shared field is cleared after closing, so no closed connection stays on the
			// instance between calls. A failure to close is rethrown as ITMException.
			try {
				if (conn != null) {
					conn.close();
					conn = null;
				}

				System.out.println("finally Connection Closed.......");

			} catch (SQLException e) {
				System.out.println("Exception :[QcOrderArEJB][itemChanged::finally] :==>\n"+ e.getMessage());
				e.printStackTrace();

				throw new ITMException(e);

			}

		}

		// valueXmlString is set on every path that reaches this point, because each failure before
		// it is created throws.
		return valueXmlString.toString();
	}

	/**
	 * The no-argument form checks nothing and always reports no error.
	 */
	@Override
	public String wfValData() throws RemoteException, ITMException {
		return "";
	}

	/**
	 * Parses the three strings the same way as itemChanged and delegates. Unlike itemChanged, any
	 * parse or validation failure is rethrown as ITMException instead of being turned into an
	 * empty reply.
	 */
	@Override
	public String wfValData(String xmlString, String xmlString1,
			String xmlString2, String objContext, String editFlag,
			String xtraParams) throws RemoteException, ITMException {
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String retString = null;

		System.out.println("calling wfvalData mtehod");

		try {
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);

			if (xmlString2.trim().length() > 0) {
				dom2 = parseString("<Root>" + xmlString2 + "</Root>");

			}

			retString = wfValData(dom, dom1, dom2, objContext, editFlag,
					xtraParams);
		} catch (Exception e) {
			System.out
					.println("Exception : RndIssueEJB : wfValData(String xmlString) : ==>\n"
							+ e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		return retString;
	}

	/**
	 * Checks the fields of form objContext. Only the first failing field's error is returned, and
	 * each break leaves the field loop. An empty string means valid. Exceptions are printed and
	 * rethrown as ITMException.
	 */
	@Override
	public String wfValData(Document dom, Document dom1, Document dom2,
			String objContext, String editFlag, String xtraParams)
			throws RemoteException, ITMException {
		String errString = "";
		String sql = "";
		String siteCodeAdj = "";
		int currentFormNo = 0;
		int count = 0;
		// This local hides the conn field, so validation opens and closes its own connection and
		// leaves the field that itemChanged uses untouched.
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		NodeList childNodeList = null;
		Node childNode = null;
		String childNodeName = "";
		int childNodeListLength = 0;

		try {
			applDateFormat = getApplDateFormat();
			conn = getConnection();
			System.out.println("in try1 of wfValData::::::::::::::::: ");
			// A non-numeric objContext throws NumberFormatException, which the outer catch wraps
			// in ITMException.
			if (objContext != null && objContext.trim().length() > 0) {
				currentFormNo = Integer.parseInt(objContext);
			}

			switch (currentFormNo) {
			case 1:
				System.out.println("********** IN SIDE CASE 1 *********  ");
				// Only the children of the first Detail1 are checked, in document order, so which
				// error is reported depends on which failing field comes first.
				childNodeList = dom.getElementsByTagName("Detail1").item(0).getChildNodes();
				childNodeListLength = childNodeList.getLength();
				for (int ctr = 0; ctr < childNodeListLength; ctr++) {
					childNode = childNodeList.item(ctr);
					childNodeName = childNode.getNodeName();
					System.out.println("childNodeName:::::::::::::::: " + childNodeName);
					// The experiment number must be present and must exist in expr_hdr. For a
					// header with no expr_iss_no yet, the experiment must also have no earlier
					// issue for the same operation.
					if (childNodeName.equals("expr_no")) {
						if (childNode.getFirstChild() == null
								|| childNode.getFirstChild().getNodeValue().trim().length() <= 0) {
							errString = getErrorString("expr_no", "VTINVEXPR1", userId);
							break;
						}
						// The operation is taken from dom1, with a missing value treated as 0. A
						// non-numeric value throws and ends in ITMException.
						int operation = Integer.parseInt(genericUtility.getColumnValue("operation", dom1) == null ? "0"
								: genericUtility.getColumnValue("operation", dom1));
						String exprNo = childNode.getFirstChild().getNodeValue().trim();
						String exprIssNo = genericUtility.getColumnValue("expr_iss_no", dom1);
						sql = "select count(1) from expr_hdr where expr_no = ?";
						System.out.println("SQL is :::::::::::::::::::: " + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, exprNo);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							System.out.println("Rs.next() for SITE:::::::::::::::::::: ");
							count = rs.getInt(1);
						}
						pstmt.close();
						System.out.println("Sitecount :::::::::::::::::::: " + count);
						if (count == 0) {
							errString = getErrorString("expr_no", "VTINVEXPR0", userId);
							break;
						}
						// operation is an int, so concatenating it into the SQL adds only digits.
						sql = "select count(1) from expr_iss_hdr where expr_no = ? and operation = " + operation + " ";
						System.out.println("SQL is :::::::::::::::::::: " + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, exprNo);
						rs = pstmt.executeQuery();
						count = 0;
						if (rs.next()) {
							System.out.println("Rs.next() for SITE:::::::::::::::::::: ");
							count = rs.getInt(1);
						}
						pstmt.close();
						// an issue already exists for this experiment and operation
						if (count > 0 && exprIssNo == null) {
							errString = getErrorString("expr_no", "VTINVEXPR2", userId);
							break;
						}
					} else if (childNodeName.equals("operation")) {
						if (childNode.getFirstChild() == null
								|| childNode.getFirstChild().getNodeValue().trim().length() <= 0) {
							errString = getErrorString("operation", "VTINVOPR03", userId);
							break;
						}
						int operation = Integer.parseInt(childNode.getFirstChild().getNodeValue().trim());
						// When getColumnValue returns null here, for example when dom2 is null
						// because no detail text came in, the equality check further down is
						// skipped.
						String detailOperation = genericUtility.getColumnValue("operation", dom2, "2");
						sql = " select count(*)as count from expr_bill where item_code is not null and expr_no = ?  and operation = "
								+ Integer.parseInt(genericUtility.getColumnValue("operation", dom)) + "";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, genericUtility.getColumnValue("expr_no", dom));
						rs = pstmt.executeQuery();
						if (rs.next()) {
							System.out.println("count for expr_no:::::::");
							count = rs.getInt(1);
						}
						pstmt.close();
						System.out.println("operation :::::::::::::::::::: " + count);
						if (count == 0) {
							errString = getErrorString("operation", "VTINVOPR01", userId);
							break;
						}
						if (detailOperation != null && operation != Integer.parseInt(detailOperation)) {
							errString = getErrorString("operation", "VTINVOPR02", userId);
							break;
						}
					} else if (childNodeName.equals("site_code")) {
						if (childNode.getFirstChild() == null) {
							errString = getErrorString("site_code", "VMSITE", userId);
							break;
						}
						String siteCode = childNode.getFirstChild().getNodeValue().trim();
						sql = "select count(1) from site where site_code = ?";
						System.out.println("SQL is :::::::::::::::::::: " + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, siteCode);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							System.out.println("Rs.next() for SITE:::::::::::::::::::: ");
							count = rs.getInt(1);
						}
						pstmt.close();
						System.out.println("Sitecount :::::::::::::::::::: " + count);
						if (count == 0) {
							errString = getErrorString("site_code", "VMSITE1", userId);
							break;
						}
					} else if (childNodeName.equals("proj_code")) {
						if (childNode.getFirstChild() == null) {
							errString = getErrorString("proj_code", "VTINVPROJ0", userId);
							break;
						}
						String projCode = childNode.getFirstChild().getNodeValue().trim();
						sql = "select count(1) from project where proj_code = ?";
						System.out.println("SQL is ::::::::::::::::::::" + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, projCode);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							System.out.println("Rs.next() for PROJECT  :::::::::::::::::::: ");
							count = rs.getInt(1);
						}
						pstmt.close();
						System.out.println("Project count:::::::::::::::::::: " + count);
						if (count == 0) {
							errString = getErrorString("proj_code", "VTINVPROJ1", userId);
							break;
						}
					}
				}
				break;

			case 2:
				System.out.println("********** IN SIDE CASE 2 *********  ");
				// Form 2 validates the first Detail2 element, which is the row being saved. The
				// other rows are reached through dom2 in isBillLineQtyExceeded.
				childNodeList = dom.getElementsByTagName("Detail2").item(0).getChildNodes();
				childNodeListLength = childNodeList.getLength();
				for (int ctr = 0; ctr < childNodeListLength; ctr++) {
					childNode = childNodeList.item(ctr);
					childNodeName = childNode.getNodeName();
					System.out.println("childNodeName:::::::::::::::: " + childNodeName);
					// The bill line must be present. isBillLineQtyExceeded then adds up
					// quantity__std over every detail row tied to that bill line and fails if the
					// sum is greater than this row's quantity__std_bill. For example, rows of 4
					// and 7 against a bill quantity of 10 give 11, which yields VTINVQTY00.
					if (childNodeName.equals("line_no__bill")) {
						if (childNode.getFirstChild() == null
								|| childNode.getFirstChild().getNodeValue().trim().length() <= 0) {
							errString = getErrorString("line_no__bill", "VTINVBLINE", userId);
							break;
						}
						int billLine = Integer.parseInt(childNode.getFirstChild().getNodeValue().trim());
						// line_no and quantity__std_bill are read from the row. parseInt and
						// parseDouble throw when either is missing or non-numeric, which ends in
						// ITMException.
						int lineNo = Integer.parseInt(genericUtility.getColumnValue("line_no", dom));
						double qtyStdBill = Double.parseDouble(genericUtility.getColumnValue("quantity__std_bill",
								dom));
						if (isBillLineQtyExceeded(dom2, billLine, qtyStdBill, lineNo)) {
							errString = getErrorString("line_no__bill", "VTINVQTY00", userId);
							break;
						}
					} else if (childNodeName.equals("site_code__adj")) {
						if (childNode.getFirstChild() == null
								|| childNode.getFirstChild().getNodeValue().trim().length() <= 0) {
							errString = getErrorString("site_code", "VMSITE", userId);
							break;
						}
						// siteCodeAdj is a method variable that the lot_no check later reads. If
						// lot_no comes before site_code__adj in the row, that stock query runs
						// with "".
						siteCodeAdj = childNode.getFirstChild().getNodeValue().trim();
						String headerSiteCode = genericUtility.getColumnValue("site_code", dom1);
						if (checkSiteCodeFromGencodes(siteCodeAdj, conn) != 1
								&& !headerSiteCode.equals(siteCodeAdj)) {
							errString = getErrorString("site_code", "VTIVSITE", userId);
							break;
						}
						sql = "select count(1) from site where site_code = ?";
						System.out.println("SQL is :::::::::::::::::::: " + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, siteCodeAdj);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							System.out.println("Rs.next() for SITE:::::::::::::::::::: ");
							count = rs.getInt(1);
						}
						pstmt.close();
						System.out.println("Sitecount :::::::::::::::::::: " + count);
						if (count == 0) {
							errString = getErrorString("site_code", "VMSITE1", userId);
							break;
						}
					} else if (childNodeName.equals("unit")) {
						if (childNode.getFirstChild() == null
								|| childNode.getFirstChild().getNodeValue().trim().length() <= 0) {
							errString = getErrorString("unit", "VTINVUNT01", userId);
							break;
						}
						String unit = childNode.getFirstChild().getNodeValue().trim();
						sql = "select count(1) from uom where unit = ?";
						System.out.println("SQL is :::::::::::::::::::: " + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, unit);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							count = rs.getInt(1);
							System.out.println(" unit:::::::::::::::::::: " + count);
						}
						pstmt.close();
						System.out.println("unit :::::::::::::::::::: " + count);
						if (count == 0) {
							errString = getErrorString("unit", "VTINVUNT00", userId);
							break;
						}
					} else if (childNodeName.equals("quantity__std")) {
						if (childNode.getFirstChild() != null
								&& childNode.getFirstChild().getNodeValue().trim().length() > 0
								&& Double.parseDouble(childNode.getFirstChild().getNodeValue().trim()) <= 0.0) {
							errString = getErrorString("quantity__std", "VTINVQTY01", userId);
							break;
						}
					} else if (childNodeName.equals("conv_qty__alt")) {
						if (childNode.getFirstChild() == null
								|| childNode.getFirstChild().getNodeValue().trim().length() <= 0) {
							errString = getErrorString("conv_qty__alt", "VTINVCQTY1", userId);
							break;
						}
						if (Double.parseDouble(childNode.getFirstChild().getNodeValue().trim()) <= 0.0) {
							errString = getErrorString("conv_qty__alt", "VTINVCQTY0", userId);
							break;
						}
					} else if (childNodeName.equals("quantity")) {
						if (childNode.getFirstChild() == null
								|| childNode.getFirstChild().getNodeValue().trim().length() <= 0) {
							errString = getErrorString("quantity__std", "VTINVQTY02", userId);
							break;
						}
						if (Double.parseDouble(childNode.getFirstChild().getNodeValue().trim()) <= 0.0) {
							errString = getErrorString("quantity__std", "VTINVQTY03", userId);
							break;
						}
					} else if (childNodeName.equals("lot_no")) {
						if (childNode.getFirstChild() == null
								|| childNode.getFirstChild().getNodeValue().trim().length() <= 0) {
							errString = getErrorString("lot_no", "VTINVLOT00", userId);
							break;
						}
						sql = " select count(*) as count from expr_bill a,item b where a.item_code=b.item_code and b.stk_opt = '0' and a.expr_no = ? and  a.operation = ? and a.lot_no = ? and  a.item_code = ? ";
						System.out.println("sql is " + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, genericUtility.getColumnValue("expr_no", dom1));
						pstmt.setString(2, genericUtility.getColumnValue("operation", dom));
						pstmt.setString(3, genericUtility.getColumnValue("lot_no", dom));
						pstmt.setString(4, genericUtility.getColumnValue("item_code", dom));
						rs = pstmt.executeQuery();
						int billCount = 0;
						if (rs.next()) {
							// "count" is the column alias given in the query. The statement is not
							// closed before pstmt is reassigned to the stock query below.
							billCount = rs.getInt("count");
						}
						if (billCount > 0) {
							errString = getErrorString("lot_no", "VTINVLOT02", userId);
							break;
						}
						// This query joins expr_bill only by item code, so stock of the lot for
						// any item billed on the experiment and operation passes the check, not
						// only stock of this row's item.
						sql = "select count(*) from stock a,location b,invstat c,expr_bill e where  a.loc_code  = b.loc_code and  b.inv_stat  = c.inv_stat and a.site_code = ? and a.item_code = e.item_code and a.lot_no = ? and  c.available = 'Y' and a.quantity > 0 and e.operation = ? and e.expr_no = ? ";
						System.out.println("SQL is :::::::::::::::::::: " + sql);
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, siteCodeAdj);
						pstmt.setString(2, genericUtility.getColumnValue("lot_no", dom));
						pstmt.setString(3, genericUtility.getColumnValue("operation", dom));
						pstmt.setString(4, genericUtility.getColumnValue("expr_no", dom1));
						rs = pstmt.executeQuery();
						count = 0;
						if (rs.next()) {
							count = rs.getInt(1);
							System.out.println("stock is available in side:::::::::::::::::::: " + count);
						}
						pstmt.close();
						System.out.println("stock is available:::::::::::::::::::: " + count);
						if (count == 0) {
							errString = getErrorString("site_code", "VTINVSTK", userId);
							break;
						}
					}
				}
				break;

			default:
				break;
			}

		} catch (Exception e) {
			System.out.println("Exception ::wfValData()" + e);
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			// Errors while closing are ignored, so a close failure never replaces the validation
			// result.
			try {
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
			}
		}

		System.out.println("ErrString ::" + errString);
		return errString;
	}
	
	/**
	 * Confirms an issue. Each detail line is posted to stock as an 'I' transaction in series
	 * N-ISS, then the header is marked confirmed. The caller owns conn. Autocommit is turned off
	 * here and a commit always runs in finally. The normal path returns an empty string, and only
	 * a stock error or an already-confirmed header returns a message; any other failure is rolled
	 * back and rethrown as ITMException.
	 */
	public String postSaveRec(String xmlString, String domId,
			String objContext, String editFlag, String xtraParams,
			Connection conn) throws RemoteException, ITMException {
		HashMap stockOpMap = new HashMap();
		String retString = "";
		String confirm = "";
		String acctCodeInv = "", cctrCodeInv = "", suppCodeMfg = "", grade = "";
		String sql = "";
		// The user is read under the key userId here, not loginCode as in itemChanged.
		// loginEmpCode becomes the confirming employee on the header.
		String loginCode = getValueFromXTRA_PARAMS(xtraParams, "userId");
		String loginEmpCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
		ITMDBAccessEJB dbAccess = new ITMDBAccessEJB();
		System.out.println("Inside postsaverec" + xmlString);
		// This read happens outside both try blocks, so a failure here leaves the method before
		// autocommit is changed and without the rollback or the commit.
		String exprIssNo = genericUtility.getColumnValue("expr_iss_no", parseString(xmlString));

		// This block only works out and prints the current date. A format error is printed and
		// ignored, so it never stops the confirmation.
		try {
			String applDateFormat = getApplDateFormat();
			String dbDateFormat = getDBDateFormat();
			System.out.println("date format" + applDateFormat + " " + dbDateFormat);
			Timestamp currTimestamp = new Timestamp(System.currentTimeMillis());
			Date now = new SimpleDateFormat(dbDateFormat).parse(currTimestamp.toString());
			String currDate = new SimpleDateFormat(dbDateFormat).format(now);
			System.out.println("currDateAFformat" + currDate);
		} catch (Exception e) {
			System.out.println("Exception :[RndIssueConfirm EJB]While Getting Date Format" + e.getMessage());
		}

		try {
			// With autocommit off, the stock postings and the header update belong to one
			// transaction. The catch and the stock-error path roll it back, and the finally
			// commits.
			conn.setAutoCommit(false);
			sql = " SELECT CONFIRM FROM EXPR_ISS_HDR WHERE EXPR_ISS_NO = ?";
			PreparedStatement pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, exprIssNo);
			ResultSet rs = pstmt.executeQuery();
			System.out.println("sql" + sql);
			if (rs.next()) {
				confirm = rs.getString("CONFIRM");
			}
			System.out.println(" confirm is " + confirm + "autocommit" + conn.getAutoCommit());
			// 'Y' means already confirmed and 'X' is also refused. A missing header leaves confirm
			// as "" and goes ahead with no detail lines. A null CONFIRM column throws and ends up
			// in the rollback catch, which rethrows it.
			if (!confirm.equalsIgnoreCase("Y") && !confirm.equalsIgnoreCase("X")) {
				// The header and detail are joined on expr_iss_no, so each detail row also carries
				// the header's issue date.
				sql = "select expr_iss_date, line_no,item_code,site_code__adj,loc_code,lot_sl,lot_no,unit__std,quantity__std,rate from expr_iss_det, expr_iss_hdr where expr_iss_hdr.expr_iss_no = ? and expr_iss_hdr.expr_iss_no = expr_iss_det.expr_iss_no";
				System.out.println("sql" + sql);
				PreparedStatement pstmtDet = conn.prepareStatement(sql);
				pstmtDet.setString(1, exprIssNo);
				ResultSet rsDet = pstmtDet.executeQuery();
				System.out.println("rs" + rsDet);
				// post every detail line to stock; the first failure rolls back
				while (rsDet.next()) {
					// A null expr_iss_date makes issDate.toString throw below, which is caught,
					// rolled back and rethrown.
					java.sql.Date issDate = rsDet.getDate("expr_iss_date");
					int lineNo = rsDet.getInt("line_no");
					String itemCode = rsDet.getString("item_code");
					String siteCodeAdj = rsDet.getString("site_code__adj");
					String locCode = rsDet.getString("loc_code");
					String lotNo = rsDet.getString("lot_no");
					String lotSl = rsDet.getString("lot_sl");
					String unitStd = rsDet.getString("unit__std");
					double quantityStd = rsDet.getDouble("quantity__std");
					double rate = rsDet.getDouble("rate");

					// The account, cost centre, manufacturer supplier and grade come from the
					// exact stock record (item, site, location, lot and serial) that the line
					// issues from. These variables are declared outside the loop, so when no
					// record matches they keep "" on the first line and the previous line's values
					// after that.
					sql = " Select acct_code__inv,cctr_code__inv,supp_code__mfg,grade from stock where item_code = ? and site_code = ? and      loc_code  = ? and lot_no    = ? and                      lot_sl = ? ";
					System.out.println("sql1 is" + sql);
					PreparedStatement pstmtStk = conn.prepareStatement(sql);
					pstmtStk.setString(1, itemCode);
					pstmtStk.setString(2, siteCodeAdj);
					pstmtStk.setString(3, locCode);
					pstmtStk.setString(4, lotNo);
					pstmtStk.setString(5, lotSl);
					ResultSet rsStk = pstmtStk.executeQuery();
					if (rsStk.next()) {
						acctCodeInv = rsStk.getString("acct_code__inv");
						cctrCodeInv = rsStk.getString("cctr_code__inv");
						suppCodeMfg = rsStk.getString("supp_code__mfg");
						grade = rsStk.getString("grade");
					}
					// The same map is reused for every line, and each put replaces the previous
					// line's value. Debit and credit both take the stock record's account and cost
					// centre, and quantity and qty_stduom both take the standard quantity.
					stockOpMap.put("potency_perc", "0.0");
					stockOpMap.put("supp_code__mfg", suppCodeMfg);
					stockOpMap.put("line_no", Integer.toString(lineNo));
					stockOpMap.put("item_code", itemCode);
					stockOpMap.put("site_code", siteCodeAdj);
					stockOpMap.put("loc_code", locCode);
					stockOpMap.put("lot_no", lotNo);
					stockOpMap.put("lot_sl", lotSl);
					stockOpMap.put("unit", unitStd);
					stockOpMap.put("quantity", Double.toString(quantityStd));
					stockOpMap.put("qty_stduom", Double.toString(quantityStd));
					stockOpMap.put("tran_id", exprIssNo);
					stockOpMap.put("tran_ser", "N-ISS");
					// The issue date text with " 00:00:00" appended is the form Timestamp.valueOf
					// accepts, which the printed check below exercises.
					stockOpMap.put("tran_date", issDate.toString() + " 00:00:00");
					System.out.println(Timestamp.valueOf(issDate.toString() + " 00:00:00"));
					stockOpMap.put("acct_code__cr", acctCodeInv);
					stockOpMap.put("cctr_code__cr", cctrCodeInv);
					stockOpMap.put("acct_code__dr", acctCodeInv);
					stockOpMap.put("cctr_code__dr", cctrCodeInv);
					stockOpMap.put("tran_type", "I");
					stockOpMap.put("acct_code_inv", acctCodeInv);
					stockOpMap.put("cctr_code_inv", cctrCodeInv);
					stockOpMap.put("grade", grade);
					stockOpMap.put("rate", Double.toString(rate));
					stockOpMap.put("gross_rate", "0.0");
					// updateStock works on the same connection, so its writes join this
					// transaction. Non-blank text in its return is the stock error.
					String stockErr = new StockUpdate().updateStock(stockOpMap, xtraParams, conn);
					System.out.println("errString   " + (stockErr.trim().length() > 0));
					// The first failing line rolls back every earlier posting and returns its
					// error. The finally still commits, but nothing is then pending.
					if (stockErr.trim().length() > 0) {
						System.out.println("transaction is rollbacking");
						conn.rollback();
						return stockErr;
					}
				}

				// Marks the header confirmed with today's date and the employee from loginEmpCode.
				// This is the last write before the finally commits.
				sql = "UPDATE EXPR_ISS_HDR SET CONFIRM = 'Y',CONF_DATE = ?, EMP_CODE__CONF =  ?  WHERE   EXPR_ISS_NO   = ?";
				System.out.println("sql is " + sql);
				PreparedStatement pstmtUpd = conn.prepareStatement(sql);
				pstmtUpd.setDate(1, new java.sql.Date(new Date().getTime()));
				pstmtUpd.setString(2, loginEmpCode);
				pstmtUpd.setString(3, exprIssNo);
				int updCount = pstmtUpd.executeUpdate();
				System.out.println("Inside loginEmp" + loginEmpCode);
				System.out.println("update expr_iss_hdr" + updCount);
				if (pstmtUpd != null) {
					pstmtUpd.close();
					pstmtUpd = null;
				}
				if (updCount > 0) {
					retString = dbAccess.getErrorString("confirm", "VTCONFIRM", loginCode, "", conn);
				}
			} else {
				// A header whose confirm flag is 'Y' or 'X' returns the VTYX message. Nothing has
				// been written, so the finally commit has nothing to store.
				return dbAccess.getErrorString("", "VTYX", "", "", conn);
			}
		} catch (Exception ex) {
			try {
				System.out.println("transaction is rollbacking");
				conn.rollback();
			} catch (Exception e) {
				System.out.println("transaction is rollbacking");
			}
			System.out.println("Exception :[RndIssurConfirm]" + ex.getMessage());
			throw new ITMException(ex);
		} finally {
			try {
				System.out.println("INFINAL");
				conn.commit();
			} catch (Exception e) {
				System.out.println("INFINAL2");
				e.printStackTrace();
			}
		}
		System.out.println("retString ::" + retString);
		System.out.println("INFINAL1");
		return "";
	}
	
	/**
	 * Converts qty from unitFr to uomStd and returns two strings: the factor used, then the
	 * converted quantity rounded by the UOMCONV row's rule. Equal units give factor 1 with qty
	 * unchanged. When no row exists in either direction, the list holds fctCnv and -999999999. On
	 * any exception, such as a null unit or item, it is printed and the list is returned empty.
	 */
	public ArrayList getConvQuantityFact(String unitFr, String uomStd,String itemCode, double qty, double fctCnv, Connection conn) {

		String round = "";
		String ordType = "";
		String sql = "SELECT FACT, ROUND, ROUND_TO FROM UOMCONV WHERE UNIT__FR = ? AND UNIT__TO = ? AND ITEM_CODE = ?";
		double roundTo = 0, factor = 0, conFct = 0;
		ArrayList resList = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		if (unitFr.trim().equals(uomStd.trim())) {
			resList.add(Double.toString(1));
			resList.add(Double.toString(qty));
			return resList;
		}
		try {
			// item specific conversion first, then the generic one (item 'X'), each in both directions
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, unitFr.trim());
			pstmt.setString(2, uomStd.trim());
			pstmt.setString(3, itemCode.trim());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				factor = rs.getDouble(1);
				round = rs.getString(2);
				roundTo = rs.getDouble(3);
				// ordType records whether the row was found in the requested direction (ACTORD) or
				// in the reverse one (REVORD). A reversed row's factor is inverted below.
				ordType = "ACTORD";
			} else {
				pstmt.setString(1, uomStd.trim());
				pstmt.setString(2, unitFr.trim());
				pstmt.setString(3, itemCode.trim());
				rs = pstmt.executeQuery();
				if (rs.next()) {
					factor = rs.getDouble(1);
					round = rs.getString(2);
					roundTo = rs.getDouble(3);
					ordType = "REVORD";
				} else {
					pstmt.setString(1, unitFr.trim());
					pstmt.setString(2, uomStd.trim());
					pstmt.setString(3, "X");
					rs = pstmt.executeQuery();
					if (rs.next()) {
						factor = rs.getDouble(1);
						round = rs.getString(2);
						roundTo = rs.getDouble(3);
						ordType = "ACTORD";
					} else {
						pstmt.setString(1, uomStd.trim());
						pstmt.setString(2, unitFr.trim());
						pstmt.setString(3, "X");
						rs = pstmt.executeQuery();
						if (rs.next()) {
							factor = rs.getDouble(1);
							round = rs.getString(2);
							roundTo = rs.getDouble(3);
							ordType = "REVORD";
						} else {
							resList.add(Double.toString(fctCnv));
							resList.add(Double.toString(-999999999));
							return resList;
						}
					}
				}
			}

			// A non-zero fctCnv from the caller is used as given, even though a row was still
			// looked up. With 0, ACTORD multiplies by the factor and REVORD divides by it. For
			// example, a REVORD factor of 4 with qty 10 gives a factor of 0.25 and a quantity of
			// 2.5.
			if (fctCnv == 0) {
				if (ordType.equals("ACTORD")) // multiply
				{
					conFct = qty * factor;
					fctCnv = factor;
				} else {
					conFct = qty * (1.0 / factor);
					fctCnv = ( 1.0 / factor);
				}
			} else {
				conFct = qty * fctCnv;
			}
			// Rounding uses the ROUND code and ROUND_TO step from the same UOMCONV row that
			// supplied the factor.
			double rndamt = getRndamt(conFct, round, roundTo);
			resList.add(Double.toString(fctCnv));
			resList.add(Double.toString(rndamt));

		} catch (Exception e) {
			System.out.println("Exception : :Conversion:" + e.getMessage()+ ":");
		}

		return resList;
	}
	
	/**
	 * Snaps amt to a multiple of roundTo. X goes up to the next multiple, even from an exact one.
	 * P goes down. R goes to the nearer multiple, with halves going up. With roundTo 5, an amount
	 * of 12 gives 15 under X, 10 under P and 10 under R, and 13 gives 15 under R. A null round
	 * throws on toUpperCase, which is printed, and amt is returned unchanged.
	 */
	public double getRndamt(double amt, String round, double roundTo) {
		double a = 1.0;
		try {
			round = round.toUpperCase();
			// For a negative amount this else-if chain skips the zero, N and zero-step checks, so
			// rounding always runs on its absolute value.
			if (amt < 0) // negative amounts are rounded on their absolute value
			{
				a = -1.00;
				amt = Math.abs(amt);
			} else if (amt == 0.0) {
				return amt;
			} else if (round.trim().equals("N")) {
				return amt;
			} else if (roundTo == 0.0) {
				return amt;
			}

			if (round.trim().equals("X")) // round to next practical
			{
				amt = (amt - (amt % roundTo)) + roundTo;
			}
			if (round.trim().equals("P")) // round to actual
			{
				amt = amt - (amt % roundTo);
			}

			if (round.trim().equals("R")) // round to round
			{
				if ((amt % roundTo) < (roundTo / 2.0)) {
					amt = amt - (amt % roundTo);
				} else {
					amt = (amt - (amt % roundTo)) + roundTo;
				}
			}

			// After the modulo arithmetic, a step of exactly 1, 0.1, 0.01, 0.001 or 0.0001 trims
			// the result to that many decimals. This removes residue such as 2.0000000000000004.
			// Other steps keep the raw double.
			if (roundTo == 1.0) {
				amt = getRequiredDecimal(amt, 0);
			} else if (roundTo == 0.1) {
				amt = getRequiredDecimal(amt, 1);
			} else if (roundTo == 0.01) {
				amt = getRequiredDecimal(amt, 2);
			} else if (roundTo == 0.001) {
				amt = getRequiredDecimal(amt, 3);
			} else if (roundTo == 0.0001) {
				amt = getRequiredDecimal(amt, 4);
			}
		} catch (Exception e) {
			System.out.println("Exception :Conversion Qty ::" + e.getMessage()+ ":");
		}
		return amt;
	}

	/**
	 * Rounds through NumberFormat's integer instance, which rounds half-even by default, allowing
	 * at most reqNoOfDecimal fraction digits. For example, 2.5 with 0 decimals gives 2 and 3.5
	 * gives 4. Grouping commas are removed before the text is parsed back to a double.
	 */
	public double getRequiredDecimal(double roundingDbl, int reqNoOfDecimal) {

		NumberFormat formatter = NumberFormat.getIntegerInstance();
		formatter.setMaximumFractionDigits(reqNoOfDecimal);
		String roundedStr = formatter.format(roundingDbl).replaceAll(",", "");
		roundingDbl = Double.parseDouble(roundedStr);

		return roundingDbl;
	}

	/**
	 * Same formatting as getRequiredDecimal, but returns the text. For example, 1234.56789 with 3
	 * decimals gives "1234.568", and 10.0 gives "10".
	 */
	public String getFormatedValue(double roundingDbl, int reqNoOfDecimal) {

		NumberFormat formatter = NumberFormat.getIntegerInstance();
		formatter.setMaximumFractionDigits(reqNoOfDecimal);
		String roundedStr = formatter.format(roundingDbl).replaceAll(",", "");

		return roundedStr;
	}
	
	/**
	 * Adds up quantity__std over every Detail2 row in dom whose line_no__bill equals billLine, and
	 * returns true once that running sum is greater than quantityStd. With billLine 3, a limit of
	 * 10 and rows (3, 4), (2, 6) and (3, 7), the sum goes 4 then 11, so the result is true.
	 */
	private boolean isBillLineQtyExceeded(Document dom, int billLine, double quantityStd, int line) {
		String childNodeName = "", childNodeValue = "";
		NodeList parentNodeList = null, childNodeList = null;
		Node parentNode = null, childNode = null;
		
		boolean exceeded =false;
		double totalQty=0;
		int parentNodeListLength = 0, childListLength = 0, j=0,k=0;
		int billLineNoDom = 0,lineNoDom=0;
		double qtyStdDom = 0;
		
		parentNodeList = dom.getElementsByTagName("Detail2");
		parentNodeListLength = parentNodeList.getLength();
		System.out.println("getTotatQtyBaseOnBillLine"+ parentNodeListLength);
		if (parentNodeListLength > 0)
		{		
			for (k = 0; k < parentNodeListLength; k++)//outer loop over detail rows
			{
				System.out.println("parentNodeListLength" +parentNodeListLength+ "rowCount" + k);
				parentNode = parentNodeList.item(k);
				childNodeList = parentNode.getChildNodes();
				childListLength = childNodeList.getLength();

				for (j = 0; j < childListLength; j++)//inner loop over row columns
				{
					childNode = childNodeList.item(j);
					childNodeName = childNode.getNodeName();
					
					// billLineNoDom is not reset between rows, so a row with an empty
					// line_no__bill keeps the bill line of the row before it.
					if(childNodeName.equals("line_no__bill"))
					{
						System.out.println("childNodeName"+childNodeName);
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							billLineNoDom = Integer.parseInt(childNodeValue);
						}
					}
					if(childNodeName.equals("line_no"))
					{
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							lineNoDom = Integer.parseInt(childNodeValue);
						}
					}
					if(childNodeName.equals("quantity__std"))
					{
						System.out.println("childNodeName"+childNodeName);
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							qtyStdDom =Double.parseDouble(childNodeValue);
						}
					}					
				}//end of inner loop
				System.out.println("rcpOperation" +lineNoDom);
				if(billLineNoDom == billLine)
				{
					totalQty += qtyStdDom;
					// The row's quantity is cleared only after it has been added, so the next row
					// adds nothing unless it has its own quantity__std value.
					qtyStdDom = 0;
					System.out.println("totalQty==" +totalQty+ "totalQtyPerLine==" +qtyStdDom);	
					if(totalQty > quantityStd)
					{
						System.out.println("totalQty==" +totalQty+ "stdQtyDom==" +quantityStd);
						exceeded=true;
						System.out.println("totalQty==" +totalQty+ "stdQtyDom==" +quantityStd+ "flag" +exceeded);
					}
				}
			}//end of out loop
		}
		return exceeded;
	}
	
	/**
	 * Builds one default Detail for a single site. It uses the first expr_bill line for dom's
	 * experiment and operation and the given lot, and looks up the item description and stock rate
	 * with dom1's adjustment site. With no experiment number or no matching bill line, the reply
	 * is an empty Root. Errors are printed, and the XML built so far is returned without a closing
	 * Root.
	 */
	private String getDefaultValuesForDetailSingleSite(Document dom, Document dom1, String lotNo, Connection conn)
	{
		PreparedStatement pstmt = null;
		ResultSet rsBill = null;
		ResultSet rsItem = null;
		String sql = "";
		String exprNo = "";
		String siteCodeAdj = "";
		String result = "";
		double rate = 0;
		int operationInt = 0;
		StringBuffer valueXmlString = new StringBuffer(
				"<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING + "'?>\r\n<Root>\r\n");
		try {

			operationInt = Integer.parseInt(genericUtility.getColumnValue("operation", dom));
			exprNo = genericUtility.getColumnValue("expr_no", dom);
			siteCodeAdj = genericUtility.getColumnValue("site_code__adj", dom1);
			System.out.println("exprNo :::::::::::::: " + exprNo);
			System.out.println("operation :::::::::::::: " + operationInt);

			// A missing experiment number, or one stored as the text "null", is treated as blank,
			// and no bill lookup is made.
			if (exprNo == null || exprNo.trim().equalsIgnoreCase("null")) {
				exprNo = "";
			}

			if (exprNo.trim().length() > 0) {
				try {
					sql = " SELECT A.ITEM_CODE,A.LOC_CODE,A.LOT_NO,A.LOT_SL,A.EXP_DATE,A.RETEST_DATE,A.QUANTITY,A.QUANTITY__ALT,A.ADJ_POTENCY,A.POTENCY_ADJ,A.UNIT,A.UNIT__ALT,A.CONV__QTY__ALT,A.RATE,A.NET_WEIGHT,A.GROSS_WEIGHT,A.TARE_WEIGHT,A.STK_OPT,A.OPERATION,A.LINE_NO FROM EXPR_BILL A WHERE A.EXPR_NO = ? AND  A.OPERATION = " + operationInt + " AND  A.LOT_NO = ? ";
					System.out.println("sql is " + sql);
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, exprNo);
					pstmt.setString(2, lotNo);
					rsBill = pstmt.executeQuery();
				} catch (Exception e) {
					System.out.println("Exception RndIssueDefaultEJB : " + e.getMessage());
					e.printStackTrace();
					throw new ITMException(e);
				}
				if (rsBill.next()) {
					String descr = "";
					sql = "select descr from item where item_code = ?";
					System.out.println("sql is " + sql);
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, rsBill.getString("item_code"));
					rsItem = pstmt.executeQuery();
					if (rsItem.next()) {
						descr = rsItem.getString("descr");
					}

					sql = "select ddf_get_stkrate(?,?,?) from dual";
					System.out.println("sql is " + sql);
					pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, rsBill.getString("item_code"));
					pstmt.setString(2, siteCodeAdj);
					pstmt.setString(3, lotNo);
					rsItem = pstmt.executeQuery();
					if (rsItem.next()) {
						String stkRate = rsItem.getString(1);
						if (stkRate != null) {
							rate = Double.parseDouble(stkRate);
						}
					}

					valueXmlString.append("<Detail>");  
					valueXmlString.append("<operation>").append("<![CDATA[").append(rsBill.getString("operation") == null ? "" : rsBill.getString("operation")).append("]]>").append("</operation>");
					valueXmlString.append("<line_no__bill>").append("<![CDATA[").append(rsBill.getString("line_no") == null ? "0" : rsBill.getString("line_no")).append("]]>").append("</line_no__bill>");
					valueXmlString.append("<quantity__std_bill>").append("<![CDATA[").append(rsBill.getString("quantity") == null ? "0" : rsBill.getString("quantity")).append("]]>").append("</quantity__std_bill>");
					valueXmlString.append("<item_code>").append("<![CDATA[").append(rsBill.getString("item_code") == null ? "" : rsBill.getString("item_code")).append("]]>").append("</item_code>");
					valueXmlString.append("<item_descr>").append("<![CDATA[").append(descr).append("]]>").append("</item_descr>");
					valueXmlString.append("<loc_code>").append("<![CDATA[").append(rsBill.getString("loc_code") == null ? "" : rsBill.getString("loc_code")).append("]]>").append("</loc_code>");
					valueXmlString.append("<lot_no>").append("<![CDATA[").append(rsBill.getString("lot_no") == null ? "" : rsBill.getString("lot_no")).append("]]>").append("</lot_no>");
					valueXmlString.append("<expr_date>").append("<![CDATA[").append(rsBill.getString("exp_date") == null ? "" : rsBill.getString("exp_date")).append("]]>").append("</expr_date>");
					valueXmlString.append("<lot_sl>").append("<![CDATA[").append(rsBill.getString("lot_sl") == null ? "" : rsBill.getString("lot_sl")).append("]]>").append("</lot_sl>");
					valueXmlString.append("<retest_date>").append("<![CDATA[").append(rsBill.getString("retest_date") == null ? "" : rsBill.getString("retest_date")).append("]]>").append("</retest_date>");
					// The bill's quantity__alt fills quantity and its quantity fills
					// quantity__std. Likewise, unit__alt becomes unit and unit becomes unit__std.
					valueXmlString.append("<quantity>").append("<![CDATA[").append(rsBill.getString("quantity__alt") == null ? "0" : rsBill.getString("quantity__alt")).append("]]>").append("</quantity>");
					valueXmlString.append("<quantity__std>").append("<![CDATA[").append(rsBill.getString("quantity") == null ? "0" : rsBill.getString("quantity")).append("]]>").append("</quantity__std>");
					valueXmlString.append("<adj_potency>").append("<![CDATA[").append(rsBill.getString("adj_potency") == null ? "" : rsBill.getString("adj_potency")).append("]]>").append("</adj_potency>");
					valueXmlString.append("<potency_adj>").append("<![CDATA[").append(rsBill.getString("potency_adj") == null ? "" : rsBill.getString("potency_adj")).append("]]>").append("</potency_adj>");
					valueXmlString.append("<unit>").append("<![CDATA[").append(rsBill.getString("unit__alt") == null ? "" : rsBill.getString("unit__alt")).append("]]>").append("</unit>");
					valueXmlString.append("<unit__std>").append("<![CDATA[").append(rsBill.getString("unit") == null ? "" : rsBill.getString("unit")).append("]]>").append("</unit__std>");
					valueXmlString.append("<conv_qty__alt>").append("<![CDATA[").append(rsBill.getString("conv__qty__alt") == null ? "1" : rsBill.getString("conv__qty__alt")).append("]]>").append("</conv_qty__alt>");
					valueXmlString.append("<rate>").append("<![CDATA[").append(rsBill.getString("rate") == null ? "0" : rsBill.getString("rate")).append("]]>").append("</rate>");
					valueXmlString.append("<net_weight>").append("<![CDATA[").append(rsBill.getString("net_weight") == null ? "0" : rsBill.getString("net_weight")).append("]]>").append("</net_weight>");
					valueXmlString.append("<gross_weight>").append("<![CDATA[").append(rsBill.getString("gross_weight") == null ? "0" : rsBill.getString("gross_weight")).append("]]>").append("</gross_weight>");
					valueXmlString.append("<tare_weight>").append("<![CDATA[").append(rsBill.getString("tare_weight") == null ? "0" : rsBill.getString("tare_weight")).append("]]>").append("</tare_weight>");
					valueXmlString.append("<stk_opt>").append("<![CDATA[").append(rsBill.getString("stk_opt") == null ? "" : rsBill.getString("stk_opt")).append("]]>").append("</stk_opt>");
					valueXmlString.append("<site_code__adj>").append("<![CDATA[").append(siteCodeAdj).append("]]>").append("</site_code__adj>");
					valueXmlString.append("<site_descr>").append("<![CDATA[").append(genericUtility.getColumnValue("site_descr", dom)).append("]]>").append("</site_descr>");
					// A second, protected rate element follows the bill's rate and holds the stock
					// rate for the site and lot.
					valueXmlString.append("<rate protect ='1'>").append(getFormatedValue(rate, 3)).append("</rate>\r\n");
					valueXmlString.append("</Detail>");
				}
			}

			valueXmlString.append("</Root>\r\n");

		} catch (Exception e) {
			
			System.out.println("Exception : " + e.getMessage());
			e.printStackTrace();
		}
		result = valueXmlString.toString();
		System.out.println("Return String :::::::::::::::::::::"+ result);
 		return result;
	
	}

	/**
	 * Builds the default Detail for a lot typed on a form-2 row. dom holds all detail rows, dom1
	 * the header, and editDom the row being edited. It tries the row's own adjustment site first,
	 * then each site listed in gencodes for this module or X. For each site it takes the first
	 * bill line for the lot not yet fully covered, sized by stock; if none exists, it tries each
	 * billed item of the operation. Errors are printed, and the XML so far is returned.
	 */
	private String getDefaultValuesForDetail(Document dom, Document dom1, Document editDom, String lotNo, Connection conn)
	{
		Statement stmt = null;
		PreparedStatement psBill = null, psStock = null, psItem = null, psRate = null, psBillItems = null;
		ResultSet rsSite = null;
		ResultSet rsBill = null;
		ResultSet rsItem = null;
		ResultSet rsStock = null;
		ResultSet rsBillItems = null;
		ResultSet rsBillOfItem = null;
		String sql = "";
		String exprNo = "";
		String siteCodeAdj = "";
		String result = "";
		double quantityAlt = 0;
		int lineNo = 0;
		StringBuffer valueXmlString = new StringBuffer(
				"<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING + "'?>\r\n<Root>\r\n");
		int operationInt = 0;
		int rowSite = 0;
		double rate = 0, qtyBasedOnBill = 0;
		try {

			operationInt = Integer.parseInt(genericUtility.getColumnValue("operation", dom1));
			exprNo = genericUtility.getColumnValue("expr_no", dom1);
			// siteCodeAdj starts as the edited row's site, and the first pass of the site loop
			// uses it unchanged.
			siteCodeAdj = genericUtility.getColumnValue("site_code__adj", editDom);
			lineNo = Integer.parseInt(genericUtility.getColumnValue("line_no", editDom));
			System.out.println("exprNo :::::::::::::: " + exprNo+"line no"+lineNo);
			System.out.println("operation :::::::::::::: " + operationInt);

			if (exprNo == null || exprNo.trim().equalsIgnoreCase("null")) {
				exprNo = "";
			}

			sql = "select fld_value from gencodes where fld_name = 'SITE_CODE__ADJ' and mod_name IN ('W_RND_EXPR_ISSUE','X') ";
			System.out.println("sql is " + sql);
			// The result set must be scrollable because the first pass calls previous().
			stmt = conn.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			rsSite = stmt.executeQuery(sql);
			siteLoop: while (rsSite.next()) {
				if (rowSite == 0) // first pass uses the site of the current detail
				{
					// previous() moves the cursor back before the first gencodes row, so the next
					// call to next() reads that row again, and every listed site is still tried
					// after the row's own. With no gencodes rows the loop never runs, and the
					// reply is an empty Root.
					rsSite.previous();
				} else {
					siteCodeAdj = rsSite.getString("fld_value");
					if (genericUtility.getColumnValue("site_code__adj",
							editDom).trim().equals(siteCodeAdj.trim())) {
						siteCodeAdj = rsSite.getString("fld_value");
					}
				}
				rowSite++;

				// With no experiment number nothing is appended for the site, and the loop goes on
				// to the next one.
				if (exprNo.trim().length() > 0) {
					try {
						sql = " SELECT A.ITEM_CODE,A.LOC_CODE,A.LOT_NO,A.LOT_SL,A.EXP_DATE,A.RETEST_DATE,A.QUANTITY,A.QUANTITY__ALT,A.ADJ_POTENCY,A.POTENCY_ADJ,A.UNIT,A.UNIT__ALT,A.CONV__QTY__ALT,A.RATE,A.NET_WEIGHT,A.GROSS_WEIGHT,A.TARE_WEIGHT,A.STK_OPT,A.OPERATION,A.LINE_NO FROM EXPR_BILL A WHERE A.EXPR_NO = ? AND  A.OPERATION = " + operationInt + " AND  A.LOT_NO = ? ";
						System.out.println("sql is " + sql);
						psBill = conn.prepareStatement(sql);
						psBill.setString(1, exprNo);
						psBill.setString(2, lotNo);
						rsBill = psBill.executeQuery();
					} catch (Exception e) {
						System.out.println("Exception RndIssueEJB : " + e.getMessage());
						e.printStackTrace();
						throw new ITMException(e);
					}
					if (rsBill.next()) {
						int errFlag = 0;
						// skip bill lines whose quantity is already fully taken in the details
						do {
							// getNextRecord returns 1 when the detail rows already hold exactly
							// the billed quantity for the current bill line. The loop then steps
							// to the next bill line. When no bill line is left, the whole site
							// search ends with no Detail.
							errFlag = getNextRecord(dom, editDom, rsBill);
							if (errFlag == 1 && !rsBill.next()) {
								break siteLoop;
							}
						} while (errFlag > 0);

						// Available, positive stock of the bill item and the typed lot at this
						// site supplies the location and serial shown. If there is none, the
						// continue below moves on to the next site.
						sql = "select a.loc_code,a.lot_sl from stock a,location b,invstat c where  a.loc_code  = b.loc_code and  b.inv_stat  = c.inv_stat and a.site_code = ? and a.item_code = ? and a.lot_no = ? and  c.available = 'Y' and a.quantity > 0 ";
						System.out.println("SQL is :::rs.getString(quantity)::::::::::::::::: " + sql);
						psStock = conn.prepareStatement(sql);
						psStock.setString(1, siteCodeAdj);
						psStock.setString(2, rsBill.getString("item_code"));
						psStock.setString(3, lotNo);
						rsStock = psStock.executeQuery();
						if (rsStock.next()) {
							String itemDescr = "";
							sql = "select descr from item where item_code = ?";
							System.out.println("sql is " + sql);
							psItem = conn.prepareStatement(sql);
							psItem.setString(1, rsBill.getString("item_code"));
							rsItem = psItem.executeQuery();
							if (rsItem.next()) {
								itemDescr = rsItem.getString("descr");
							}

							sql = "select ddf_get_stkrate(?,?,?) from dual";
							System.out.println("sql is " + sql);
							psRate = conn.prepareStatement(sql);
							psRate.setString(1, rsBill.getString("item_code"));
							psRate.setString(2, siteCodeAdj);
							psRate.setString(3, lotNo);
							rsItem = psRate.executeQuery();
							if (rsItem.next()) {
								String stkRate = rsItem.getString(1);
								if (stkRate != null)
									rate = Double.parseDouble(stkRate);
							}

							// qtyBasedOnBill is the quantity still to issue on this bill line,
							// capped by stock. Dividing it by the bill's conversion factor gives
							// the alternate quantity, so 12 with a factor of 4 gives 3.
							qtyBasedOnBill = getQtyFromStkAndExprBill(dom,
									editDom, siteCodeAdj,
									rsBill.getString("item_code"), lotNo,
									rsBill.getDouble("quantity"),
									rsBill.getInt("line_no"), conn);
							quantityAlt = qtyBasedOnBill
									/ rsBill.getDouble("conv__qty__alt");
							valueXmlString.append("<Detail>");
							valueXmlString
									.append("<operation>")
									.append("<![CDATA[")
									.append(rsBill.getString("operation") == null ? ""
											: rsBill.getString("operation"))
									.append("]]>").append("</operation>");
							valueXmlString
									.append("<line_no__bill>")
									.append("<![CDATA[")
									.append(rsBill.getString("line_no") == null ? "0"
											: rsBill.getString("line_no"))
									.append("]]>")
									.append("</line_no__bill>");
							valueXmlString
									.append("<quantity__std_bill>")
									.append("<![CDATA[")
									.append(rsBill.getString("quantity") == null ? "0"
											: rsBill.getString("quantity"))
									.append("]]>")
									.append("</quantity__std_bill>");
							valueXmlString
									.append("<item_code>")
									.append("<![CDATA[")
									.append(rsBill.getString("item_code") == null ? ""
											: rsBill.getString("item_code"))
									.append("]]>").append("</item_code>");
							valueXmlString
									.append("<item_descr>")
									.append("<![CDATA[")
									.append(itemDescr)
									.append("]]>").append("</item_descr>");
							valueXmlString
									.append("<loc_code>")
									.append("<![CDATA[")
									.append(rsStock.getString("loc_code") == null ? ""
											: rsStock.getString("loc_code"))
									.append("]]>").append("</loc_code>");
							valueXmlString
									.append("<lot_no>")
									.append("<![CDATA[")
									.append(rsBill.getString("lot_no") == null ? ""
											: rsBill.getString("lot_no"))
									.append("]]>").append("</lot_no>");
							valueXmlString
									.append("<expr_date>")
									.append("<![CDATA[")
									.append(rsBill.getString("exp_date") == null ? ""
											: rsBill.getString("exp_date"))
									.append("]]>").append("</expr_date>");
							valueXmlString
									.append("<lot_sl>")
									.append("<![CDATA[")
									.append(rsStock.getString("lot_sl") == null ? ""
											: rsStock.getString("lot_sl"))
									.append("]]>").append("</lot_sl>");
							valueXmlString
									.append("<retest_date>")
									.append("<![CDATA[")
									.append(rsBill.getString("retest_date") == null ? ""
											: rsBill.getString("retest_date"))
									.append("]]>")
									.append("</retest_date>");
							// Unlike the single-site builder, quantity and quantity__std here are
							// the computed remaining amounts, and location and serial come from
							// the stock row rather than from the bill.
							valueXmlString
									.append("<quantity>")
									.append("<![CDATA[")
									.append(getFormatedValue(quantityAlt, 6))
									.append("]]>").append("</quantity>");
							valueXmlString
									.append("<quantity__std>")
									.append("<![CDATA[")
									.append(getFormatedValue(qtyBasedOnBill,
											6)).append("]]>")
									.append("</quantity__std>");
							valueXmlString
									.append("<adj_potency>")
									.append("<![CDATA[")
									.append(rsBill.getString("adj_potency") == null ? ""
											: rsBill.getString("adj_potency"))
									.append("]]>")
									.append("</adj_potency>");
							valueXmlString
									.append("<potency_adj>")
									.append("<![CDATA[")
									.append(rsBill.getString("potency_adj") == null ? ""
											: rsBill.getString("potency_adj"))
									.append("]]>")
									.append("</potency_adj>");
							valueXmlString
									.append("<unit>")
									.append("<![CDATA[")
									.append(rsBill.getString("unit__alt") == null ? ""
											: rsBill.getString("unit__alt"))
									.append("]]>").append("</unit>");
							valueXmlString
									.append("<unit__std>")
									.append("<![CDATA[")
									.append(rsBill.getString("unit") == null ? ""
											: rsBill.getString("unit"))
									.append("]]>")
									.append("</unit__std>");
							valueXmlString
									.append("<conv_qty__alt>")
									.append("<![CDATA[")
									.append(rsBill.getString("conv__qty__alt") == null ? "1"
											: rsBill.getString("conv__qty__alt"))
									.append("]]>")
									.append("</conv_qty__alt>");
							valueXmlString
									.append("<rate>")
									.append("<![CDATA[")
									.append(rsBill.getString("rate") == null ? "0"
											: rsBill.getString("rate"))
									.append("]]>").append("</rate>");
							valueXmlString
									.append("<net_weight>")
									.append("<![CDATA[")
									.append(rsBill.getString("net_weight") == null ? "0"
											: rsBill.getString("net_weight"))
									.append("]]>")
									.append("</net_weight>");
							valueXmlString
									.append("<gross_weight>")
									.append("<![CDATA[")
									.append(rsBill.getString("gross_weight") == null ? "0"
											: rsBill.getString("gross_weight"))
									.append("]]>")
									.append("</gross_weight>");
							valueXmlString
									.append("<tare_weight>")
									.append("<![CDATA[")
									.append(rsBill.getString("tare_weight") == null ? "0"
											: rsBill.getString("tare_weight"))
									.append("]]>")
									.append("</tare_weight>");
							valueXmlString
									.append("<stk_opt>")
									.append("<![CDATA[")
									.append(rsBill.getString("stk_opt") == null ? ""
											: rsBill.getString("stk_opt"))
									.append("]]>").append("</stk_opt>");
							valueXmlString
									.append("<site_code__adj>")
									.append("<![CDATA[")
									.append(siteCodeAdj).append("]]>")
									.append("</site_code__adj>");
							
							// The site description is copied from the header form, even when a
							// site taken from gencodes differs from the header's site.
							valueXmlString.append("<site_descr>")
									.append("<![CDATA[")
									.append(genericUtility
											.getColumnValue("site_descr",
													dom1)).append("]]>")
									.append("</site_descr>");
							valueXmlString.append("<rate protect ='1'>");
							valueXmlString.append(getFormatedValue(rate, 3))
									.append("</rate>\r\n");
							valueXmlString.append("</Detail>");
							// This unlabeled break leaves the site loop, because the bill-line
							// do-while has already ended, so the first site with stock supplies
							// the only Detail.
							break;
						}// end loc_code and lot_sl fetch
						// Reached only when the bill line for the lot has no available stock at
						// this site. It skips the per-item search below and tries the next site.
						continue;
					}

					// Reached when no bill line matches the typed lot: every billed item of the
					// experiment and operation is then tried in turn, with the operation quoted as
					// text.
					sql = "select item_code,quantity,lot_sl,loc_code from expr_bill where expr_no= ? and operation = '"
							+ operationInt
							+ "'";
					psBillItems = conn.prepareStatement(sql);
					psBillItems.setString(1, exprNo);
					rsBillItems = psBillItems.executeQuery();

					while (rsBillItems.next()) {

						// The first attempt looks for stock of the typed lot at the exact location
						// and serial that the bill line names.
						sql = "select a.loc_code,a.lot_sl from stock a,location b,invstat c where  a.loc_code  = b.loc_code and  b.inv_stat  = c.inv_stat and a.site_code = ? and a.item_code = ? and a.lot_no = ? and  c.available = 'Y' and a.quantity > 0 and a.loc_code = ? and a.lot_sl = ? ";
						System.out.println("SQL is :::rs3.getString(quantity)remove::::::::::::::::: " + sql);
						psStock = conn.prepareStatement(sql);
						psStock.setString(1, siteCodeAdj);
						psStock.setString(2, rsBillItems.getString("item_code"));
						psStock.setString(3, lotNo);
						psStock.setString(4, rsBillItems.getString("loc_code"));
						psStock.setString(5, rsBillItems.getString("lot_sl"));
						rsStock = psStock.executeQuery();
						int noStockAtBillLocation = 0;
						if (!rsStock.next()) {
							// no stock at the billed location, take any available stock of the lot
							noStockAtBillLocation = 1;
							sql = "select a.loc_code,a.lot_sl from stock a,location b,invstat c where  a.loc_code  = b.loc_code and  b.inv_stat  = c.inv_stat and a.site_code = ? and a.item_code = ? and a.lot_no = ? and  c.available = 'Y' and a.quantity > 0 ";
							System.out.println("SQL is :::::::::::::::::::: "
											+ sql);
							psStock = conn.prepareStatement(sql);
							psStock.setString(1, siteCodeAdj);
							psStock.setString(2, rsBillItems.getString("item_code"));
							psStock.setString(3, lotNo);
							rsStock = psStock.executeQuery();
						}

						// When the first, location-specific query found a row, rsStock was already
						// moved onto it. Running the same statement again gives a fresh cursor, so
						// the rsStock.next() below reads that row rather than the one after it. When
						// the fallback query ran, its cursor has not been moved, so it is used as
						// is.
						if (noStockAtBillLocation == 0) {
							// run again so the cursor is back before the first row
							rsStock = psStock.executeQuery();
							System.out.println("from expr bill");
						}
						if (rsStock.next()) {
							// Fetches the bill lines of this item for the operation, whatever
							// their lot. Only the first one is used.
							sql = " SELECT A.ITEM_CODE,A.LOC_CODE,A.LOT_NO,A.LOT_SL,A.EXP_DATE,A.RETEST_DATE,A.QUANTITY,A.QUANTITY__ALT,A.ADJ_POTENCY,A.POTENCY_ADJ,A.UNIT,A.UNIT__ALT,A.CONV__QTY__ALT,A.RATE,A.NET_WEIGHT,A.GROSS_WEIGHT,A.TARE_WEIGHT,A.STK_OPT,A.OPERATION,A.LINE_NO FROM EXPR_BILL A WHERE A.EXPR_NO = ? AND  A.OPERATION = "
									+ operationInt
									+ " AND  A.ITEM_CODE = ? ";
							System.out.println("sql is " + sql);
							psBill = conn.prepareStatement(sql);
							psBill.setString(1, exprNo);
							psBill.setString(2, rsBillItems.getString("item_code"));
							rsBillOfItem = psBill.executeQuery();
							String itemDescr = "";
							String itemCode = rsBillItems.getString("item_code");
							sql = "select descr from item where item_code = ?";
							System.out.println("sql is " + sql);
							psItem = conn.prepareStatement(sql);
							psItem.setString(1, itemCode);
							rsItem = psItem.executeQuery();
							if (rsItem.next()) {
								itemDescr = rsItem.getString("descr");
							}

							sql = "select ddf_get_stkrate(?,?,?) from dual";
							System.out.println("sql is " + sql);
							psRate = conn.prepareStatement(sql);
							psRate.setString(1, itemCode);
							psRate.setString(2, siteCodeAdj);
							psRate.setString(3, lotNo);
							rsItem = psRate.executeQuery();
							if (rsItem.next()) {
								String stkRate = rsItem.getString(1);
								if (stkRate != null)
									rate = Double.parseDouble(stkRate);
							}

							// If the item has no bill line here, nothing is appended, and the next
							// billed item is tried.
							if (rsBillOfItem.next()) {
								qtyBasedOnBill = getQtyFromStkAndExprBill(dom,
										editDom, siteCodeAdj,
										rsBillOfItem.getString("item_code"), lotNo,
										rsBillOfItem.getDouble("quantity"),
										rsBillOfItem.getInt("line_no"), conn);
								quantityAlt = qtyBasedOnBill
										/ rsBillOfItem.getDouble("conv__qty__alt");
								valueXmlString.append("<Detail>");
								valueXmlString
										.append("<operation>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("operation") == null ? ""
												: rsBillOfItem.getString("operation"))
										.append("]]>").append("</operation>");
								valueXmlString
										.append("<line_no__bill>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("line_no") == null ? "0"
												: rsBillOfItem.getString("line_no"))
										.append("]]>")
										.append("</line_no__bill>");
								valueXmlString
										.append("<quantity__std_bill>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("quantity") == null ? "0"
												: rsBillOfItem.getString("quantity"))
										.append("]]>")
										.append("</quantity__std_bill>");
								valueXmlString
										.append("<item_code>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("item_code") == null ? ""
												: rsBillOfItem.getString("item_code"))
										.append("]]>").append("</item_code>");
								valueXmlString
										.append("<item_descr>")
										.append("<![CDATA[")
										.append(itemDescr)
										.append("]]>").append("</item_descr>");
								valueXmlString
										.append("<loc_code>")
										.append("<![CDATA[")
										.append(rsStock.getString("loc_code") == null ? ""
												: rsStock.getString("loc_code"))
										.append("]]>").append("</loc_code>");
								// The typed lot is written here, without CDATA, rather than the
								// bill's lot.
								valueXmlString
										.append("<lot_no>")
										.append(lotNo)
										.append("</lot_no>");
								valueXmlString
										.append("<expr_date>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("exp_date") == null ? ""
												: rsBillOfItem.getString("exp_date"))
										.append("]]>").append("</expr_date>");
								valueXmlString
										.append("<lot_sl>")
										.append("<![CDATA[")
										.append(rsStock.getString("lot_sl") == null ? ""
												: rsStock.getString("lot_sl"))
										.append("]]>").append("</lot_sl>");
								valueXmlString
										.append("<retest_date>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("retest_date") == null ? ""
												: rsBillOfItem.getString("retest_date"))
										.append("]]>")
										.append("</retest_date>");
								valueXmlString
										.append("<quantity>")
										.append("<![CDATA[")
										.append(getFormatedValue(quantityAlt, 6))
										.append("]]>").append("</quantity>");
								valueXmlString
										.append("<quantity__std>")
										.append("<![CDATA[")
										.append(getFormatedValue(qtyBasedOnBill,
												6)).append("]]>")
										.append("</quantity__std>");
								valueXmlString
										.append("<adj_potency>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("adj_potency") == null ? ""
												: rsBillOfItem.getString("adj_potency"))
										.append("]]>")
										.append("</adj_potency>");
								valueXmlString
										.append("<potency_adj>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("potency_adj") == null ? ""
												: rsBillOfItem.getString("potency_adj"))
										.append("]]>")
										.append("</potency_adj>");
								valueXmlString
										.append("<unit>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("unit__alt") == null ? ""
												: rsBillOfItem.getString("unit__alt"))
										.append("]]>").append("</unit>");
								valueXmlString
										.append("<unit__std>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("unit") == null ? ""
												: rsBillOfItem.getString("unit"))
										.append("]]>")
										.append("</unit__std>");
								valueXmlString
										.append("<conv_qty__alt>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("conv__qty__alt") == null ? "1"
												: rsBillOfItem.getString("conv__qty__alt"))
										.append("]]>")
										.append("</conv_qty__alt>");
								valueXmlString
										.append("<rate>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("rate") == null ? "0"
												: rsBillOfItem.getString("rate"))
										.append("]]>").append("</rate>");
								valueXmlString
										.append("<net_weight>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("net_weight") == null ? "0"
												: rsBillOfItem.getString("net_weight"))
										.append("]]>")
										.append("</net_weight>");
								valueXmlString
										.append("<gross_weight>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("gross_weight") == null ? "0"
												: rsBillOfItem.getString("gross_weight"))
										.append("]]>")
										.append("</gross_weight>");
								valueXmlString
										.append("<tare_weight>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("tare_weight") == null ? "0"
												: rsBillOfItem.getString("tare_weight"))
										.append("]]>")
										.append("</tare_weight>");
								valueXmlString
										.append("<stk_opt>")
										.append("<![CDATA[")
										.append(rsBillOfItem.getString("stk_opt") == null ? ""
												: rsBillOfItem.getString("stk_opt"))
										.append("]]>").append("</stk_opt>");
								valueXmlString
										.append("<site_code__adj>")
										.append("<![CDATA[")
										.append(siteCodeAdj).append("]]>")
										.append("</site_code__adj>");

								valueXmlString.append("<site_descr>")
										.append("<![CDATA[")
										.append(genericUtility
												.getColumnValue("site_descr",
														dom1)).append("]]>")
										.append("</site_descr>");
								valueXmlString.append("<rate protect ='1'>");
								valueXmlString.append(getFormatedValue(rate, 3))
										.append("</rate>\r\n");
								valueXmlString.append("</Detail>");
								// The first billed item that has both stock and a bill line ends
								// the whole search.
								break siteLoop;
							}
						} else {
							// With no available stock of the lot for this item at the site, a
							// placeholder Detail is appended. It carries the operation, the edited
							// row's lot, the site and zero or empty defaults. The search then
							// continues with the next item and site, so the reply can hold several
							// such rows.
							valueXmlString.append("<Detail>");
							valueXmlString.append("<operation>")
									.append(operationInt)
									.append("</operation>");
							valueXmlString.append("<line_no__bill>")
									.append("")
									.append("</line_no__bill>");
							valueXmlString
									.append("<quantity__std_bill>")
									.append("0")
									.append("</quantity__std_bill>");
							valueXmlString
									.append("<item_code>")
									.append("")
									.append("</item_code>");
							valueXmlString
									.append("<item_descr>")
									.append("")
									.append("</item_descr>");
							valueXmlString
									.append("<loc_code>")
									.append("")
									.append("</loc_code>");
							valueXmlString
									.append("<lot_no>")
									.append(genericUtility.getColumnValue("lot_no", editDom) == null ? ""
											: genericUtility.getColumnValue(
													"lot_no", editDom))
									.append("</lot_no>");
							valueXmlString
									.append("<expr_date>")
									.append("")
									.append("</expr_date>");
							valueXmlString
									.append("<lot_sl>")
									.append("")
									.append("</lot_sl>");
							valueXmlString
									.append("<retest_date>")
									.append("")
									.append("</retest_date>");
							valueXmlString
									.append("<quantity>")
									.append("")
									.append("</quantity>");
							valueXmlString
									.append("<quantity__std>")
									.append("")
									.append("</quantity__std>");
							valueXmlString
									.append("<adj_potency>")
									.append("")
									.append("</adj_potency>");
							valueXmlString
									.append("<potency_adj>")
									.append("")
									.append("</potency_adj>");
							valueXmlString
									.append("<unit>")
									.append("")
									.append("</unit>");
							valueXmlString
									.append("<unit__std>")
									.append("")
									.append("</unit__std>");
							valueXmlString
									.append("<conv_qty__alt>")
									.append("1")
									.append("</conv_qty__alt>");
							valueXmlString
									.append("<rate>")
									.append("0")
									.append("</rate>");
							valueXmlString
									.append("<net_weight>")
									.append("0")
									.append("</net_weight>");
							valueXmlString
									.append("<gross_weight>")
									.append("0")
									.append("</gross_weight>");
							valueXmlString
									.append("<tare_weight>")
									.append("0")
									.append("</tare_weight>");
							valueXmlString
									.append("<stk_opt>")
									.append("")
									.append("</stk_opt>");

							valueXmlString
									.append("<site_code__adj>")
									.append("<![CDATA[")
									.append(siteCodeAdj)
									.append("]]>")
									.append("</site_code__adj>");
					
							valueXmlString.append("<site_descr>")
									.append("<![CDATA[")
									.append(genericUtility
											.getColumnValue("site_descr",
													dom1)).append("]]>")
									.append("</site_descr>");
							valueXmlString.append("<rate protect ='1'>");
							valueXmlString.append("0").append("</rate>\r\n");
							valueXmlString.append("</Detail>");
						}
					}
				}
			}//EOF of while 

			// This is reached only when no exception was thrown. After an error, the returned text
			// lacks this closing element.
			valueXmlString.append("</Root>\r\n");

		}
		catch (Exception e) {
			System.out.println("Exception : " + e.getMessage());
			e.printStackTrace();
		}
		result = valueXmlString.toString();
		System.out.println("Return String :::::::::::::::::::::" + result);
		return result;
	}

	/**
	 * Counts gencodes entries that list siteCodeAdj as an adjustment site for W_RND_EXPR_ISSUE.
	 * Only when that count is 0 does it try module X. An SQL error is printed, and the count
	 * reached so far is returned, which is 0 if the first query failed.
	 */
	private int checkSiteCodeFromGencodes(String siteCodeAdj,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "";
		int cnt = 0;

		try {

			sql = "select count(*) as count from gencodes where fld_name = 'SITE_CODE__ADJ' and mod_name = 'W_RND_EXPR_ISSUE' and fld_value = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, siteCodeAdj);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				cnt = rs.getInt("count");
			}

			if (cnt == 0) {
				sql = "select count(*) as count from gencodes where fld_name = 'SITE_CODE__ADJ' and mod_name = 'X' and fld_value = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, siteCodeAdj);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					cnt = rs.getInt("count");
				}
			}
		} catch (SQLException e) {
			System.out.println("sql exception in method" + e.getMessage());
		}
		return cnt;
	}
	
	/**
	 * Works out how much of a bill line can still be issued. dom holds all detail rows and the
	 * bill quantity is capped by available stock. Only the first matching stock row is read for
	 * qtyFromStk. The result comes from the last detail row of this item and bill line, not from
	 * a total over all rows.
	 */
	private double getQtyFromStkAndExprBill(Document dom, Document dom1, String sitecd, String itemCode, String lotNo, double billedQty, int linenoBill,Connection conn) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String childNodeName = "", childNodeValue = "";
		NodeList parentNodeList = null, childNodeList = null;
		Node parentNode = null, childNode = null;
		String itemCodeDom="";
		double totalQty=0;
		int parentNodeListLength = 0, childListLength = 0, j=0,k=0;
		int lineNoDom=0,billLineNoDom=0;
		double qtyStdDom = 0;
		
		parentNodeList = dom.getElementsByTagName("Detail2");
		parentNodeListLength = parentNodeList.getLength();
		System.out.println("getQtyFromStkAndExprBill");
	    String sql1="";
	    double retQty=0,qtyFromStk=0,diffQtyOfStkAndBill=0;
	    try{
	    	// Available, positive stock for the site, item and lot. The query has no ORDER BY, so
	    	// the row read first is whichever the database returns first.
	    	sql1 = "select a.quantity from stock a,location b,invstat c where  a.loc_code  = b.loc_code and  b.inv_stat  = c.inv_stat and a.site_code = ? and a.item_code = ? and a.lot_no = ? and  c.available = 'Y' and a.quantity > 0  ";
			System.out.println("SQL is :::::::::::::::::::: " + sql1);
			pstmt = conn.prepareStatement(sql1);
			pstmt.setString(1, sitecd);
			pstmt.setString(2, itemCode);
			pstmt.setString(3, lotNo);
			rs = pstmt.executeQuery();
			// With no stock row, qtyFromStk stays 0, and every branch below then yields 0 whenever
			// billedQty is positive.
			if (rs.next()) 
			{
				qtyFromStk = rs.getDouble("quantity");
			}
	    }
		catch(SQLException e)
		{
			System.out.println("sql exception in getQtyFromStkAndExprBill"+e.getMessage());
		}
		
		if (parentNodeListLength > 0)
		{		
			for (k = 0; k < parentNodeListLength; k++)//outer loop over detail rows
			{
				System.out.println("parentNodeListLength" +parentNodeListLength+ "rowCount" + k);
				parentNode = parentNodeList.item(k);
				childNodeList = parentNode.getChildNodes();
				childListLength = childNodeList.getLength();

				for (j = 0; j < childListLength; j++)//inner loop over row columns
				{
					childNode = childNodeList.item(j);
					childNodeName = childNode.getNodeName();
					
					if(childNodeName.equals("item_code"))
					{
						System.out.println("childNodeName"+childNodeName);
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							itemCodeDom = childNodeValue;
						}
					}
					if(childNodeName.equals("line_no"))
					{
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							lineNoDom = Integer.parseInt(childNodeValue);
						}
					}
					if(childNodeName.equals("quantity__std"))
					{
						System.out.println("childNodeName"+childNodeName);
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							qtyStdDom =Double.parseDouble(childNodeValue);
						}
					}
					if(childNodeName.equals("line_no__bill"))
					{
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							billLineNoDom = Integer.parseInt(childNodeValue);
						}
					}
				}	
				// A blank item or bill line in a row is taken to be this item and this bill line,
				// so a new row that has not been filled in yet counts as a match.
				if(itemCodeDom.trim().length() == 0)
		      	{
		      		itemCodeDom = itemCode;
		      	}
		       
		        if(billLineNoDom == 0)
		      	{
		      		billLineNoDom = linenoBill;
		      	}

		        System.out.println("itemCodeDom2==" +itemCodeDom+ "itemCode==" +itemCode+ "billLineNoDom" +linenoBill+ "billLineNoDom2"+billLineNoDom);
		        
				// Example with billedQty 10 and stock 6: a first matching row of 4 yields the
				// smaller of 10 and 6, which is 6, and brings the total to 4. A second matching
				// row sees 10 minus 4 = 6, which equals the stock, so it also yields 6.
				if (itemCodeDom.trim().equals(itemCode.trim()) && linenoBill == billLineNoDom)
				{

					// The first matching row gets the billed quantity capped by stock. Later rows
					// get what remains after the earlier rows' quantity__std, capped by stock, or
					// 0 once nothing remains.
					if (totalQty == 0) {
						if (billedQty > qtyFromStk)
							retQty = qtyFromStk;
						else
							retQty = billedQty;
					} else {
						diffQtyOfStkAndBill = billedQty - totalQty;
						System.out.println("diffQtyOfStkAndBill=="
								+ diffQtyOfStkAndBill);

						if ((diffQtyOfStkAndBill > qtyFromStk)
								&& diffQtyOfStkAndBill > 0)
							retQty = qtyFromStk;// stk have less bal qty
						else if ((diffQtyOfStkAndBill < qtyFromStk)
								&& diffQtyOfStkAndBill > 0)
							retQty = diffQtyOfStkAndBill;// allocated remaining
															// available qty
						else if ((diffQtyOfStkAndBill == qtyFromStk)
								&& diffQtyOfStkAndBill > 0)
							retQty = diffQtyOfStkAndBill; // allocated same
															// available qty
						else
							retQty = 0.0;// no qty allocated
					}

					System.out.println("totalQty==" + totalQty
							+ "totalQtyPerLine==" + qtyStdDom);
					// The row's own quantity is added only after its result is worked out, so each
					// row's figure leaves that row out.
					totalQty += qtyStdDom;
					qtyStdDom = 0;

				} else if (totalQty == 0) {
					// Rows of another item or bill line give the billed quantity capped by
					// stock only while no row of this one has taken any, so the remaining
					// quantity worked out from earlier rows is kept.
					if(billedQty>qtyFromStk){
						retQty = qtyFromStk;
					}else
						retQty = billedQty;
				}
		        // Item and bill line are cleared for each row, so a blank field in the next row is
		        // defaulted above instead of inheriting this row's value.
		        itemCodeDom = "";
				billLineNoDom = 0;
			}//end of out loop
		}
		return retQty;
	}
	/**
	 * Returns 1 if, at some point while walking the Detail2 rows in dom, the running total of
	 * quantity__std for rsDetail's bill line equals the billed quantity exactly; otherwise it
	 * returns 0. Rows of 4 and 6 against 10 give 1, but 4 and 7 never hit 10 and give 0. The test
	 * is exact, so 0.1 plus 0.2 never equals 0.3. Errors are printed, and the count reached so far
	 * is returned.
	 */
	private int getNextRecord(Document dom, Document dom1, ResultSet rsDetail) 
	throws ITMException,Exception
    {
		String childNodeName = "", childNodeValue = "";
		NodeList parentNodeList = null, childNodeList = null;
		Node parentNode = null, childNode = null;
		double totalQty=0,billedQty = 0;
		int parentNodeListLength = 0, childListLength = 0, j=0,k=0;
		int billLineNoDom = 0,lineNoDom=0,lineNo =0;
		
		double qtyStdDom = 0;
		int count=0;
		
		try{
			billedQty = rsDetail.getDouble("quantity");
			lineNo = rsDetail.getInt("line_no");
			parentNodeList = dom.getElementsByTagName("Detail2");
			parentNodeListLength = parentNodeList.getLength();
			System.out.println("getNextRecord method");
		
		if (parentNodeListLength > 0)
		{		
			for (k = 0; k < parentNodeListLength; k++)//outer loop over detail rows
			{
				System.out.println("parentNodeListLength" +parentNodeListLength+ "rowCount" + k);
				parentNode = parentNodeList.item(k);
				childNodeList = parentNode.getChildNodes();
				childListLength = childNodeList.getLength();
				
				for (j = 0; j < childListLength; j++)//inner loop over row columns
				{
					childNode = childNodeList.item(j);
					childNodeName = childNode.getNodeName();
					if(childNodeName.equals("item_code"))
					{
						System.out.println("childNodeName"+childNodeName);
					}
					if(childNodeName.equals("line_no"))
					{
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							lineNoDom = Integer.parseInt(childNodeValue);
						}
					}
					if(childNodeName.equals("line_no__bill"))
					{
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							billLineNoDom = Integer.parseInt(childNodeValue);
						}
					}
					if(childNodeName.equals("quantity__std"))
					{
						System.out.println("childNodeName"+childNodeName);
						if (childNode.getFirstChild() != null)
						{
							childNodeValue = childNode.getFirstChild().getNodeValue();
							qtyStdDom =Double.parseDouble(childNodeValue);
						}
					}
				}//end of inner loop
			// A row with no bill line of its own is counted against the bill line being tested.
			if(billLineNoDom == 0)
		      	{
		      		billLineNoDom = lineNo;
		      	}
				
			    // bill line whose quantity is fully covered by the details
			    if(billLineNoDom == lineNo)
				{
					totalQty+=qtyStdDom;
					if(totalQty == billedQty){
						System.out.println("totalQty"+totalQty);
						count=1;
					}
				 }
			    // Bill line and quantity are cleared for each row, so a blank value in the next
			    // row does not inherit this row's value.
			    billLineNoDom = 0;
				qtyStdDom = 0;
			}//end of out loop
		}
			System.out.println("count"+count); 
		}
		catch(Exception e)
		{System.out.println(e.getMessage());
		
		}
		return count;
	 }

	
}
