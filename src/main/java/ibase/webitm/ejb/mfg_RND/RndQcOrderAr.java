/*
 * Returns field values and validation results for a two-form QC order screen, trading XML with the
 * caller. itemChanged parses the form XML and reads the login site, user and employee from
 * xtraParams. It then picks a branch by form number (objContext) and changed column, runs
 * master-table queries on one connection held in a field, and returns Root/header/Detail XML of
 * values to set on screen. wfValData walks every field of Detail1 or Detail2 and checks each code
 * by counting matching master rows. Failures go through CommonFunctions.errorType, and a form
 * stops at the first error of type E, so the String overload of wfValData must run before the
 * Document one.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.ejb.sys_UTL.CommonFunctions;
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

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless bean with local and remote views; its fields still hold per-call values, so every call
 * overwrites what the previous call on the same instance left in them.
 */
@Stateless
public class RndQcOrderAr extends ValidatorEJB implements RndQcOrderArLocal,
		RndQcOrderArRemote {

	/**
	 * Assigned only in the String overload of wfValData, from the termId value in xtraParams and
	 * the wrapped detail DOM; null on an instance where that overload has not yet run.
	 */
	CommonFunctions commonFunctions = null;
	/**
	 * Login employee, site and user codes, refreshed from xtraParams at the start of each Document
	 * itemChanged call and bound into the lookups there.
	 */
	String empCode = "";
	String loginSite = "";
	/**
	 * userId is also passed to getErrorString in wfValData and ChkFirstRecSpecCode; its value
	 * there is whatever itemChanged last stored on this instance.
	 */
	String userId = "";
	/**
	 * Application date pattern, reread by getApplDateFormat on each itemChanged and wfValData call
	 * and used as the SimpleDateFormat pattern for dates sent in the response.
	 */
	String Aformat = "";
	/**
	 * Shared helper used for getColumnValue reads on the form DOMs in the form 2 edit branch.
	 */
	GenericUtility genericUtility = GenericUtility.getInstance();
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	/**
	 * Opened by getConnection at the start of the Document itemChanged and closed in its finally
	 * block; wfValData opens and closes its own local connection instead.
	 */
	Connection conn = null;

	/**
	 * Parses the current form, the header form and, when non-blank, the detail fragments wrapped
	 * in one Root element, then delegates. Every failure, including a parse error, a null
	 * xmlString2 or an ITMException from the delegate, is caught here and only printed, so the
	 * caller gets an empty string rather than an exception.
	 */
	public String itemChanged(String xmlString, String xmlString1,
			String xmlString2, String objContext, String currentColumn,
			String editFlag, String xtraParams) throws RemoteException,
			ITMException {
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String xmlValues = "";
		try {
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			// The Root wrapper gives the detail fragments a single document element so they parse
			// as one document; with blank input dom2 stays null.
			if (xmlString2.trim().length() > 0)
				dom2 = parseString("<Root>" + xmlString2 + "</Root>");

			xmlValues = itemChanged(dom, dom1, dom2, objContext, currentColumn,
					editFlag, xtraParams);

		} catch (Exception e) {
			System.out
					.println("Exception : [][itemChanged(String,String)] :==>\n"
							+ e.getMessage());
		}

		// Still "" when the try block failed, since xmlValues is assigned only after a successful
		// delegate call.
		return xmlValues;
	}

	/**
	 * Builds the response XML: a header echoing editFlag, then one Detail element holding the
	 * values to push for the changed column. Form 1 handles header defaults and item, route, site,
	 * employee and unit lookups; form 2 handles spec-line defaults and spec, process and route
	 * lookups. Any other form number yields a Root with only the header. Every exception becomes
	 * an ITMException, and the connection is closed in finally on both paths.
	 */
	public String itemChanged(Document dom, Document dom1, Document dom2,
			String objContext, String currentColumn, String editFlag,
			String xtraParams) throws RemoteException, ITMException {
		StringBuffer valueXmlString = new StringBuffer();

		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		String childNodeName = "";
		PreparedStatement pStmt = null;
		ResultSet rs = null;

		String sql = "";
		String ls_seq_no_proc = "";

		String currentColumnValue = "";
		String procDescr = "";
		String empFName = "";
		String empLName = "";
		String costRate = "";

		String specDescr = "";
		String expectedResult = "";
		int currentFormNo = 0;
		try {

			// Kept in the conn field so the finally block can reach it; each call opens a fresh
			// connection.
			conn = getConnection();

			Aformat = getApplDateFormat();
			String Dformat = getDBDateFormat();
			System.out.println("Future plan Aformat is(getApplDateFormat) "
					+ Aformat + "Dformat is(getDBDateFormat) " + Dformat);

			// Today's date is formed by printing the current Timestamp as text, parsing that text
			// with the database pattern and reformatting it with the application pattern.
			java.sql.Timestamp date1 = new Timestamp(System.currentTimeMillis());
			// SimpleDateFormat.parse reads from the start of the text and ignores what is left
			// over, so with a database pattern of yyyy-MM-dd only the leading date part is used
			// and the time is dropped. The parse succeeds only if the pattern matches the
			// Timestamp text layout; otherwise a ParseException ends the call as ITMException.
			Date dt2 = new SimpleDateFormat(Dformat).parse(date1.toString());
			String now = new SimpleDateFormat(Aformat).format(dt2);

			String tim = date1.toString();

			String currentDate = "";
			String currentTime = "";
			System.out.println(" Current time with date is " + tim);
			if (tim != null) {
				// Characters 11 to 15 of the Timestamp text are hh:mm, because that text starts
				// with a ten-character date followed by one space.
				currentTime = tim.substring(11, 16);
			}

			// The combined date and hh:mm text is only logged; the date fields below are sent from
			// now alone, without the time.
			currentDate = now + " " + currentTime;
			System.out.println("My date format is " + currentDate);

			// xtraParams carries the login context as named values; these three are stored in the
			// instance fields the lookups below bind.
			userId = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			loginSite = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
			empCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			System.out.println("LoginSiteCode (I)::::::::::::::: " + loginSite);
			System.out.println("UserId (I):::::::::::::::::::::::: " + userId);
			System.out.println("EmpCode (I)::::::::::::::::::::: " + empCode);

			try {
				// A null or empty objContext leaves the form number 0, which matches no case;
				// non-numeric text throws NumberFormatException, which is rethrown as
				// ITMException.
				if (objContext != null && objContext.trim().length() > 0) {
					currentFormNo = Integer.parseInt(objContext);
				}
				System.out
						.println("[QcOrderArEJB] [itemChanged] :currentFormNo ....."
								+ currentFormNo);
			} catch (Exception e) {
				System.out
						.println("Exception :[QcOrderArEJB][itemChanged] currentFormNo:==>\n"
								+ e.getMessage());
				throw new ITMException(e);
			}

			// The header goes in before the switch, so every response carries editFlag even when
			// no branch adds a value.
			valueXmlString.append("<?xml version=\"1.0\" encoding='"+CommonConstants.ENCODING+"'?>\r\n");
			valueXmlString.append("<Root>\r\n");
			valueXmlString.append("<header>\r\n");
			valueXmlString.append("<editFlag>");
			System.out.println("Encoding format is "
					+ valueXmlString.toString());
			valueXmlString.append(editFlag).append("</editFlag>\r\n");
			valueXmlString.append("</header>\r\n");

			switch (currentFormNo) {
			case 1:
				System.out
						.println("XXXXXXXXXXXX\tI N S I D E  C A S E -> 1\t\tXXXXXXXXXXXX ");

				// Only the first Detail1 element is read; if dom has none, item(0) returns null
				// and getChildNodes throws, which ends the call as ITMException.
				parentNodeList = dom.getElementsByTagName("Detail1");

				/*
				 * getLength() The number of nodes in the list. The range of
				 * valid child node indices is 0 to length-1 inclusive.
				 */

				int parentnodelistlength = parentNodeList.getLength();

				System.out.println("parentnodelistlength is now"
						+ parentnodelistlength);
				System.out
						.println("inside case1 testing parentnodelist of type nodelist"
								+ parentNodeList);
				parentNode = parentNodeList.item(0);
				System.out.println("testing parentnode of type node"
						+ parentNode);

				childNodeList = parentNode.getChildNodes();

				System.out
						.println("testing childnodelist of type nodelist"
								+ childNodeList);

				// Index for the scan below, which looks for the child named currentColumn and
				// stops just after it.
				int i1 = 0;
				int childnodelistlength = childNodeList.getLength();

				System.out.println("length of childnodelistlength is "
						+ childnodelistlength);

				// As a do-while this reads item(0) before testing the length, so a Detail1 with no
				// children throws. Example with children site_code, item_code, unit and
				// currentColumn item_code: i1 0 reads site_code and goes on, i1 1 reads item_code
				// and takes its trimmed text, then the name test ends the loop. With no matching
				// child, or a matching one with no text, currentColumnValue stays "".
				do {

					childNode = childNodeList.item(i1);

					System.out.println("childnode is" + childNode);

					childNodeName = childNode.getNodeName();

					System.out.println("childNodeName is" + childNodeName);

					if (childNodeName.equals(currentColumn)) {
						if (childNode.getFirstChild() != null) {
							currentColumnValue = (childNode.getFirstChild()
									.getNodeValue()).trim();
							System.out.println("columnvalue is"
									+ currentColumnValue);
						}
					}
				} while (++i1 < childnodelistlength
						&& !childNodeName.equals(currentColumn));

				// All form 1 values go into one Detail element, closed after the if-chain whether
				// or not any branch matched.
				valueXmlString.append("<Detail>\r\n");
				// Defaults for a new header: the login site and its description, the login
				// employee's department and names, today's date for the order, start and due
				// dates, and fixed starting values for the other fields.
				if (currentColumn.trim().equals("itm_default")) {
					System.out
							.println("************In side itm_default*********");
					String pSiteDescr = "";
					String ls_dept_descr = "";
					String ls_dept_code = "";
					int ll_ent_level = 0;

					sql = "";
					sql = "SELECT DESCR FROM SITE WHERE SITE_CODE = ? ";
					System.out.println(sql);
					// Each lookup prepares into pStmt and closes it before the next one reuses the
					// variable.
					pStmt = conn.prepareStatement(sql);
					// The site is looked up by the trimmed login site, while the site_code element
					// below is written from the untrimmed value.
					pStmt.setString(1, loginSite.trim());
					rs = pStmt.executeQuery();
					if (rs.next()) {
						pSiteDescr = rs.getString(1);
					}
					// Under JDBC, closing a statement also closes its ResultSet, so rs is only
					// dropped before pStmt is reused.
					pStmt.close();
					pStmt = null;

					rs = null;

					valueXmlString.append("<site_code>").append("<![CDATA[")
							.append(loginSite).append("]]>")
							.append("</site_code>");
					valueXmlString.append("<site_descr>").append("<![CDATA[")
							.append(pSiteDescr).append("]]>")
							.append("</site_descr>");

					// The user level decides whether site_code is written a second time below.
					sql = "SELECT USR_LEV FROM USERS WHERE CODE= ?";
					System.out.println(sql);
					pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, userId);
					rs = pStmt.executeQuery();
					if (rs.next()) {
						ll_ent_level = rs.getInt(1);

						System.out.println("User Level is ::::::::::: "
								+ ll_ent_level);

					}
					pStmt.close();
					pStmt = null;
					rs = null;
					// Only level 2 repeats site_code with the same login site; any other level,
					// including 0 when no USERS row matched, leaves the single element written
					// above.
					if (ll_ent_level == 2) {
						valueXmlString.append("<site_code>").append("<![CDATA[")
								.append(loginSite).append("]]>")
								.append("</site_code>");
					}

					// Department of the login employee through a join on DEPT_CODE; with no match
					// both values stay "" and empty elements are sent.
					sql = "SELECT A.DEPT_CODE,A.DESCR FROM EMPLOYEE B,DEPARTMENT A WHERE B.DEPT_CODE = A.DEPT_CODE AND B.EMP_CODE= ? ";
					System.out.println(sql);
					pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, empCode);
					rs = pStmt.executeQuery();
					if (rs.next()) {
						ls_dept_code = rs.getString(1);
						ls_dept_descr = rs.getString(2);
					}
					pStmt.close();
					pStmt = null;
					rs = null;

					// emp_code
					sql = "SELECT EMP_FNAME,EMP_LNAME FROM EMPLOYEE WHERE EMP_CODE = ?";
					System.out.println("sql is" + sql);
					pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, empCode);
					rs = pStmt.executeQuery();
					// With no employee row the names stay as they were set, ""; a row with null
					// names writes the text null, because StringBuffer.append of a null String
					// appends "null".
					if (rs.next()) {
						empFName = rs.getString(1);
						empLName = rs.getString(2);

					}
					valueXmlString.append("<emp_fname>").append(empFName)
							.append("</emp_fname>\r\n");
					valueXmlString.append("<emp_lname>").append(empLName)
							.append("</emp_lname>\r\n");
					pStmt.close();
					pStmt = null;
					rs = null;

					valueXmlString.append("<emp_code >").append(empCode)
							.append("</emp_code>");
					valueXmlString.append("<dept_code>").append(ls_dept_code)
							.append("</dept_code>");
					valueXmlString.append("<dept_descr>").append("<![CDATA[")
							.append(ls_dept_descr).append("]]>")
							.append("</dept_descr>");
					// All three dates get the same today value in the application format; only
					// qorder_date carries protect='1'.
					valueXmlString.append("<qorder_date protect = '1'>")
							.append(now).append("</qorder_date>");
					valueXmlString.append("<start_date>").append(now)
							.append("</start_date>");
					valueXmlString.append("<due_date>").append(now)
							.append("</due_date>");
					// Fixed starting codes and zero quantities for a new order, sent as these
					// literal values.
					valueXmlString.append("<qorder_type>").append("R")
							.append("</qorder_type>");
					valueXmlString.append("<qc_create_type>").append("M")
							.append("</qc_create_type>");
					valueXmlString.append("<quantity>").append("0.000")
							.append("</quantity>");
					valueXmlString.append("<qty_sample>").append("0.000")
							.append("</qty_sample>");
					valueXmlString.append("<placebo_qty>").append("0.000")
							.append("</placebo_qty>");
					valueXmlString.append("<status protect ='1'>").append("U")
							.append("</status>");
					valueXmlString.append("<lot_sl protect ='1'>").append("1S")
							.append("</lot_sl>");

					System.out.println("************end itm_default*********");

				} else if (currentColumn.trim().equals("itm_defaultedit")) {

					// On edit, the existing header values are sent back with protect='1'; a
					// missing column becomes "", or "0" for quantity. getColumnValue is called
					// twice per field, once for the null test and once for the value.
					System.out.println("********inside itm_defaultedit******");

					valueXmlString.append("<qorder_date protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("qorder_date", dom) == null ? ""
									: getColumnValue("qorder_date", dom))
							.append("]]>").append("</qorder_date>");
					valueXmlString.append("<site_code protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("site_code", dom) == null ? ""
									: getColumnValue("site_code", dom))
							.append("]]>").append("</site_code>");
					valueXmlString.append("<item_code protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("item_code", dom) == null ? ""
									: getColumnValue("item_code", dom))
							.append("]]>").append("</item_code>");
					valueXmlString.append("<route_code protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("route_code", dom) == null ? ""
									: getColumnValue("route_code", dom))
							.append("]]>").append("</route_code>");
					valueXmlString.append("<quantity protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("quantity", dom) == null ? "0"
									: getColumnValue("quantity", dom))
							.append("]]>").append("</quantity>");
					valueXmlString.append("<emp_code protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("emp_code", dom) == null ? ""
									: getColumnValue("emp_code", dom))
							.append("]]>").append("</emp_code>");	
					valueXmlString.append("<proj_code protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("proj_code", dom) == null ? ""
									: getColumnValue("proj_code", dom))
							.append("]]>").append("</proj_code>");					

				} else if (currentColumn.trim().equals("item_code")) {
					// An empty item value still runs every query below, finds no rows and so sends
					// the empty elements of the else branches.
					if (currentColumnValue != null) {
						// Failures in the item lookups are caught here and only printed, so the
						// Detail keeps whatever was appended before the failure and no
						// ITMException is raised.
						try {
							sql = "SELECT PROJ_CODE FROM PROJECT WHERE ITEM_CODE = ?";
							System.out.println("sql is" + sql);
							pStmt = conn.prepareStatement(sql);
							pStmt.setString(1, currentColumnValue);
							rs = pStmt.executeQuery();
							// Only the first project row for the item is used; with none, an empty
							// proj_code is sent.
							if (rs.next()) {
								String projCode = rs.getString(1);
								valueXmlString.append("<proj_code>").append(projCode)
										.append("</proj_code>\r\n");
							}
							else
							{
								valueXmlString.append("<proj_code>").append("")
								.append("</proj_code>\r\n");
							}
							pStmt.close();
							pStmt = null;
							rs = null;

							sql = "SELECT DESCR,UNIT,QC_TABLE FROM ITEM WHERE ITEM_CODE = ?";
							System.out.println("sql is" + sql);
							pStmt = conn.prepareStatement(sql);
							pStmt.setString(1, currentColumnValue);
							rs = pStmt.executeQuery();
							// The item's unit goes out as both unit and unit__sample, so choosing
							// an item also sets the sample unit to the item's unit.
							if (rs.next()) {
								String item_descr = rs.getString(1);
								String unit = rs.getString(2);
								String qcTable = rs.getString(3);
								valueXmlString.append("<unit>").append(unit)
										.append("</unit>\r\n");
								valueXmlString.append("<unit__sample>").append(unit)
										.append("</unit__sample>\r\n");
								valueXmlString.append("<item_descr>")
										.append("<![CDATA[").append(item_descr)
										.append("]]>").append("</item_descr>");
								valueXmlString
										.append("<qc_tableno>")
										.append(qcTable == null ? "" : qcTable)
										.append("</qc_tableno>\r\n");

							}
							else
							{
								valueXmlString.append("<unit>").append("")
								.append("</unit>\r\n");
								valueXmlString.append("<unit__sample>").append("")
								.append("</unit__sample>\r\n");
								valueXmlString.append("<item_descr>")
								.append("").append("</item_descr>\r\n");
								valueXmlString.append("<qc_tableno>")
								.append("").append("</qc_tableno>\r\n");
							}
							pStmt.close();
							pStmt = null;
							rs = null;

							// Sample quantity, approval location and route come from the item's
							// row for the site named in the current form; with no row none of
							// these three elements is sent.
							sql = "SELECT QTY_SAMPLE,LOC_CODE__APRV,ROUTE_CODE FROM SITEITEM WHERE SITE_CODE = ? AND ITEM_CODE= ? ";
							System.out.println("sql is" + sql);
							pStmt = conn.prepareStatement(sql);
							pStmt.setString(1, getColumnValue("site_code", dom));
							pStmt.setString(2, currentColumnValue);
							rs = pStmt.executeQuery();
							if (rs.next()) {
								// getDouble returns 0 for a NULL column, so qty_sample is text
								// such as "0.0" and is never null; the null test below never picks
								// "0".
								String qty_sample = Double.toString(rs
										.getDouble(1));
								String loc_code_aprv = rs.getString(2);
								String route_code = rs.getString(3);
								valueXmlString
										.append("<qty_sample>")
										.append(qty_sample == null ? "0"
												: qty_sample)
										.append("</qty_sample>\r\n");
								// A null approval location is sent as a single space, while a null
								// route is sent as "".
								valueXmlString
										.append("<loc_code__aprv>")
										.append(loc_code_aprv == null ? " "
												: loc_code_aprv)
										.append("</loc_code__aprv>\r\n");
								valueXmlString
										.append("<route_code>")
										.append(route_code == null ? ""
												: route_code)
										.append("</route_code>\r\n");

							}
							pStmt.close();
							pStmt = null;
							rs = null;
						} catch (Exception e) {
							System.out.println("Exception :[::] " + sql
									+ e.getMessage());
							e.printStackTrace();
						}

					}

				}
				else if (currentColumn.trim().equals("route_code")) {
					if (currentColumnValue != null) {
						// Route description for the entered route; with no matching route nothing
						// is appended.
						sql = "SELECT DESCR FROM ROUTE WHERE ROUTE_CODE = ?";
						System.out.println("sql is" + sql);
						pStmt = conn.prepareStatement(sql);
						pStmt.setString(1, currentColumnValue);
						rs = pStmt.executeQuery();
						if (rs.next()) {
							String route_descr = rs.getString(1);
							valueXmlString.append("<route_descr protect = '1'>")
									.append(route_descr)
									.append("</route_descr>\r\n");

						}
						pStmt.close();
						pStmt = null;
						rs = null;
					}
				} else if (currentColumn.trim().equals("site_code")) {

					if (currentColumnValue != null) {
						// Site description for the entered site; with no match nothing is
						// appended.
						sql = "SELECT DESCR FROM SITE WHERE SITE_CODE = ?";
						System.out.println("sql is" + sql);
						pStmt = conn.prepareStatement(sql);
						pStmt.setString(1, currentColumnValue);
						rs = pStmt.executeQuery();
						if (rs.next()) {
							String site_descr = rs.getString(1);
							valueXmlString.append("<site_descr protect = '1'>")
									.append(site_descr)
									.append("</site_descr>\r\n");
						}
						pStmt.close();
						pStmt = null;
						rs = null;
					}
				} else if (currentColumn.trim().equals("emp_code")) {
					if (currentColumnValue != null) {
						// Names for the entered employee rather than the login one; with no row
						// the names stay "" and empty elements are still sent.
						sql = "SELECT EMP_FNAME,EMP_LNAME FROM EMPLOYEE WHERE EMP_CODE = ?";
						System.out.println("sql is" + sql);
						pStmt = conn.prepareStatement(sql);
						pStmt.setString(1, currentColumnValue);
						rs = pStmt.executeQuery();
						if (rs.next()) {
							empFName = rs.getString(1);
							empLName = rs.getString(2);
						}
						valueXmlString.append("<emp_fname>").append(empFName)
								.append("</emp_fname>\r\n");
						valueXmlString.append("<emp_lname>").append(empLName)
								.append("</emp_lname>\r\n");
						pStmt.close();
						pStmt = null;
						rs = null;
					}
				}
				else if (currentColumn.trim().equals("unit"))
				{
					if (currentColumnValue != null) {
						// The entered unit is echoed into unit__sample only when UOM holds it;
						// this lookup uses its own statement and result set.
						sql = "select unit from uom where unit = ?";
						System.out.println("SQL is ::::::::::::::::::::" + sql);
						PreparedStatement stmt1 = conn.prepareStatement(sql);
						stmt1.setString(1, currentColumnValue);
						ResultSet rs1 = stmt1.executeQuery();
						if (rs1.next()) {
							System.out.println("Rs.next() for UOM :::::::::::::::::::: ");
							String unit_smp = rs1.getString(1);
							valueXmlString.append("<unit__sample>")
							.append(unit_smp)
							.append("</unit__sample>\r\n");
						}
						stmt1.close();
						stmt1 = null;
						rs1 = null;
					}
				}

				// Closes the form 1 Detail opened before the if-chain.
				valueXmlString.append("</Detail>\r\n");
				break;
			case 2:
				System.out
						.println("XXXXXXXXXXXX\tI N S I D E  C A S E -> 2\t\tXXXXXXXXXXXX");

				// Form 2 reads its changed column from the first Detail2 of dom and takes header
				// values from dom1.
				parentNodeList = dom.getElementsByTagName("Detail2");

				parentNode = parentNodeList.item(0);
				childNodeList = parentNode.getChildNodes();

				int i2 = 0;
				int childnodelistlength2 = childNodeList.getLength();
				// Same scan as in form 1, except the value is kept untrimmed, so the lookups below
				// bind it with any surrounding spaces.
				do {
					childNode = childNodeList.item(i2);
					childNodeName = childNode.getNodeName();

					if (childNodeName.equals(currentColumn)) {
						if (childNode.getFirstChild() != null) {
							currentColumnValue = childNode.getFirstChild()
									.getNodeValue();
						}
					}
				} while (++i2 < childnodelistlength2
						&& !childNodeName.equals(currentColumn));

				valueXmlString.append("<Detail>\r\n");
				if (currentColumn.trim().equals("itm_default")) {
					// A new spec line copies item, route, description and department values from
					// the header form, then sets chg_stat to Y and operation to 1. Where
					// getColumnValue returns null for item_code, item_descr, route_descr or
					// dept_code, the text null is written, since these appends have no null test.
					valueXmlString.append("<item_code protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("item_code", dom1))
							.append("]]>").append("</item_code>");
					valueXmlString.append("<item_descr protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("item_descr", dom1))
							.append("]]>").append("</item_descr>");
					valueXmlString.append("<chg_stat>").append("<![CDATA[")
							.append("Y").append("]]>").append("</chg_stat>");
					valueXmlString.append("<operation protect = '1'>")
							.append("<![CDATA[").append("1").append("]]>")
							.append("</operation>");

					valueXmlString.append("<route_code protect = '1'>")
					.append("<![CDATA[")
					.append(getColumnValue("route_code", dom1)==null?"":getColumnValue("route_code", dom1))
					.append("]]>").append("</route_code>");
					valueXmlString.append("<route_descr protect = '1'>")
							.append("<![CDATA[")
							.append(getColumnValue("route_descr", dom1))
							.append("]]>").append("</route_descr>");
					valueXmlString.append("<dept_code protect = '1'>")
					.append("<![CDATA[")
					.append(getColumnValue("dept_code", dom1))
					.append("]]>").append("</dept_code>");
					

					/* Group and subgroup of the header item */
					sql="SELECT GRP_CODE,SGRP_CODE FROM ITEM WHERE ITEM_CODE = ?";
					// The header item's group and subgroup are read by column name, which JDBC
					// matches without regard to case; with no item row neither element is sent.
					System.out.println(sql);
					pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, getColumnValue("item_code", dom1));
					rs = pStmt.executeQuery();
					if(rs.next())
					{
					valueXmlString.append("<grp_code protect = '1'>")
					.append("<![CDATA[")
					.append(rs.getString("grp_code"))
					.append("]]>").append("</grp_code>");
					valueXmlString.append("<sgrp_code protect = '1'>")
					.append("<![CDATA[")
					.append(rs.getString("sgrp_code"))
					.append("]]>").append("</sgrp_code>");					
					}
					
				} else if (currentColumn.trim().equals("itm_defaultedit")) {

					// For an existing spec line the header status and ODER_STAT are read by order
					// number, sequence and operation from the current form.
					String pstatus = "";
					String p_oder_stat = "";
					String qorder_no = "";
					String operation = "";
					String seq_no = "";

					qorder_no = genericUtility.getColumnValue("qorder_no", dom);
					operation = genericUtility.getColumnValue("operation", dom);
					seq_no = genericUtility.getColumnValue("seq_no", dom);

					sql = "SELECT QC_ORDER.STATUS,ODER_STAT FROM QC_ORDER,QC_ORD_SPEC"
							+ " WHERE QC_ORDER.QORDER_NO = QC_ORD_SPEC.QORDER_NO"
							+ " AND QC_ORD_SPEC.QORDER_NO = ?"
							+ " AND QC_ORD_SPEC.SEQ_NO = ?"
							+ " AND QC_ORD_SPEC.OPERATION = ?";
					System.out.println(sql);
					pStmt = conn.prepareStatement(sql);
					pStmt.setString(1, qorder_no);
					pStmt.setString(2, seq_no);
					pStmt.setString(3, operation);
					rs = pStmt.executeQuery();
					if (rs.next()) {
						pstatus = rs.getString(1);
						p_oder_stat = rs.getString(2);
					}
					pStmt.close();
					pStmt = null;
					rs = null;
					// spec_code is sent back with protect='1' only when the header form's status
					// is C; for any other status nothing is added. The status column must exist in
					// dom1, as trim is called on what getColumnValue returns.
					if (genericUtility.getColumnValue("status", dom1).trim()
							.equals("C")) {
						System.out.println("spec code==");
						valueXmlString.append("<spec_code protect = '1'>")
								.append("<![CDATA[")
								.append(getColumnValue("spec_code", dom))
								.append("]]>").append("</spec_code>");
					}

				} else if (currentColumn.trim().equals("spec_code")) {
					// An empty spec value still runs the query; the description and expected
					// result then stay "" and cost_rate is sent as "".
					if (currentColumnValue != null) {
						sql = "SELECT SPEC_DESCR,EXPECTED_RESULT,COST_RATE FROM QLTY_SPECS WHERE SPEC_CODE = ?";
						System.out.println(sql);
						pStmt = conn.prepareStatement(sql);
						pStmt.setString(1, currentColumnValue);
						rs = pStmt.executeQuery();
						if (rs.next()) {
							specDescr = rs.getString(1);
							expectedResult = rs.getString(2);
							// getDouble turns a NULL rate into 0, so a spec with no rate sends
							// cost_rate 0.0.
							costRate = Double.toString(rs.getDouble(3));
						}
						pStmt.close();
						pStmt = null;
						rs = null;

						valueXmlString.append("<spec_descr protect = '1'>")
								.append("<![CDATA[")
								.append(specDescr == null ? "" : specDescr)
								.append("]]>").append("</spec_descr>");
						valueXmlString.append("<cost_rate protect = '1'>")
								.append("<![CDATA[")
								.append(costRate == null ? "" : costRate)
								.append("]]>").append("</cost_rate>");
						valueXmlString.append("<spec_descr protect = '1'>")
								.append("<![CDATA[")
								.append(specDescr == null ? "" : specDescr)
								.append("]]>").append("</spec_descr>");
						valueXmlString
								.append("<expected_result>")
								.append("<![CDATA[")
								.append(expectedResult == null ? ""
										: expectedResult).append("]]>")
								.append("</expected_result>");
					}
				} else if (currentColumn.trim().equals("proc_code")) {
					if (currentColumnValue != null) {
						// The query binds the scanned currentColumnValue; with no PROCESS row
						// seq_no__proc is sent empty and process_descr as "".
						String proc_code = genericUtility.getColumnValue(
								"proc_code", dom);
						sql = "SELECT SEQ_NO,DESCR FROM PROCESS WHERE PROC_CODE = ?";
						System.out.println(sql);
						pStmt = conn.prepareStatement(sql);
						pStmt.setString(1, currentColumnValue);
						rs = pStmt.executeQuery();
						if (rs.next()) {
							ls_seq_no_proc = rs.getString(1);
							procDescr = rs.getString(2);
						}
						pStmt.close();
						pStmt = null;
						rs = null;
						valueXmlString.append("<seq_no__proc protect = '1'>")
								.append(ls_seq_no_proc)
								.append("</seq_no__proc>");
						valueXmlString.append("<process_descr protect = '1'>")
								.append("<![CDATA[")
								.append(procDescr == null ? "" : procDescr)
								.append("]]>").append("</process_descr>");
					}
				} else if (currentColumn.trim().equals("route_code")) {
					if (currentColumnValue != null) {
						// Same route description lookup as in form 1; with no match nothing is
						// appended.
						sql = "SELECT DESCR FROM ROUTE WHERE ROUTE_CODE = ?";
						System.out.println("sql is" + sql);
						pStmt = conn.prepareStatement(sql);
						pStmt.setString(1, currentColumnValue);
						rs = pStmt.executeQuery();
						if (rs.next()) {
							String route_descr = rs.getString(1);
							valueXmlString.append("<route_descr protect = '1'>")
							.append(route_descr)
							.append("</route_descr>\r\n");

						}
						pStmt.close();
						pStmt = null;
						rs = null;
					}
				}
				valueXmlString.append("</Detail>\r\n");
				break;
			}
			// Root is closed after the switch, so form numbers other than 1 and 2 still return a
			// complete document with only the header.
			valueXmlString.append("</Root>\r\n");
		} catch (Exception e) {
			e.printStackTrace();
			System.out
					.println("Exception :[QcOrderArEJB][itemChanged] :==>\n"
							+ e.getMessage());
			throw new ITMException(e);
		} finally {
			// The connection is closed on success and failure alike; a close error is rethrown as
			// ITMException and replaces both the result and any exception already being thrown.
			try {
				conn.close();
				conn = null;
				System.out.println("finally Connection Closed.......");
			} catch (SQLException e) {
				System.out.println("Exception :[QcOrderArEJB][itemChanged::finally] :==>\n"
								+ e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
		}

		return valueXmlString.toString();
	}

	/**
	 * This form with no arguments validates nothing and always returns "".
	 */
	public String wfValData() throws RemoteException, ITMException {
		return "";
	}

	/**
	 * Parses the three XML strings and delegates to the Document overload. xmlString2 is wrapped
	 * in a Root element only when non-blank, so dom2 stays null otherwise. Any exception, as from
	 * a null xmlString2, is rethrown as ITMException.
	 */
	public String wfValData(String xmlString, String xmlString1,
			String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException,
			ITMException {
		String xmlValues = null;
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		System.out.println("calling wfvalData mtehod");
		try {
			System.out.println("xmlString : " + xmlString);
			System.out.println("xmlString1 : " + xmlString1);
			System.out.println("xmlString2 : " + xmlString2);
			
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			if (xmlString2.trim().length() > 0)
				dom2 = parseString("<Root>" + xmlString2 + "</Root>");
			
			//Parse the xtra params part to get the terminal id from the string
			GenericUtility genericUtility = GenericUtility.getInstance();
			String str = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termId");
			commonFunctions = new CommonFunctions(str, dom2);
			
			xmlValues = wfValData(dom, dom1, dom2, objContext, editFlag, xtraParams);

		} catch (Exception e) {
			System.out.println("Exception : QcOrderArEJB : wfValData(String xmlString) : ==>\n" + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}

		return xmlValues;
	}

	/**
	 * Validates one form of the detail. objContext "1" checks the Detail1 header fields against
	 * master tables, and "2" checks Detail2 spec and item codes. Any other form number validates
	 * nothing and returns "". Requires commonFunctions to have been set by the String overload
	 * first, otherwise errorType throws and the exception is rethrown below.
	 */
	public String wfValData(Document dom, Document dom1, Document dom2,
			String objContext, String editFlag, String xtraParams) throws RemoteException,
			ITMException {
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		int currentFormNo = 0;
		// Set to the child count of the chosen Detail element before its scan.
		int cnt = 1;
		String errCode = "";
		Connection connection = null;
		
		// Holds the latest COUNT(1) result; a COUNT without GROUP BY always returns one row, so
		// each check overwrites it before testing it.
		int count=0;
		
		System.out.println("commonFunctions  :  [" + commonFunctions + "]");

		// errStringXml is handed to errorType with each error code, and the final step looks in it
		// for an </error> entry to decide what to return.
		StringBuffer errStringXml = new StringBuffer();
		String empCodeLogin = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");

		// The Errors wrapper is opened before the try and closed after it, so a run that adds no
		// entries still yields a well-formed, empty list.
		errStringXml.append("<?xml version=\"1.0\"?>\r\n<Root><Errors>\r\n");

		try {
			
			// Read on each call, since the application pattern is not cached between calls.
			Aformat = getApplDateFormat();
			SimpleDateFormat sdf = new SimpleDateFormat(Aformat);
			// A local connection, closed in this method's finally block and separate from the conn
			// field that itemChanged uses.
			connection = getConnection();
			System.out.println("in try1 of wfValData::::::::::::::::: "); 
			if (objContext != null && objContext.trim().length() > 0) {
				currentFormNo = Integer.parseInt(objContext);
			}
			switch (currentFormNo) {
			case 1:
				System.out.println("********** IN SIDE CASE 1 *********  ");
				// Only the first Detail1 element is checked; without one, getChildNodes on the
				// null item throws and the call ends as ITMException.
				parentNodeList = dom.getElementsByTagName("Detail1");
				parentNode = parentNodeList.item(0);
				childNodeList = parentNode.getChildNodes();

				cnt = childNodeList.getLength();

				// Every child of Detail1 is visited in document order; each branch checks one
				// known column, and columns with no branch are skipped.
				for (int ctr = 0; ctr < cnt; ctr++) {
					childNode = childNodeList.item(ctr);

					String chldColNam = childNode.getNodeName();
					System.out.println("childNodeName:::::::::::::::: " + chldColNam);
					if(chldColNam.equals("site_code"))
					{
						// A present site must exist in SITE, giving VMSITE1 if not; an element
						// with no text gives VMSITE.
						if (childNode.getFirstChild() != null) {
							String chldColValue = childNode.getFirstChild()
							.getNodeValue().trim();

							String sql = "select count(1) from site where site_code = ?";
							System.out.println("SQL is :::::::::::::::::::: " + sql);
							PreparedStatement stmt1 = connection
									.prepareStatement(sql);
							stmt1.setString(1, chldColValue);
							ResultSet rs1 = stmt1.executeQuery();
							if (rs1.next()) {
								System.out.println("Rs.next() for SITE:::::::::::::::::::: ");
								count = rs1.getInt(1);
								
							}
							stmt1.close();
							stmt1 = null;
							rs1 = null;
							System.out.println("Sitecount :::::::::::::::::::: " + count);
							if(count == 0)
							{
								errCode = getErrorString("site_code","VMSITE1",userId);
								// This break leaves the for loop, not just the branch, so once
								// errorType returns type E the remaining columns go unchecked; any
								// other type lets the scan continue.
								if (commonFunctions.errorType(connection, errCode, errStringXml,
										empCodeLogin).equalsIgnoreCase("E")) {
									break;
								}
								
							}
						}
						else
						{
							errCode = getErrorString("site_code","VMSITE",userId);
							if (commonFunctions.errorType(connection, errCode, errStringXml,
									empCodeLogin).equalsIgnoreCase("E")) {
								break;
							}
						}
						
					}
					else if(chldColNam.equals("quantity"))
					{
						// Only presence is checked: no text node, a null value or whitespace gives
						// VTINVBQTY, and the number itself is never parsed.
						if(childNode.getFirstChild() ==null || childNode.getFirstChild().getNodeValue()==null || childNode.getFirstChild().getNodeValue().trim().length()==0)
						{
							System.out.println(">>>>>>>>>>>>>>><<<<<<<<<<<<<it is null");
							errCode = getErrorString("quantity","VTINVBQTY",userId);
							if (commonFunctions.errorType(connection, errCode, errStringXml,
									empCodeLogin).equalsIgnoreCase("E")) {
								break;
							}
						}
					}
					else if(chldColNam.equals("sample_nos"))
				    {
						// Only an element with no child node counts as missing; whitespace text is
						// a child node and passes.
						if (childNode.getFirstChild() == null) {
							errCode = getErrorString("sample_nos", "VTINVSMPNO", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E")){
								break;
							} 
						}
				    }
					else if(chldColNam.equals("batch_no"))
				    {
						// Same presence-only rule as sample_nos: an element with no child gives
						// VTINVBNO.
						if (childNode.getFirstChild() == null) {
							errCode = getErrorString("batch_no", "VTINVBNO", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E")){
								break;
							} 
						}
				    }
					else if(chldColNam.equals("item_code"))
					{
						// A present item must exist in ITEM, giving VMITEM1 if not; an empty
						// element gives VMITEMCD1.
						if (childNode.getFirstChild() != null) {
							String chldColValue = childNode.getFirstChild()
							.getNodeValue().trim();
							String sql = "select count(1) from item where item_code = ?";
							System.out.println("SQL is ::::::::::::::::::::" + sql);
							PreparedStatement stmt1 = connection.prepareStatement(sql);
							stmt1.setString(1, chldColValue);
							ResultSet rs1 = stmt1.executeQuery();
							if (rs1.next()) {
								System.out.println("Rs.next() for ITEM :::::::::::::::::::: ");
								count = rs1.getInt(1);
								
							}
							stmt1.close();
							stmt1 = null;
							rs1 = null;
							System.out.println("Item count :::::::::::::::::::: " + count);
							if(count == 0)
							{
								errCode = getErrorString("item_code","VMITEM1",userId);
								if (commonFunctions.errorType(connection, errCode, errStringXml,
										empCodeLogin).equalsIgnoreCase("E")) {
									break;
								}
								
							}
						}
						else
						{
							errCode = getErrorString("item_code","VMITEMCD1",userId);
							if (commonFunctions.errorType(connection, errCode, errStringXml,
									empCodeLogin).equalsIgnoreCase("E")) {
								break;
							}
						}
						
					}
					else if(chldColNam.equals("proj_code"))
				     {
				    	 // An empty proj_code passes; only a present value is checked against
				    	 // PROJECT.
				    	 if (childNode.getFirstChild() != null) {
								String chldColValue = childNode.getFirstChild()
										.getNodeValue().trim();
								String sql = "select count(1) from project where proj_code = ?";
								System.out.println("SQL is ::::::::::::::::::::" + sql);
								PreparedStatement stmt1 = connection.prepareStatement(sql);
								stmt1.setString(1, chldColValue);
								ResultSet rs1 = stmt1.executeQuery();
								if (rs1.next()) {
									System.out.println("Rs.next() for PROJECT  :::::::::::::::::::: ");
									count = rs1.getInt(1);
									
								}
								stmt1.close();
								stmt1 = null;
								rs1 = null;
								System.out.println("Project count:::::::::::::::::::: " + count);
								if(count == 0)
								{
									errCode = getErrorString("proj_code","VMPROJ1",userId);
									if (commonFunctions.errorType(connection, errCode, errStringXml,
											empCodeLogin).equalsIgnoreCase("E")) {
										break;
									}
								}
							}
				     }
					else if(chldColNam.equals("unit"))
				      {
				          // unit must be present (VTINVUNT1) and exist in UOM (VTINVUNT);
				          // unit__sample follows the same rule below.
				          if (childNode.getFirstChild() != null) {
								String chldColValue = childNode.getFirstChild()
										.getNodeValue().trim();
								String sql = "select count(1) from uom where unit = ?";
								System.out.println("SQL is ::::::::::::::::::::" + sql);
								PreparedStatement stmt1 = connection.prepareStatement(sql);
								stmt1.setString(1, chldColValue);
								ResultSet rs1 = stmt1.executeQuery();
								count=0;
								if (rs1.next()) {
									System.out.println("Rs.next() for UOM :::::::::::::::::::: ");
									count = rs1.getInt(1);
									
								}
								stmt1.close();
								stmt1 = null;
								rs1 = null;
								System.out.println("Unit count:::::::::::::::::::: " + count);
								if(count == 0)
								{
									errCode = getErrorString("unit","VTINVUNT",userId);
									if (commonFunctions.errorType(connection, errCode, errStringXml,
											empCodeLogin).equalsIgnoreCase("E")) {
										break;
									}
								}
							}
				          else
					      {
							errCode = getErrorString("unit", "VTINVUNT1", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
								{
									break;
								}
						  }

				     }
					else if(chldColNam.equals("unit__sample"))
				      {
				         // Same rule as unit, with both messages reported under unit__sample.
				         if (childNode.getFirstChild() != null) {
								String chldColValue = childNode.getFirstChild()
										.getNodeValue().trim();
								String sql = "select count(1) from uom where unit = ?";
								System.out.println("SQL is ::::::::::::::::::::" + sql);
								PreparedStatement stmt1 = connection.prepareStatement(sql);
								stmt1.setString(1, chldColValue);
								ResultSet rs1 = stmt1.executeQuery();
								count=0;
								if (rs1.next()) {
									System.out.println("Rs.next() for UOM :::::::::::::::::::: ");
									count = rs1.getInt(1);
									
								}
								stmt1.close();
								stmt1 = null;
								rs1 = null;
								System.out.println("Unit count:::::::::::::::::::: " + count);
								if(count == 0)
								{
									errCode = getErrorString("unit__sample","VTINVUNT",userId);
									if (commonFunctions.errorType(connection, errCode, errStringXml,
											empCodeLogin).equalsIgnoreCase("E")) {
										break;
									}
								}
							}
				          else
					      {
							errCode = getErrorString("unit__sample", "VTINVUNT1", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
								{
									break;
								}
						  }

				     }
					else if(chldColNam.equals("unit__placebo"))
					      {
					         // unit__placebo may be left empty, but a given value must exist in
					         // UOM or VTINVUNT is reported.
					         if (childNode.getFirstChild() != null) {
									String chldColValue = childNode.getFirstChild()
											.getNodeValue().trim();
									String sql = "select count(1) from uom where unit = ?";
									System.out.println("SQL is ::::::::::::::::::::" + sql);
									PreparedStatement stmt1 = connection.prepareStatement(sql);
									stmt1.setString(1, chldColValue);
									ResultSet rs1 = stmt1.executeQuery();
									count=0;
									if (rs1.next()) {
										System.out.println("Rs.next() for UOM :::::::::::::::::::: ");
										count = rs1.getInt(1);
										
									}
									stmt1.close();
									stmt1 = null;
									rs1 = null;
									System.out.println("unit__placebo count:::::::::::::::::::: " + count);
									if(count == 0)
									{
										errCode = getErrorString("unit__placebo","VTINVUNT",userId);
										if (commonFunctions.errorType(connection, errCode, errStringXml,
												empCodeLogin).equalsIgnoreCase("E")) {
											break;
										}
									}
								}
					      }
					else if(chldColNam.equals("start_date"))
				     { 
				         
						// Only absence is checked; the date text itself is not parsed here.
						if (childNode.getFirstChild() == null) {
							
							errCode = getErrorString("start_date", "VTINVDATE9", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
								{
									break;
								}

						} 
				     }
					else if(chldColNam.equals("qorder_date"))
				     {
						// Unlike start_date, a text node that is blank after trimming also fails
						// here.
						if (childNode.getFirstChild() == null || childNode.getFirstChild().getNodeValue().trim().equals("")) {
							errCode = getErrorString("qorder_date", "VTINVDATE2", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
								{
									break;
								}

						}
				     }
					else if(chldColNam.equals("qc_tableno"))
				      {
				         // A present table number must exist in QC_TABLES (VTINVQCTAB); an empty
				         // element gives VTINVQCTB0.
				         if (childNode.getFirstChild() != null) {
								String chldColValue = childNode.getFirstChild()
										.getNodeValue().trim();
								String sql = "select count(1) from qc_tables where qc_tableno = ?";
								System.out.println("SQL is ::::::::::::::::::::" + sql);
								PreparedStatement stmt1 = connection.prepareStatement(sql);
								stmt1.setString(1, chldColValue);
								ResultSet rs1 = stmt1.executeQuery();
								count=0;
								if (rs1.next()) {
									count = rs1.getInt(1);
									
								}
								stmt1.close();
								stmt1 = null;
								rs1 = null;
								System.out.println("qc_tables no count:::::::::::::::::::: " + count);
								if(count == 0)
								{
									errCode = getErrorString("qc_tableno","VTINVQCTAB",userId);
									if (commonFunctions.errorType(connection, errCode, errStringXml,
											empCodeLogin).equalsIgnoreCase("E")) {
										break;
									}
								}
							}
				         else
					      {
							errCode = getErrorString("qc_tableno", "VTINVQCTB0", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
								{
									break;
								}
						  }

				     }
					else if(chldColNam.equals("emp_code"))
				      {
				         // A present employee must exist in EMPLOYEE (VTINVEMP0); an empty element
				         // gives VTINVEMP1.
				         if (childNode.getFirstChild() != null) {
								String chldColValue = childNode.getFirstChild()
										.getNodeValue().trim();
								String sql = "select count(1) from employee where emp_code = ?";
								System.out.println("SQL is ::::::::::::::::::::" + sql);
								PreparedStatement stmt1 = connection.prepareStatement(sql);
								stmt1.setString(1, chldColValue);
								ResultSet rs1 = stmt1.executeQuery();
								count=0;
								if (rs1.next()) {
									count = rs1.getInt(1);
									
								}
								stmt1.close();
								stmt1 = null;
								rs1 = null;
								System.out.println("emp code count:::::::::::::::::::: " + count);
								if(count == 0)
								{
									errCode = getErrorString("emp_code","VTINVEMP0",userId);
									if (commonFunctions.errorType(connection, errCode, errStringXml,
											empCodeLogin).equalsIgnoreCase("E")) {
										break;
									}
								}
							}
				         else
					      {
							errCode = getErrorString("emp_code", "VTINVEMP1", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
								{
									break;
								}
						  }

				     }
					else if(chldColNam.equals("lab_code"))
				      {
				         if (childNode.getFirstChild() != null) {
				        	    
				        		String modName = "W_RND_QCORDER_AR";
				        		String  colValue = childNode.getFirstChild().getNodeValue().trim();
				        		// The first lookup passes an empty value so checkValueInGencodes
				        		// binds only field and module, asking whether any module-specific
				        		// LAB_CODE rows exist at all.
				        		count = 0;
				        		// module specific codes take precedence over the general ("X") ones
				        		count =  checkValueInGencodes(modName,"LAB_CODE","","SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ? ",connection );
				        		// Example: if GENCODES holds LAB_CODE rows for W_RND_QCORDER_AR,
				        		// the value must be one of them and the X rows are not consulted;
				        		// if it holds none, the value must appear under module X. A value
				        		// found in neither place gives VTINVLAB.
				        		if(count>0){
				        			count=0;
				        			count= checkValueInGencodes(modName,"LAB_CODE",colValue,"SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ",connection );
				        			if(count==0){
					        			errCode = getErrorString("lab_code", "VTINVLAB", userId);
									if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E")){
										break;
									}
				        		}
				        		}//general
				        		else if(count==0){
				        			count = checkValueInGencodes("X","LAB_CODE",colValue,"SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ",connection );
				        			if(count==0){
								errCode = getErrorString("lab_code", "VTINVLAB", userId);
								if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E")){
									break;
								}
				        			}//count==0
				        		}//count==0
						} 
				        
						else {
							// An element with no text gives VTINVLAB0, separate from the VTINVLAB
							// used for an unknown code.
							errCode = getErrorString("lab_code", "VTINVLAB0", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
							{
								break;
							}

						}

				     }
					else if(chldColNam.equals("stage"))
				     {
				        // Same two-step GENCODES lookup as lab_code, for field STAGE: an unknown
				        // value gives VTINVSTG00 on either path, an empty element VTINVSTG01.
				        if (childNode.getFirstChild() != null) {
								
				        		String modName = "W_RND_QCORDER_AR";
				        		String  colValue = childNode.getFirstChild().getNodeValue().trim();
				        		count = 0;
				        		count =  checkValueInGencodes(modName,"STAGE","","SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ? ",connection );
				        		if(count>0){
				        			count=0;
				        			count= checkValueInGencodes(modName,"STAGE",colValue,"SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ",connection );
				        			if(count==0){
					        			errCode = getErrorString("stage", "VTINVSTG00", userId);
									if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E")){
										break;
									}
				        		}
				        		}//general
				        		else if(count==0){
				        			count = checkValueInGencodes("X","STAGE",colValue,"SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ",connection );
				        			if(count==0){
								errCode = getErrorString("stage", "VTINVSTG00", userId);
								if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E")){
									break;
								}
				        			}//count==0
				        		}//count==0
						} 
				        
						else {
							errCode = getErrorString("stage", "VTINVSTG01", userId);
							if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
							{
								break;
							}

						}

				     }
					else if(chldColNam.equals("route_code"))
				       {
				         // Only a present route is checked against ROUTE (VTINVROUT0); an empty
				         // route passes.
				         if (childNode.getFirstChild() != null) {
								String chldColValue = childNode.getFirstChild()
										.getNodeValue().trim();
								String sql = "select count(1) from route where route_code = ?";
								System.out.println("SQL is ::::::::::::::::::::" + sql);
								PreparedStatement stmt1 = connection.prepareStatement(sql);
								stmt1.setString(1, chldColValue);
								ResultSet rs1 = stmt1.executeQuery();
								count=0;
								if (rs1.next()) {
									count = rs1.getInt(1);
									
								}
								stmt1.close();
								stmt1 = null;
								rs1 = null;
								System.out.println("routeCode count:::::::::::::::::::: " + count);
								if(count == 0)
								{
									errCode = getErrorString("route_code","VTINVROUT0",userId);
									if (commonFunctions.errorType(connection, errCode, errStringXml,
											empCodeLogin).equalsIgnoreCase("E")) {
										break;
									}
								}
							}
				         

				     }
					
				}//for parent node child

				// Reached after the Detail1 scan ends, whether it finished or stopped on an E
				// error.
				break;

			// Form 2 checks only spec_code and item_code in the first Detail2; its other columns
			// are skipped.
			case 2:
				System.out.println("******IN SIDE  CASE 2 *******");
				parentNodeList = dom.getElementsByTagName("Detail2");
				parentNode = parentNodeList.item(0);
				childNodeList = parentNode.getChildNodes();

				cnt = childNodeList.getLength();

				for (int ctr = 0; ctr < cnt; ctr++) {
					childNode = childNodeList.item(ctr);

					String chldNam = childNode.getNodeName();
					
						if(chldNam.equals("spec_code"))
				         {
				        	 // A present spec must exist in QLTY_SPECS (VTSPEC1) and then pass the
				        	 // first-row check on the detail DOM; an empty element gives VTSPEC2.
				        	 if (childNode.getFirstChild() != null) {
									String chldColValue = childNode.getFirstChild()
											.getNodeValue().trim();
									String sql = "SELECT COUNT(1) FROM QLTY_SPECS WHERE SPEC_CODE= ? ";
									System.out.println("SQL is :::::::::::::::::::: " + sql);
									PreparedStatement stmt1 = connection
											.prepareStatement(sql);
									stmt1.setString(1, chldColValue);
									ResultSet rs1 = stmt1.executeQuery();
									if (rs1.next()) {
										System.out.println("Rs.next() for SITE:::::::::::::::::::: ");
										count = rs1.getInt(1);
										
									}
									stmt1.close();
									stmt1 = null;
									rs1 = null;
									System.out.println("cnt :::::::::::::::::::: " + count);
									if(count == 0)
									{
										errCode = getErrorString("spec_code","VTSPEC1",userId);
										if (commonFunctions.errorType(connection, errCode, errStringXml,
												empCodeLogin).equalsIgnoreCase("E")) {
											break;
										}
										
									}
									
									// Runs after VTSPEC1 unless errorType returned E for it. The
									// fixed spec code T0001 and message VTINVSPCCD are passed as
									// given; dom2 must be non-null here, which needs a non-blank
									// xmlString2 in the String overload.
									errCode = ChkFirstRecSpecCode(dom2,"Detail2","T0001","spec_code","VTINVSPCCD",userId);
									
									System.out.println("ChkFirstRecSpecCode : errString " + errCode);

									// ChkFirstRecSpecCode returns "" when the first row passes, so
									// only a non-empty string is reported.
									if(!errCode.equals(""))
									{
										if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
										{
											break;
										}
									}
								} 

				                
							else {
								errCode = getErrorString("spec_code", "VTSPEC2", userId);
								if(commonFunctions.errorType(connection, errCode, errStringXml, empCodeLogin).equalsIgnoreCase("E"))
									{
										break;
									}
							}
				            
					     }
						else if(chldNam.equals("item_code"))
				         {
				        	 // Same item rule as form 1: VMITEM1 for an unknown item and VMITEMCD1
				        	 // for an empty element.
				        	 if (childNode.getFirstChild() != null) {
									String chldColValue = childNode.getFirstChild()
											.getNodeValue().trim();
									String sql = "select count(1) from item where item_code = ?";
									System.out.println("SQL is ::::::::::::::::::::" + sql);
									PreparedStatement stmt1 = connection.prepareStatement(sql);
									stmt1.setString(1, chldColValue);
									ResultSet rs1 = stmt1.executeQuery();
									if (rs1.next()) {
										System.out.println("Rs.next() for ITEM :::::::::::::::::::: ");
										count = rs1.getInt(1);
										
									}
									stmt1.close();
									stmt1 = null;
									rs1 = null;
									System.out.println("Item count :::::::::::::::::::: " + count);
									if(count == 0)
									{
										errCode = getErrorString("item_code","VMITEM1",userId);
										if (commonFunctions.errorType(connection, errCode, errStringXml,
												empCodeLogin).equalsIgnoreCase("E")) {
											break;
										}
										
									}
								}
								else
								{
									errCode = getErrorString("item_code","VMITEMCD1",userId);
									if (commonFunctions.errorType(connection, errCode, errStringXml,
											empCodeLogin).equalsIgnoreCase("E")) {
										break;
									}
								}

				        	 }
				     }
						
					// Leaves the switch once the Detail2 scan ends.
					break;
			}

		} catch (Exception e) {
			// Any failure, such as a missing Detail element or a null commonFunctions, surfaces as
			// ITMException, and the error XML built so far is discarded.
			System.out.println("Exception ::wfValData()" + e);
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			// Close errors are swallowed so they cannot replace the result or an exception already
			// being thrown.
			try {
				if (connection != null) {
					connection.close();
					connection=null;
				}
			} catch (Exception d) {
			}
		}
		// When an </error> entry was added, the full error XML is returned; otherwise errCode goes
		// back as it stands, which is "" if no check produced a code and otherwise the last code
		// string built.
		errStringXml.append("</Errors></Root>\r\n");
		if (errStringXml.toString().indexOf("</error>") != -1)
			errCode = errStringXml.toString();
		System.out.println("### FINAL errStringXml###\n==" + errStringXml);
		System.out.println("ErrString ::" + errCode);
		return errCode;
	}
	
	/**
	 * Runs one caller-supplied COUNT query on GENCODES and returns the column labelled count, or 0
	 * if no row comes back. Parameters are bound as field, module and then value, so the SQL must
	 * use that order. A null colValue throws, and every exception is rethrown as ITMException.
	 */
	private int checkValueInGencodes(String modName, String fldname,
			String colValue, String sql,Connection conn) throws ITMException {
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		System.out.println("exprSubType"+colValue);
		try {
			System.out.println(sql);
			pstmt = conn.prepareStatement(sql);
			// An empty colValue selects the two-parameter form, which asks whether any codes exist
			// for the field and module at all. Any other value binds a third FLD_VALUE parameter.
			// A sql whose parameter count does not match this choice fails at execution.
			if (colValue.equals("")) {
				pstmt.setString(1, fldname);
				pstmt.setString(2, modName);
			} else {
				pstmt.setString(1, fldname);
				pstmt.setString(2, modName);
				pstmt.setString(3, colValue);
			}
			rs = pstmt.executeQuery();
			if (rs.next()) {
				// Read by label, so the caller's SQL must alias its COUNT(1) as count, as both
				// callers do.
				count = rs.getInt("count");
			}
			if (pstmt != null) {
				pstmt.close();
				pstmt = null;
			}
			if (rs != null) {
				rs.close();
				rs = null;
			}
		} catch (SQLException e) {
			System.out.println("Exception ::" + sql + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} catch (Exception e) {
			System.out.println("Exception ::" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}
		return count;
	}
		
		// Only the first detail row is checked against the expected spec code
		public String ChkFirstRecSpecCode(Document dom2,String tagname ,String speccode,String colName,
				String msgNo ,String loginUser) throws ITMException , Exception
		{
			// Checks the first row named tagname in dom2 and returns the msgNo error for colName
			// when that row's value differs from speccode. It also returns an error, under
			// spec_code, when that row has updateFlag D while still holding speccode. Example with
			// speccode T0001: a first row holding T0001 with any other flag gives ""; one holding
			// another code gives the error; no tagname rows leaves count 0 and also gives the
			// error.
			String errString="";
			
			int i = 0;
			int rowCount = 0;
			int count = 0;
			int parentNodeListLength = 0;
			String columnValue = "";
			String updateFlagName="updateFlag";
			String updateFlagValue = "";
		
			System.out.println("start checkDuplicateValue ");
			NodeList parentNodeList= dom2.getElementsByTagName(tagname);
			parentNodeListLength = parentNodeList.getLength();
		
			if (parentNodeListLength > 0) 
			{
				for (rowCount = 0; rowCount < 1; rowCount++) 
				{
					System.out.println("rowCount>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
							+ rowCount);
					System.out.println("parentNodeListLength>>>>>>>>>>>>>>>>>>>>>>>>>>>"
							+ parentNodeListLength);
		
					NodeList dom2childNodeList = parentNodeList.item(rowCount)
							.getChildNodes();
					int childNodeListLength = dom2childNodeList.getLength();
		
					System.out.println("childNodeListLength>>>>>>>>>>>>>>>>>>>>>>>>>>>>>"
									+ childNodeListLength);
		
					for (i = 0; i < childNodeListLength; i++) 
					{
						Node domChild = dom2childNodeList.item(i);
						
						String nodeNam = domChild.getNodeName();
						
						System.out
								.println("checking child node name at checkDuplicateValueInDom>>>>>>>>>>>>>>>>"
										+ nodeNam);
		
						
						// The attribute child carries the row's updateFlag. getNamedItem returns
						// null when the attribute is missing, so an attribute element without
						// updateFlag throws NullPointerException.
						if(nodeNam.equals("attribute"))
						{
							String fieldValue = domChild.getAttributes().getNamedItem("updateFlag").getNodeValue();
							
							Node nmdItem =domChild.getAttributes().getNamedItem(updateFlagName);
							
							System.out.println("Field Value ids :"+domChild.getAttributes());
							System.out.println("Sub Child Node Value:" + nmdItem.getNodeValue());

							updateFlagValue = nmdItem.getNodeValue();
							
						}
						
		
						 
						if(nodeNam.equals(colName))
						{
							System.out.println("checking column name at 1235>>>>>>>>>>>>>>>>>>" +colName);
						
							if(domChild.getFirstChild() !=null)
							{
								columnValue = domChild.getFirstChild().getNodeValue();
							}
						}
		
					}
					
					// Both sides are trimmed and compared case-sensitively, whereas the D test
					// below ignores case and trims only columnValue.
					if(columnValue.trim().equals(speccode.trim()))
					{
						++count;
						
						System.out
								.println("brow column value is -->>>>>>>>>>>>>>>>>> "
										+ columnValue);
					}
					
				}
			}	
		
			// Covers both a missing first row and a first row whose value differs from speccode.
			if(count ==0)
			{
				System.out.println("count in checkDuplicateValueInDom is" + count);
				System.out.println(">>>>>>>>>>>>>>>>>>>>>in function" + colName + "column value");
		
				errString = getErrorString(colName,msgNo, loginUser);
				
			}
			
			// When this applies it replaces any message set above, and it always reports under
			// spec_code whatever colName was passed.
			if(updateFlagValue.equalsIgnoreCase("D") && columnValue.trim().equalsIgnoreCase(speccode))
			{
				System.out.println("Edit Mode : found deleted record for same spec code :"+speccode);
				
				errString = getErrorString("spec_code",msgNo, loginUser);
			}
						
			System.out.println(" end checkDuplicateValue errString " + errString);
			
			return errString;
		}
}
