/*
 * Validates and fills in the fields of a one-form screen that amends an R&D experiment header. It
 * reads and checks data against the database through a connection from the ITMDBAccessLocal bean,
 * which it looks up over JNDI. Each public entry point that takes XML strings parses them into DOM
 * documents and passes them to its Document overload, which does the work. Validation walks the
 * Detail1 children in document order and stops at the first failing field, returning an error
 * string, or an empty string when everything passes. Item change returns an XML Root document
 * holding the editFlag header and the Detail1 values to set for the column that changed. Both
 * Document overloads open their own connection per call and close it in finally, and two private
 * helpers read one column from a lookup table and count GENCODES rows.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.AppConnectParm;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ITMDBAccessLocal;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless bean exposing both the remote and local views; getColumnValue, getErrorString and the
 * XTRA_PARAMS reader called here without a qualifier come from the inherited ValidatorEJB.
 */
@Stateless
public class RndExprAmd extends ValidatorEJB implements RndExprAmdRemote,
		RndExprAmdLocal {

	/**
	 * Login values are held in fields of a stateless bean, so they keep only the latest call's
	 * values; each entry point assigns the ones it reads (userId, loginSite) from xtraParams
	 * before it uses them.
	 */
	String empCode = "", loginSite = "", userId = "";
	GenericUtility genericUtility = GenericUtility.getInstance();
	ITMDBAccessEJB itmDBAccessEJB = null;
	String termId = "";

	/**
	 * The no-argument variant does no checks and returns the empty string, which callers read as
	 * "no error".
	 */
	public String wfValData() throws RemoteException, ITMException {

		return "";
	}

	/**
	 * A null or blank XML string leaves its document null instead of failing here. Any exception
	 * from parsing or from the Document overload, including an ITMException thrown from its
	 * finally block, is caught and returned as an error string rather than thrown.
	 */
	public String wfValData(String xmlString, String xmlString1,
			String xmlString2, String currentFormNo, String editFlag,
			String xtraParams) throws RemoteException, ITMException {

		Document detailDom = null;
		Document headerDom = null;
		Document headerCommonDom = null;

		String errString = "";
		GenericUtility genericUtility = GenericUtility.getInstance();

		termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termId");

		try {
			if (xmlString != null && xmlString.trim().length() != 0) {
				detailDom = genericUtility.parseString(xmlString);
			}
			if (xmlString1 != null && xmlString1.trim().length() != 0) {
				headerDom = genericUtility.parseString(xmlString1);
			}
			if (xmlString2 != null && xmlString2.trim().length() != 0) {
				headerCommonDom = genericUtility.parseString(xmlString2);
			}

			errString = this.wfValData(detailDom, headerDom, headerCommonDom,
					currentFormNo, editFlag, xtraParams);
			System.out.println("ErrString :" + errString);
		} catch (Exception e) {
			System.out
					.println("Exception :RndExprAmdEJB :wfValData(String xmlString):"
							+ e.getMessage() + ":");
			errString = genericUtility.createErrorString(e);
			e.printStackTrace();
		}
		System.out.println("returning from RndExprAmdEJB wfvaldata");
		return errString;
	}

	/**
	 * Validates form 1 field by field against SITE, EXPR_HDR, EXPR_HDR_AMD and GENCODES. It
	 * returns the first error as text built from an error code, or "" when every field passes. The
	 * connection is opened here and closed in finally; the helpers it is passed to use it and
	 * leave it open.
	 */
	public String wfValData(Document detailDom, Document headerDom,
			Document headerCommonDom, String objContext, String editFlag,
			String xtraParams) throws RemoteException, ITMException {

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;

		String siteCode = "";
		String errCode = "";
		String errString = "";
		String exprNo = "";
		String exprSubtype = "";
		String sql = "";
		int currentFormNo = 0, count = 0;
		try {
			SimpleDateFormat sdf = null;
			String appDateFormat = genericUtility.getApplDateFormat();

			sdf = new SimpleDateFormat(appDateFormat);
			termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
					"termId");

			// The database access bean is found through JNDI with the application's connection
			// properties. The connection it hands out belongs to this method until finally closes
			// it.
			Properties properties = new AppConnectParm().getProperty();
			InitialContext ctx = new InitialContext(properties);
			ITMDBAccessLocal itmDBAccessLocal = (ITMDBAccessLocal) ctx
					.lookup("ibase/ITMDBAccessEJB/local");
			connection = itmDBAccessLocal.getConnection();
			userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
					"loginCode");

			Statement stmt = connection.createStatement();

			// A null or blank form number leaves currentFormNo at 0, which matches no case, so
			// nothing is validated and "" is returned.
			if ((objContext != null) && (objContext.trim().length() > 0)) {
				// A non-numeric form number throws NumberFormatException, which the catch below
				// turns into the returned error string.
				currentFormNo = Integer.parseInt(objContext);

			}
			System.out.println("[RndExprAmdEJB] [wfValData] :currentFormNo ....."
					+ currentFormNo);

			switch (currentFormNo) {
			case 1:
				System.out.println(" I N S I D E C A S E 1 ");

				// detailDom must be present and hold a Detail1 element; otherwise the resulting
				// NullPointerException is reported through the catch as an error string.
				Node detailHdrRootNode = detailDom.getElementsByTagName(
						"Detail1").item(0);
				NodeList parentNodeList = detailHdrRootNode.getChildNodes();

				int childNodeCount = parentNodeList.getLength();

				// Children are checked in document order. Each break below leaves this loop, so
				// only the first failing field is reported and the fields after it go unchecked.
				// Text nodes and other children fall through every check because their names match
				// none of the four fields.
				for (int ctr = 0; ctr < childNodeCount; ctr++) {
					Node childNode = parentNodeList.item(ctr);
					String childNodeName = childNode.getNodeName();
					String columnValue = "";
					// An element with no child node counts as empty and is reported by the blank
					// checks below.
					if (childNode.getFirstChild() == null) {
						columnValue = "";
					} else {
						columnValue = childNode.getFirstChild().getNodeValue();
					}
					System.out.println("childNodeName : [" + childNodeName
							+ "] \t columnValue : [" + columnValue + "] ");

					if (childNodeName.equals("site_code")) {
						if (columnValue.length() == 0) {
							errCode = "VTSITENL";
							errString = itmDBAccessLocal.getErrorString(
									"site_code", errCode, "", "", connection);
							break;
						} else {

							// The site must exist in the SITE master; a missing row gives VTSITEXT
							// and stops validation.
							sql = "SELECT SITE_CODE FROM SITE WHERE SITE_CODE = ?";
							System.out.println(" sql[site_code 1] " + sql);
							statement = connection.prepareStatement(sql);
							statement.setString(1, columnValue);
							resultSet = statement.executeQuery();
							if (!resultSet.next()) {
								errCode = "VTSITEXT";
								errString = itmDBAccessLocal.getErrorString(
										"site_code", errCode, "", "",
										connection);
								break;
							}
						}
					}

					if (childNodeName.equals("expr_no")) {
						if (columnValue.length() == 0) {
							errCode = "VTEXNONL";
							errString = itmDBAccessLocal.getErrorString(
									"expr_no", errCode, "", "", connection);
							break;
						} else {

							sql = "SELECT EXPR_NO,CONFIRMED,EXPR_STATUS FROM EXPR_HDR WHERE EXPR_NO = ?";
							System.out.println(" sql[expr_no] " + sql);
							statement = connection.prepareStatement(sql);
							statement.setString(1, columnValue);
							resultSet = statement.executeQuery();
							if (!resultSet.next()) {
								errCode = "VTEXNOEXS";
								errString = itmDBAccessLocal.getErrorString(
										"expr_no", errCode, "", "", connection);
								break;
							} else {
								String confirmed = resultSet
										.getString("CONFIRMED");
								String exprStatus = resultSet
										.getString("EXPR_STATUS");
								// A null CONFIRMED or EXPR_STATUS in EXPR_HDR matches neither.
								if ("Y".equals(confirmed)
										|| "C".equals(exprStatus)) {
									errCode = "VTEXNOCON";
									errString = itmDBAccessLocal
											.getErrorString("expr_no", errCode,
													"", "", connection);
									break;
								}

								// reject experiments that are closed or cancelled
								String sql1 = "SELECT COUNT(EXPR_STATUS) AS count FROM EXPR_HDR WHERE EXPR_STATUS IN('C','X') AND EXPR_NO = ?";
								System.out.println(" sql[expr_status]==>"
										+ sql1);
								statement = connection.prepareStatement(sql1);
								statement.setString(1, columnValue);
								resultSet = statement.executeQuery();
								if (resultSet.next()) {
									count = resultSet.getInt("count");
								}

								if (count > 0) {
									errCode = "VTINVSTA02";
									errString = itmDBAccessLocal
											.getErrorString("expr_no", errCode,
													"", "", connection);
									break;
								}

								// Counts amendments with STATUS 'O' for this experiment. Unless
								// editFlag is E, any such amendment blocks the entry with
								// VTEXNCNAMD. For example, one open amendment with editFlag A is
								// rejected, while the same data with editFlag E goes on to the
								// site check. editFlag must not be null here.
								String sqlAmd = "SELECT COUNT(EXPR_NO) AS count FROM EXPR_HDR_AMD WHERE STATUS = 'O' AND EXPR_NO = ?";
								System.out
										.println(" sql[expr_no] count==>"
												+ sqlAmd);
								statement = connection.prepareStatement(sqlAmd);
								statement.setString(1, columnValue);
								resultSet = statement.executeQuery();
								if (resultSet.next()) {
									count = resultSet.getInt("count");
								}
								if (count > 0 && !(editFlag.equals("E"))) {
									errCode = "VTEXNCNAMD";
									errString = itmDBAccessLocal
											.getErrorString("expr_no", errCode,
													"", "", connection);
									break;
								} else {
									// The header must belong to the site given in the same detail
									// DOM. This query binds the trimmed experiment number, while
									// the three queries above bind the value as sent.
									exprNo = childNode.getFirstChild()
											.getNodeValue().trim();
									siteCode = getColumnValue("site_code",
											detailDom);
									System.out.println("in experiment no[siteCode] "
											+ siteCode);
									sql1 = "SELECT SITE_CODE FROM EXPR_HDR WHERE SITE_CODE = ? AND EXPR_NO = ?";
									System.out
											.println(" sql[site_code EXPR_HDR] "
													+ sql1);
									statement = connection
											.prepareStatement(sql1);
									statement.setString(1, siteCode);
									statement.setString(2, exprNo);
									resultSet = statement.executeQuery();
									if (!resultSet.next()) {
										errCode = "VTSITNTMAC";
										errString = itmDBAccessLocal
												.getErrorString("expr_no",
														errCode, "", "",
														connection);
										break;
									}

									// Closes the site-match statement and result set once every
									// expr_no check has passed; the failing paths leave them for
									// finally.
									if (statement != null) {
										statement.close();
										statement = null;
									}
									if (resultSet != null) {
										resultSet.close();
										resultSet = null;
									}

								}
							}

						}
					}
					// An amendment must change the subtype. The new value is compared, trimmed,
					// with expr_subtype__o, the subtype held before the amendment, which
					// itemChanged fills from EXPR_HDR when expr_no changes. An equal value gives
					// VTSUBTYPEQ.
					if (childNodeName.equals("expr_subtype")) {

						if (columnValue.length() == 0) {
							errCode = "VTSUBTYPE";
							errString = getErrorString("expr_subtype", errCode,
									userId);
							break;
						} else {
							// expr_no is read back from the DOM instead of from an earlier step of
							// the loop, so this check works whatever order the fields arrive in.
							exprNo = getColumnValue("expr_no", detailDom);
							String exprSubTypeO = getColumnValue(
									"expr_subtype__o", detailDom);
							exprSubtype = childNode.getFirstChild()
									.getNodeValue().trim();
							System.out.println("exprNO" + exprNo
									+ " exprSubtypeOld" + exprSubTypeO
									+ "exprSubType" + columnValue);
							if (columnValue.trim().equals(exprSubTypeO.trim())) {
								System.out
										.println("comparing exprSubType and exprSubtypeOld");
								errCode = "VTSUBTYPEQ";
								errString = getErrorString("expr_subtype",
										errCode, userId);
								break;
							} else {

								// The experiment type selects the GENCODES module. BLK uses
								// W_RND_EXPR_BLK; anything else uses W_RND_EXPR, including "" when
								// the header row or column is missing.
								String exprType = getValueFromRefTable(
										"EXPR_HDR", "EXPR_NO", exprNo,
										"EXPR_TYPE", connection);
								String mod_name = "";
								if (exprType.trim().equals("BLK")) {
									mod_name = "W_RND_EXPR_BLK";
								} else {
									mod_name = "W_RND_EXPR";
								}
								sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ? ";
								// First counts every EXPR_SUBTYPE code under that module, using an
								// empty value with the two-placeholder query. If the module
								// defines any codes, the subtype must be one of them. If it
								// defines none, the subtype is looked up under module X instead.
								// For example, type BLK with 4 codes under W_RND_EXPR_BLK only
								// accepts those 4, even if the value is listed under X.
								count = checkValueInGencodes(mod_name,
										"EXPR_SUBTYPE", "", sql, connection);
								if (count > 0) {
									sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
									count = checkValueInGencodes(mod_name,
											"EXPR_SUBTYPE", exprSubtype, sql,
											connection);
									if (count == 0) {
										errCode = "VTSUBTYPE";
										errString = getErrorString(
												"expr_subtype", errCode, userId);
										break;
									}
								} else if (count == 0) {

									// no window-specific codes, fall back to the generic ones
									mod_name = "X";
									sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
									count = checkValueInGencodes(mod_name,
											"EXPR_SUBTYPE", exprSubtype, sql,
											connection);
									if (count == 0) {
										errCode = "VTSUBTYPE";
										errString = getErrorString(
												"expr_subtype", errCode, userId);
										break;
									}
								}
							}
							if (statement != null) {
								statement.close();
								statement = null;
							}
							if (resultSet != null) {
								resultSet.close();
								resultSet = null;
							}

						}

					}
					// The reason code follows the same two-level rule as the subtype, under module
					// W_RND_EXPR_AMD and field REAS_CODE. Codes defined for that module restrict
					// the value to them, and module X is consulted only when there are none. A
					// blank value gives VTRESNL and an unknown code gives VTRESNLEXS.
					if (childNodeName.equals("reas_code")) {

						if (columnValue.length() == 0) {
							errCode = "VTRESNL";
							errString = itmDBAccessLocal.getErrorString(
									"reas_code", errCode, "", "", connection);
							break;
						} else {
							String mod_name = "W_RND_EXPR_AMD";
							sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ? ";
							System.out.println("reas_code==>" + sql);
							count = checkValueInGencodes(mod_name, "REAS_CODE",
									"", sql, connection);
							System.out.println("reas_code[count]==>" + count);
							if (count > 0) {
								sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
								System.out.println("reas_code[count>0]==>" + sql);
								count = checkValueInGencodes(mod_name,
										"REAS_CODE", columnValue, sql,
										connection);
								System.out
										.println("inside checkValueInGencodes reas_code[count>0]==>"
												+ count);
								if (count == 0) {
									errCode = "VTRESNLEXS";
									errString = getErrorString("reas_code",
											errCode, userId);
									break;
								}
							} else if (count == 0) {

								// no window-specific codes, fall back to the generic ones
								mod_name = "X";
								sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
								System.out
										.println("reas_code else if(count=0)==>"
												+ sql);
								count = checkValueInGencodes(mod_name,
										"REAS_CODE", columnValue, sql,
										connection);
								System.out
										.println("inside checkValueInGencodes [reas_code} else if(count=0)==>"
												+ count);
								if (count == 0) {
									errCode = "VTRESNLEXS";
									errString = getErrorString("reas_code",
											errCode, userId);
									break;
								}
							}

							if (statement != null) {
								statement.close();
								statement = null;
							}
							if (resultSet != null) {
								resultSet.close();
								resultSet = null;
							}

						}

					}

				}

				// Form numbers other than 1 have no case, so they validate nothing and return the
				// empty string.
				break;
			}

		} catch (Exception e) {
			System.out
					.println("Exception :RndExprAmdEJB :wfValData(Document dom):"
							+ e.getMessage() + ":");
			// Any failure during validation, including SQL errors and the ITMException from
			// checkValueInGencodes, becomes the returned error string instead of being thrown.
			errString = genericUtility.createErrorString(e);
			e.printStackTrace();
		} finally {
			try {
				// The statement and result set are closed only when a connection was obtained. A
				// failure while closing is rethrown as ITMException, which replaces any error
				// string that was about to be returned.
				if (connection != null) {
					if (statement != null) {
						statement.close();
						statement = null;
					}
					if (resultSet != null) {
						resultSet.close();
						resultSet = null;
					}
					connection.close();
					connection = null;
					System.out.println("finally Connection Closed.......");
				}
			} catch (SQLException sqlEx) {
				System.out
						.println("Exception :[RndExprAmdEJB][wfValData::finally] :==>\n"
								+ sqlEx.getMessage());
				sqlEx.printStackTrace();
				throw new ITMException(sqlEx);

			}
		}
		return errString;

	}

	/**
	 * The no-argument variant returns an empty string and builds no XML document.
	 */
	public String itemChanged() throws RemoteException, ITMException {

		return "";
	}

	/**
	 * Parses the same way as wfValData. An ITMException from the Document overload is caught here
	 * and returned as an error string, not rethrown.
	 */
	public String itemChanged(String xmlString, String xmlString1,
			String xmlString2, String currentFormNo, String currentColumn,
			String editFlag, String xtraParams) throws RemoteException,
			ITMException {

		Document detailDom = null;
		Document headerDom = null;
		Document headerCommonDom = null;
		String errString = "";

		GenericUtility genericUtility = GenericUtility.getInstance();

		termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termId");
		try {
			if (xmlString != null && xmlString.trim().length() != 0) {
				detailDom = genericUtility.parseString(xmlString);
			}
			if (xmlString1 != null && xmlString1.trim().length() != 0) {
				headerDom = genericUtility.parseString(xmlString1);
			}
			if (xmlString2 != null && xmlString2.trim().length() != 0) {
				headerCommonDom = genericUtility.parseString(xmlString2);
			}

			errString = itemChanged(detailDom, headerDom, headerCommonDom,
					currentFormNo, currentColumn, editFlag, xtraParams);
		} catch (Exception e) {
			System.out
					.println("Exception :RndExprAmdEJB :itemChanged(String,String):"
							+ e.getMessage() + ":");
			errString = genericUtility.createErrorString(e);

			e.printStackTrace();
		}
		System.out.println("returning from RndExprAmdEJB itemChanged");
		return errString;
	}

	/**
	 * Builds the reply for a change to currentColumn on form 1: an XML document whose header
	 * carries editFlag and whose Detail1 holds only the fields to overwrite. Columns not tested
	 * below give an empty Detail1, and a form number other than 1 gives a Root containing only the
	 * header.
	 */
	public String itemChanged(Document dom, Document dom1, Document dom2,
			String objContext, String currentColumn, String editFlag,
			String xtraParams) throws RemoteException, ITMException {
		String exprSubtype = "", exprType = "", projCode = "";
		String exprAim = "";
		String empNameAprv = "";
		String sql = "";

		Connection connection = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		StringBuffer valueXmlString = new StringBuffer();

		int currentFormNo = 0;
		String applDateFormat = "";

		try {
			// Failures reading the date formats are only logged here. The format is read again
			// inside the main try, where a failure ends the call with an ITMException.
			applDateFormat = genericUtility.getApplDateFormat();
			genericUtility.getDBDateFormat();

		} catch (Exception e) {
			System.out.println("Exception [DateFormat ]" + e.getMessage());
		}

		try {
			termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
					"termId");

			Properties properties = new AppConnectParm().getProperty();
			InitialContext ctx = new InitialContext(properties);
			ITMDBAccessLocal itmDBAccessLocal = (ITMDBAccessLocal) ctx
					.lookup("ibase/ITMDBAccessEJB/local");
			connection = itmDBAccessLocal.getConnection();

			Statement stmt = connection.createStatement();
			applDateFormat = getApplDateFormat();
			SimpleDateFormat sdf1 = new SimpleDateFormat(applDateFormat);

			// loginSite must be set before the itm_default branch, which writes it into site_code.
			userId = getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			loginSite = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
			empCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			// columnValue is the new value of the changed column. Each branch below treats null as
			// cleared and sends empty values for the fields that depend on it.
			String columnValue = genericUtility.getColumnValue(currentColumn,
					dom);
			System.out.println("currentColumn : [" + currentColumn
					+ "] :\t columnValue : [" + columnValue + "]");

			if ((objContext != null) && (objContext.trim().length() > 0)) {
				currentFormNo = Integer.parseInt(objContext);
			}
			// The header echoes editFlag, and CommonConstants.ENCODING sets the encoding declared
			// in the XML prolog.
			valueXmlString = new StringBuffer(
					"<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING
							+ "'?>\r\n<Root>\r\n<header>\r\n<editFlag>");
			valueXmlString.append(editFlag).append("</editFlag>\r\n</header>\r\n");
			System.out
					.println("[RndExprAmdEJB] [itemChanged] :currentFormNo ....."
							+ currentFormNo);
			switch (currentFormNo) {
			case 1:
				System.out.println("case 1");
				valueXmlString.append("<Detail1>\r\n");

				// itm_default fills defaults for a new record. tran_date and status_date both get
				// today's date in the application date format, and site_code gets the login site
				// with its SITE description, which is empty when the site is not found.
				if (currentColumn.trim().equals("itm_default")) {

					Date date = new Date();
					String today = "";
					SimpleDateFormat formatter = new SimpleDateFormat(genericUtility.getApplDateFormat());
					today = formatter.format(date);
					System.out.println("Tran Date:  " + today);
					
					valueXmlString.append("<tran_date><![CDATA[").append(today).append(
							"]]></tran_date>\r\n");
					valueXmlString.append("<status_date><![CDATA[").append(today).append(
							"]]></status_date>\r\n");
					
					valueXmlString.append("<site_code>").append("<![CDATA[").append(loginSite)
					.append("]]>").append("</site_code>\r\n");

					String site_descr = getValueFromRefTable("SITE","SITE_CODE",loginSite,"DESCR",connection);

					valueXmlString.append("<site_descr>").append("<![CDATA[").append(site_descr)
					.append("]]>").append("</site_descr\r\n>");
				}
				// Changing the site clears the experiment and every field copied from it, because
				// wfValData requires the experiment to belong to the chosen site.
				if (currentColumn.equals("site_code")) {
					if (columnValue != null) {
						String siteDesc = getValueFromRefTable("SITE",
								"SITE_CODE", columnValue, "DESCR", connection);
						System.out.println("Site Description : " + siteDesc);
						valueXmlString.append("<site_descr>").append("<![CDATA[")
								.append(siteDesc).append("]]>")
								.append("</site_descr\r\n>");
						valueXmlString.append("<expr_no><![CDATA[").append("")
						.append("]]></expr_no>\r\n");
						valueXmlString.append("<expr_date><![CDATA[").append("")
						.append("]]></expr_date>\r\n");
						valueXmlString.append("<expr_aim><![CDATA[").append("")
						.append("]]></expr_aim>\r\n");
						valueXmlString.append("<proj_code><![CDATA[").append("")
						.append("]]></proj_code>\r\n");
						valueXmlString.append("<project_descr><![CDATA[").append("")
						.append("]]></project_descr>\r\n");
						valueXmlString.append("<expr_subtype__o><![CDATA[").append("")
						.append("]]></expr_subtype__o>\r\n");
						valueXmlString.append("<expr_type><![CDATA[").append("")
						.append("]]></expr_type>\r\n");
						
					} else {
						valueXmlString.append("<site_descr>").append("<![CDATA[")
						.append("").append("]]>").append("</site_descr\r\n>");
						valueXmlString.append("<expr_no><![CDATA[").append("")
						.append("]]></expr_no>\r\n");
						valueXmlString.append("<expr_date><![CDATA[").append("")
						.append("]]></expr_date>\r\n");
						valueXmlString.append("<expr_aim><![CDATA[").append("")
						.append("]]></expr_aim>\r\n");
						valueXmlString.append("<proj_code><![CDATA[").append("")
						.append("]]></proj_code>\r\n");
						valueXmlString.append("<project_descr><![CDATA[").append("")
						.append("]]></project_descr>\r\n");
						valueXmlString.append("<expr_subtype__o><![CDATA[").append("")
						.append("]]></expr_subtype__o>\r\n");
						valueXmlString.append("<expr_type><![CDATA[").append("")
						.append("]]></expr_type>\r\n");

					}

				}
				if (currentColumn.equals("emp_code__aprv")) {
					if (columnValue != null) {
						// Builds employee_name from the first, middle and last names joined by
						// single spaces. When no employee matches, no employee_name tag is sent.
						sql = "select emp_fname,emp_mname,emp_lname  from employee where emp_code = ? ";
						System.out.println("sql==>" + sql);
						statement = connection.prepareStatement(sql);
						statement.setString(1, columnValue);
						resultSet = statement.executeQuery();
						if (resultSet.next()) {
							String empFName = resultSet.getString(1);
							String empMName = resultSet.getString(2);
							String empLName = resultSet.getString(3);
							System.out.println("employee fname" + empFName
									+ " mname" + empMName + "lName" + empLName);
							// A null name part is concatenated as the text "null".
							empNameAprv = empFName + " " + empMName + " "
									+ empLName;

							System.out.println("employee empAprv" + empNameAprv);

							valueXmlString.append("<employee_name><![CDATA[")
									.append(empNameAprv).append("]]></employee_name>\r\n");
						}
						if (statement != null) {
							statement.close();
							statement = null;
						}
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}
					} else {
						valueXmlString.append("<employee_name><![CDATA[")
								.append("").append("]]></employee_name>\r\n");
					}
				}

				if (currentColumn.equals("expr_no")) {
					if (columnValue != null) {
						// Copies the experiment header into the form. EXPR_SUBTYPE goes into
						// expr_subtype__o, the old subtype that wfValData compares the amended
						// subtype against. Null text columns become "", and the date is formatted
						// in the application date format. When no header matches, no tags are
						// sent.
						sql = "SELECT EXPR_DATE,EXPR_AIM,PROJ_CODE,EXPR_SUBTYPE,EXPR_TYPE FROM EXPR_HDR WHERE EXPR_NO = ?";
						System.out.println("sql==>" + sql);
						statement = connection.prepareStatement(sql);
						statement.setString(1, columnValue);
						resultSet = statement.executeQuery();
						if (resultSet.next()) {
							java.sql.Date exprDate = resultSet.getDate(1);
							exprAim = (resultSet.getString(2) == null) ? ""
									: resultSet.getString(2);
							projCode = (resultSet.getString(3) == null) ? ""
									: resultSet.getString(3);
							exprSubtype = (resultSet.getString(4) == null) ? ""
									: resultSet.getString(4);
							exprType = (resultSet.getString(5) == null) ? ""
									: resultSet.getString(5);

							String exprDateStr = sdf1.format(exprDate);

							// An empty project code or a project missing from PROJECT gives an
							// empty description, because getValueFromRefTable returns "" in both
							// cases.
							String projectDescr = getValueFromRefTable(
									"PROJECT", "PROJ_CODE", projCode, "DESCR",
									connection);
							System.out.println("projectDescr==>" + projectDescr);
							System.out.println("expr date" + exprDateStr
									+ "expr aim" + exprAim + "project code"
									+ projCode + "expr Subtype" + exprSubtype);

							valueXmlString.append("<expr_date><![CDATA[")
									.append(exprDateStr).append("]]></expr_date>\r\n");
							valueXmlString.append("<expr_aim><![CDATA[")
									.append(exprAim).append("]]></expr_aim>\r\n");
							valueXmlString.append("<proj_code><![CDATA[")
									.append(projCode).append("]]></proj_code>\r\n");
							valueXmlString.append("<project_descr><![CDATA[")
									.append(projectDescr)
									.append("]]></project_descr>\r\n");
							valueXmlString.append("<expr_subtype__o><![CDATA[")
									.append(exprSubtype)
									.append("]]></expr_subtype__o>\r\n");
							valueXmlString.append("<expr_type><![CDATA[").append(exprType)
									.append("]]></expr_type>\r\n");
						}

						if (statement != null) {
							statement.close();
							statement = null;
						}
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}

					} else {
						valueXmlString.append("<expr_date><![CDATA[")
								.append("").append("]]></expr_date>\r\n");
						valueXmlString.append("<expr_aim><![CDATA[")
								.append("").append("]]></expr_aim>\r\n");
						valueXmlString.append("<proj_code><![CDATA[")
								.append("").append("]]></proj_code>\r\n");
						valueXmlString.append("<project_descr><![CDATA[")
								.append("").append("]]></project_descr>\r\n");
						valueXmlString.append("<expr_subtype__o><![CDATA[")
								.append("").append("]]></expr_subtype__o>\r\n");
						valueXmlString.append("<expr_type><![CDATA[").append("")
								.append("]]></expr_type>\r\n");
					}
				}

				if ("reas_code".equals(currentColumn.trim())) {

					System.out.println("Inside reas_code in item change==>");
					if (columnValue != null) {
						// The description is looked up only under module W_RND_EXPR_AMD. A code
						// that wfValData accepts only through module X therefore gets no
						// reascode_descr tag.
						sql = "SELECT DESCR FROM GENCODES WHERE MOD_NAME='W_RND_EXPR_AMD'  AND FLD_NAME='REAS_CODE'  AND FLD_VALUE = ? ";
						System.out.println("sql gencodes==>" + sql);
						statement = connection.prepareStatement(sql);
						statement.setString(1, columnValue);
						resultSet = statement.executeQuery();
						if (resultSet.next()) {
							String reasCodeDesc = (resultSet.getString(1) == null) ? ""
									: resultSet.getString(1);

							valueXmlString.append("<reascode_descr><![CDATA[")
									.append(reasCodeDesc)
									.append("]]></reascode_descr>");
						}

						if (statement != null) {
							statement.close();
							statement = null;
						}
						if (resultSet != null) {
							resultSet.close();
							resultSet = null;
						}
					} else {
						valueXmlString.append("<reascode_descr><![CDATA[")
								.append("").append("]]></reascode_descr>");
					}

				}

				valueXmlString.append("</Detail1>\r\n");
				break;

			}

			valueXmlString.append("</Root>\r\n");
		} catch (Exception e) {
			System.out.println("Exception :RndExprAmdEJB :itemChanged(Document dom,"
					+ "String currentColumn):" + e.getMessage() + ":");
			// The buffer is replaced with the error string, but the ITMException thrown next means
			// the caller receives the exception, not that text.
			valueXmlString.delete(0, valueXmlString.length());
			valueXmlString.append(genericUtility.createErrorString(e));
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				// As in wfValData, resources are closed only when a connection exists, and a close
				// failure is rethrown as ITMException.
				if (connection != null) {
					if (statement != null) {
						statement.close();
						statement = null;
					}
					if (resultSet != null) {
						resultSet.close();
						resultSet = null;
					}
					connection.close();
					connection = null;
					System.out.println("finally Connection Closed.......");
				}
			} catch (SQLException sqlEx) {
				System.out.println("Exception :[RndExprAmdEJB][itemChanged::finally] :==>\n"
								+ sqlEx.getMessage());
				sqlEx.printStackTrace();
				throw new ITMException(sqlEx);

			}
		}
		System.out.println(valueXmlString);
		return valueXmlString.toString();
	}

	/**
	 * Get the value of a column from a reference table.
	 * 
	 * @param tableName table to read from
	 * @param refColName column to match
	 * @param refColValue value to match
	 * @param colName column to return
	 * @param connection open connection
	 * @return the column value, or an empty string when not found
	 * @throws ITMException
	 */
	private String getValueFromRefTable(String tableName, String refColName,
			String refColValue, String colName, Connection connection)
			throws ITMException {
		ResultSet resultSet = null;
		PreparedStatement statement = null;
		String colValue = "", sql = "";
		System.out.println("getValueFromRefTable");
		try {
			// A null lookup value is bound as an empty string instead of null.
			if (refColValue == null) {
				refColValue = "";
			}

			// Only the matched value is bound as a parameter; the table and column names become
			// part of the SQL text. Every call here passes literal names. For example, ("SITE",
			// "SITE_CODE", code, "DESCR") gives "select DESCR from SITE where SITE_CODE = ?".
			sql = "select " + colName + " from " + tableName + " where "
					+ refColName + " = ?";
			System.out.println("sql[getValueFromRefTable]" + sql);
			statement = connection.prepareStatement(sql);
			statement.setString(1, refColValue);

			resultSet = statement.executeQuery();
			// Only the first matching row is read.
			if (resultSet.next()) {
				colValue = resultSet.getString(1);
			} else {
				colValue = "";
			}

			if (resultSet != null) {
				resultSet.close();
				resultSet = null;
			}
			if (statement != null) {
				statement.close();
				statement = null;
			}
		} catch (Exception e) {
			// lookup failures yield an empty value
		}
		// A null column value also comes back as "", so callers never receive null and can call
		// trim() directly, as the exprType check does.
		if (colValue == null) {
			colValue = "";
		}
		return colValue;
	}

	/**
	 * Check if a Value exists in gencodes.
	 * 
	 * @param mod_name
	 * @param fld_name
	 * @param fld_value value to look for; empty to count all codes of the field
	 * @param sql
	 * @param connection
	 * @return the count returned by the query
	 */
	private int checkValueInGencodes(String mod_name, String fld_name,
			String fld_value, String sql, Connection connection)
			throws ITMException {
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		int count = 0;
		System.out.println("exprSubType" + fld_value);
		try {
			System.out.println(sql);
			ps = connection.prepareStatement(sql);

			// An empty fld_value binds only two parameters, so it must be paired with the
			// two-placeholder counting query; any other value needs the three-placeholder query.
			// Parameters go in FLD_NAME, MOD_NAME, FLD_VALUE order, which every query passed here
			// follows. A null fld_value throws and is wrapped as ITMException.
			if (fld_value.equals("")) {
				ps.setString(1, fld_name);
				ps.setString(2, mod_name);
			} else {
				ps.setString(1, fld_name);
				ps.setString(2, mod_name);
				ps.setString(3, fld_value);
			}
			resultSet = ps.executeQuery();
			if (resultSet.next()) {
				// Every query passed here aliases COUNT(1) as count, which is read here by name,
				// so a new query must use the same alias.
				count = resultSet.getInt("count");
			}
			resultSet.close();
			ps.close();
		} catch (SQLException e) {
			System.out.println("Exception ::" + sql + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} catch (Exception e) {
			System.out.println("Exception ::" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			if (ps != null) {
				ps = null;
			}
			if (resultSet != null) {
				resultSet = null;
			}
		}
		return count;
	}
}
