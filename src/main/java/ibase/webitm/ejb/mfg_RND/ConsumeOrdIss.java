/*
 * Validates and fills in the fields of a single entry form whose fields sit under a Detail1
 * element: required site, issuing employee, item series, account, cost centre, optional project,
 * reason, and numbered rows of item code, location, lot number, lot serial and requested quantity.
 * Each String entry point parses its XML arguments, sets the shared termId and commonFunctions
 * fields, and passes the Documents to its overload, which opens its own database connection and
 * closes it in a finally block. wfValData returns the first error string found, or an empty string
 * when every field passes. itemChanged returns XML holding the field values to set after one
 * column changes. isCctrCode, getDisparams and checkDuplicateEntry serve these two through table
 * lookups or a scan of the document, and the Document overloads depend on commonFunctions having
 * been set first by a String overload.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.ejb.sys_UTL.CommonFunctions;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless bean that holds per-call state in instance fields: commonFunctions and termId are
 * overwritten by each String entry point before the Document overload that uses them runs.
 */
@Stateless
public class ConsumeOrdIss extends ValidatorEJB implements ConsumeOrdIssLocal, ConsumeOrdIssRemote {
	
	/**
	 * Shared utility instance used for XML parsing, reading column values from a document and
	 * reading keys out of xtraParams.
	 */
	GenericUtility genericUtility = GenericUtility.getInstance();
	/**
	 * Stays null until a String overload of wfValData or itemChanged builds it, so calling a
	 * Document overload directly on a fresh instance fails with NullPointerException on the first
	 * commonFunctions call.
	 */
	CommonFunctions commonFunctions = null;
	/**
	 * Terminal id taken from the termId key of xtraParams on each String entry call and handed to
	 * the new CommonFunctions.
	 */
	String termId = "";

	/**
	 * No-argument form that performs no validation and always reports no error.
	 */
	public String wfValData() throws RemoteException, ITMException {
		return "";
	}

	/**
	 * Parses header and detail before current, so a malformed header or detail fails before the
	 * current fragment is examined; any parse or validation exception ends up as an ITMException.
	 */
	public String wfValData(String xmlStringHeader, String xmlStringDetail, String xmlStringCurrent, String objContext, 
			String editFlag, String xtraParams) throws RemoteException, ITMException {

		Document headerDoc = null;
		Document detailDoc = null;
		Document currentDoc = null;
		String errStr = null;

		try {

			headerDoc = genericUtility.parseString(xmlStringHeader);
			detailDoc = genericUtility.parseString(xmlStringDetail);

			// A blank current string leaves currentDoc null; a null string throws, which is caught
			// below and rethrown as ITMException.
			if (xmlStringCurrent.trim().length() > 0) {
				// The current fragment is wrapped in a Root element so that several sibling
				// top-level elements still form a single well-formed document.
				currentDoc = genericUtility.parseString("<Root>" + xmlStringCurrent + "</Root>");
			}

			// termId and commonFunctions must be set here, before delegating, because every step
			// of the Document overload logs and validates through commonFunctions.
			termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termId");
			commonFunctions = new CommonFunctions(termId, currentDoc);

			// The three Documents are passed positionally into the overload's docCurrent,
			// docHeader and docDetail parameters in the order written here.
			errStr = wfValData(headerDoc, detailDoc, currentDoc, objContext, editFlag, xtraParams);
		}
		
		catch (Exception exception) {
			// On any failure the error is logged and rethrown, not returned as an error string.
			System.out.println("Exception Catched in wfValData - I --> " + exception.getMessage());
			exception.printStackTrace();
			throw new ITMException(exception);
		}
		return errStr;
	}

	/**
	 * Reads every field of Detail1 from the first Document parameter and checks each by its name,
	 * stopping at the first failure; the returned string is that failure's error text, or empty
	 * when all checks pass or when objContext is not 1.
	 */
	public String wfValData(Document docCurrent, Document docHeader, Document docDetail, 
			String objContext, String editFlag, String xtraParams)
			throws RemoteException, ITMException 
	{

		Connection connection = null;
		PreparedStatement pStatement = null;
		ResultSet resultSet = null;

		String errString = "";
		String columnValue = "";
		String errorType = "";
		int childNodeListLength = 0;
		int ctr = 0;

		try 
		{

			ConnDriver connectionDriver = new ConnDriver();
			// The connection is opened for every call and is closed in the finally block, whether
			// or not validation fails.
			connection = connectionDriver.getConnectDB("DriverValidator");

			String loginCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
			// The application date format is used only to turn today's date into the string handed
			// to validateEmployee.
			String dateFormat = genericUtility.getApplDateFormat();
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			int choice = 0;

			if (objContext != null && objContext.trim().length() > 0) {
				// objContext carries the form number (the host's fourth argument);
				// only 1 is handled, so any other number returns an empty error string, and a
				// non-numeric value throws inside the try and is rethrown as ITMException.
				choice = Integer.parseInt(objContext);
			}

			switch (choice) 
			{
				case 1:
					commonFunctions.printComment(" I N S I D E C A S E 1 ", "");
				
					// The child count includes text and attribute nodes, which the loop skips by
					// name.
					childNodeListLength = commonFunctions.getNoOfChild(docCurrent, "Detail1");
					commonFunctions.getObjNameFrmDom();
				
					commonFunctions.printComment(" noOfChilds = ", String.valueOf(childNodeListLength));

					// Each break inside this loop leaves the loop itself, not the switch, so at
					// most one error is reported even when several fields are invalid.
					for (ctr = 0; ctr < childNodeListLength; ctr++) {

						String childNodeName = commonFunctions.getChildNodeName(docCurrent, "Detail1", ctr);

						// Whitespace text nodes and attribute entries are not form columns and
						// carry no value to check.
						if (childNodeName.equals("#text") || childNodeName.equals("attribute")) {
							continue;
						}

						columnValue = genericUtility.getColumnValue(childNodeName, docCurrent);
						// A null column value is treated as empty, so the length checks below
						// never see null.
						columnValue = (columnValue == null) ? "" : columnValue;
					
						commonFunctions.printComment("childNodeName [" + childNodeName + "] : columnValue [" + columnValue + "]");
					
						// A failing null check breaks before the table lookup, so an empty site
						// reports VMSITECD1 and not VMSITE1.
						if (childNodeName.equals("site_code__reqd")) 
						{
							errString = commonFunctions.checkValidateNull(columnValue, childNodeName, "VMSITECD1", loginCode);
							if (!errString.equals("")) { break; }
						
							errString = commonFunctions.checkValidateFromRefTable("site", "site_code", columnValue, childNodeName, "VMSITE1", loginCode, connection);
							if (!errString.equals("")) { break; }

						} 
						// EMP_CODE__ISS
						else if (childNodeName.equals("emp_code__iss")) 
						{
							errString = commonFunctions.checkValidateNull(columnValue, childNodeName, "VTEMPNLL", loginCode);
							if (!errString.equals("")) { break; }

							// The employee is checked against today's date, formatted in the
							// application date format.
							errString = commonFunctions.validateEmployee(columnValue, sdf.format(new Date()), childNodeName, "VTEMPRELV", "VMEMPCD1", loginCode, connection);
							if (!errString.equals("")) { break; }

						// ITEM_SER
						} else if (childNodeName.equals("item_ser")) {
							errString = commonFunctions.checkValidateNull(columnValue, childNodeName, "VTITEMSER5", loginCode);
							if (!errString.equals("")) { break; }

							errString = commonFunctions.checkValidateFromRefTable("itemser", "item_ser", columnValue, childNodeName, "VTITEMSER1", loginCode, connection);
							if (!errString.equals("")) { break; }
						} // ACCT_CODE
						else if (childNodeName.equals("acct_code")) {

							errString = commonFunctions.checkValidateNull(columnValue, childNodeName, "VMACCODE1 ", loginCode);
							if (!errString.equals("")) { break; }

							errString = commonFunctions.checkValidateFromRefTable("accounts", "acct_code", columnValue, childNodeName, "VTACCTCD1", loginCode, connection);
							if (!errString.equals("")) { break; }
						} // CCTR_CODE
						else if (childNodeName.equals("cctr_code")) 
						{
							// An empty cost centre is rejected here, before isCctrCode is called.
							if (columnValue.length() == 0) {
								errString = getErrorString("cctr_code", "VMCCTRCD1", loginCode);
								break;
							}
							// The account is read from the same document, so the cost-centre check
							// uses the acct_code value as it stands at validation time.
							String acctCode = genericUtility.getColumnValue("acct_code", docCurrent);
							errorType = isCctrCode(acctCode, columnValue, connection);
							if (!errorType.equals("")) {
								errString = getErrorString("cctr_code", errorType, loginCode);
								break;
							}
						} // PROJECT_CODE
						else if (childNodeName.equals("proj_code")) {
							// The project is optional; only a non-empty code is looked up.
							if (columnValue.length() != 0) {
								errString = commonFunctions.checkValidateFromRefTable("project", "proj_code", columnValue, childNodeName, "VTPROJ1", loginCode, connection);
								if (!errString.equals("")) { break; }
							}
						} // ISS_REASON
						else if (childNodeName.equals("reas_code")) {

							errString = commonFunctions.checkValidateNull(columnValue, childNodeName, "VMREASCDNL", loginCode);
							if (!errString.equals("")) { break; }

							// The reason code must appear among the general codes kept for
							// W_CONSUME_ORDER under the REAS_CODE field.
							errString = commonFunctions.checkValidateInGencodes(
									"W_CONSUME_ORDER", "REAS_CODE", columnValue,
									childNodeName, "VMREASCDEX", loginCode,connection);
							if (!errString.equals("")) { break; }
						} // ITEM_CODE	
						else if (childNodeName.contains("item_code__")) 
						{
							// The row number is the final character of the column name, so
							// item_code__3 gives 3 and the row is treated as row 3.
							String lastChar = childNodeName.substring(childNodeName.length() - 1);
							commonFunctions.printComment("lastChar - " + lastChar);
							
							// first row codes are not null
							if (lastChar.equals("1")) 
							{
								commonFunctions.printComment("Inside item_code__1");
								// Row 1 must have an item code; it is checked with the same lookup
								// as the other rows but also may not be empty.
								errString = commonFunctions.checkValidateNull(columnValue, childNodeName, "VTITISNULL", loginCode);
								if (!errString.equals("")) { break; }

								errString = commonFunctions.checkValidateFromRefTable("item", "item_code", columnValue, childNodeName, "VTITISNEXT", loginCode, connection);
								if (!errString.equals("")) { break; }
							} 
							else 
							{
								commonFunctions.printComment("Inside lastChar != 1");
								// Item codes after row 1 are optional, but a non-empty one must
								// still pass the item lookup.
								if (columnValue.trim().length() > 0) {	
									
									errString = commonFunctions.checkValidateFromRefTable("item", "item_code", columnValue, childNodeName, "VTITISNEXT", loginCode, connection);
									if (!errString.equals("")) { break; }
								}
							}

						} // ITEM_SER
						else if (childNodeName.indexOf("item_ser__") >= 0) 
						{
							// The check only runs when the row's item series is non-empty; it is
							// then compared, trimmed on both sides, with the header-level item_ser
							// column.
							if (columnValue.trim().length() > 0) 
							{
								String itemSer = genericUtility.getColumnValue("item_ser", docCurrent);
							
								System.out.println("!itemSer.trim().equals(columnValue.trim()) - " + !(itemSer.trim().equals(columnValue.trim())));
								
								if (!itemSer.trim().equals(columnValue.trim())) 
								{
									System.out.println("Item series is not matching");

									// This error is built with an empty field name and login code,
									// unlike the other errors in this loop.
									errString = getErrorString("", "VTITEM2", "");
									break;
								}
							}
						} // LOC_CODE
						else if (childNodeName.contains("loc_code__")) 
						{
							String lastChar = childNodeName.substring(childNodeName.length() - 1);
							commonFunctions.printComment("lastChar - " + lastChar);

							// A row-level location, lot number or lot serial needs an item code in
							// the same row; a null from getColumnValue for item_code__N counts as
							// no item.
							String itemCode = genericUtility.getColumnValue("item_code__" + lastChar, docCurrent);

							// if item code column is enable i.e. item code
							// specified
							if (columnValue.trim().length() > 0 && itemCode == null) 
							{
								// For example, loc_code__2 holding a value while item_code__2
								// yields null gives VTINVENTR.
								errString = getErrorString(childNodeName, "VTINVENTR", loginCode);
								break;
							}
						} // LOT NO
						else if (childNodeName.contains("lot_no__")) 
						{
							String lastChar = childNodeName.substring(childNodeName.length() - 1);
							commonFunctions.printComment("lastChar - " + lastChar);

							String itemCode = genericUtility.getColumnValue("item_code__" + lastChar, docCurrent);

							// if item code column is enable i.e. item code
							// specified
							if (columnValue.length() > 0 && itemCode == null) {
								// A non-empty lot number with no item code in the same row gives
								// the same VTINVENTR error as the location check.
								errString = getErrorString(childNodeName, "VTINVENTR", loginCode);
								break;
							}

						} // LOT SL
						else if (childNodeName.contains("lot_sl__")) {

							String lastChar = childNodeName.substring(childNodeName.length() - 1);
							commonFunctions.printComment("lastChar - " + lastChar);

							String itemCode = genericUtility.getColumnValue("item_code__" + lastChar, docCurrent);

							// if item code column is enable i.e. item code
							// specified
							if (columnValue.length() > 0) {
								// A lot serial without an item code in its row is rejected before
								// any duplicate check.
								if (itemCode == null) {
									errString = getErrorString(childNodeName, "VTINVENTR", loginCode);
									break;
								} else // it will check that there should be unique rows > for item_code,loc_code,lot_no,lot_sl 
								{
									// With an item present, the row's four key values must not
									// match those of any other row; see checkDuplicateEntry.
									errString = checkDuplicateEntry(lastChar, docCurrent, "VTDUPITEM");
									commonFunctions.printComment("errString -" + errString);

									if (!errString.equals("")) {
										break;
									}
								}
							}
						} // REQ QTY
						else if (childNodeName.contains("req_qty__")) 
						{
							String lastChar = childNodeName.substring(childNodeName.length() - 1);
							commonFunctions.printComment("lastChar - " + lastChar);

							// first row codes are not null
							if (lastChar.equals("1")) 
							{
								commonFunctions.printComment("Inside req_qty__1");
								
								// Row 1 must have a quantity; an empty value gives VTINVQTYNL on
								// req_qty__1.
								if (columnValue.trim().equals("")) 
								{
									errString = getErrorString("req_qty__1", "VTINVQTYNL",loginCode);
									break;
								} 
								else
								{
									// A non-numeric quantity throws NumberFormatException here,
									// which the catch below turns into an ITMException instead of
									// an error string.
									double qty = Double.parseDouble(columnValue);

									commonFunctions.printComment("qty - frm dom [" + qty + "]");

									// Zero or a negative value is rejected, so 0 gives VTINVQUTY0
									// while 2.5 passes.
									if (qty <= 0) 
									{
										commonFunctions.printComment("quantity must be graeter than 0");
										errString = getErrorString(childNodeName, "VTINVQUTY0", loginCode);
										break;
									}
								}
							} 
							else 
							{
								commonFunctions.printComment("Inside lastChar != 1");
								
								// For later rows the quantity and item code must be both present
								// or both absent.
								String itemCode = genericUtility.getColumnValue("item_code__" + lastChar, docCurrent);
								
								// qty is empty while item code is given
								if (columnValue.trim().length() == 0 && itemCode != null) {
									
									// An empty quantity with an item present gives VTINVQTYNL.
									errString = getErrorString(childNodeName, "VTINVQTYNL", loginCode);
									break;
								} else {
									// A quantity with no item in the same row gives VTINVENTR.
									if (columnValue.length() > 0 && itemCode == null) {
										
										errString = getErrorString(childNodeName, "VTINVENTR", loginCode);
										break;
									} else {
										// Only when both are present is the quantity parsed and
										// required to be greater than zero, using the same rule as
										// row 1.
										if (columnValue.trim().length() > 0 && itemCode != null) {
											// qty should be greater then 0
											double qty = Double.parseDouble(columnValue);

											commonFunctions.printComment("qty - frm dom [" + qty + "]");
										
											if (qty <= 0) {
												commonFunctions.printComment("quantity must be graeter than 0");
												errString = getErrorString(childNodeName, "VTINVQUTY0", loginCode);
												break;
											}
										}
									}
								}
								
							}

						}
					} // end case 1

					// Ends case 1; any other form number leaves errString empty.
					break;
			} // end switch

		} catch (Exception exception) 
		{
			// Exceptions are logged and rethrown as ITMException, so the caller receives a failure
			// and not an error string.
			commonFunctions.printComment("Exception Catched in wfValData - II --> " + exception.getMessage());
			exception.printStackTrace();
			throw new ITMException(exception);
		} finally // finally block
		{
			// Only the connection is opened in this method; the statement and result set arguments
			// are null here.
			commonFunctions.closeConnectionObjects(null, pStatement,resultSet, connection);
			commonFunctions.printComment("finally Connection Closed.......");
		}
		// Empty string means every field passed, or that no case ran.
		return errString;

	} // end of function

	/**
	 * No-argument form that builds no field values and always returns an empty string.
	 */
	public String itemChanged() throws RemoteException, ITMException {
		return "";
	}

	/**
	 * Unlike wfValData, a failure here is only logged: the method then returns an empty string and
	 * throws nothing to the caller.
	 */
	public String itemChanged(String xmlStringHeader, String xmlStringDetail, String xmlStringCurrent, String objContext,
			String currentColumn, String rootTag, String xtraParams)
			throws RemoteException, ITMException {

		Document currentDoc = null;
		Document headerDoc = null;
		Document detailDoc = null;
		String errStr = "";

		try {

			headerDoc = genericUtility.parseString(xmlStringHeader);
			detailDoc = genericUtility.parseString(xmlStringDetail);

			if (xmlStringCurrent.trim().length() > 0) {
				currentDoc = genericUtility.parseString("<Root>" + xmlStringCurrent + "</Root>");
			}

			termId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "termId");
			commonFunctions = new CommonFunctions(termId, currentDoc);

			errStr = itemChanged(headerDoc, detailDoc, currentDoc, objContext,currentColumn, rootTag, xtraParams);

		} catch (Exception exArg) {

			// Parse or processing errors are swallowed, so the caller cannot tell a failure from
			// an empty result.
			System.out.println("Exception Catched in itemChanged - I --> "+ exArg.getMessage());
			exArg.printStackTrace();            
		}
		return errStr;
	}

	/**
	 * Builds the XML of field values for the column named by currentColumn, reading values from
	 * the first Document parameter; each matching block appends one or more field elements inside
	 * Detail1.
	 */
	public String itemChanged(Document currentDoc, Document headerDoc, Document detailDoc, String objContext, 
			String currentColumn, String rootTag, String xtraParams) throws RemoteException, ITMException 
	{
		Connection connection = null;
		PreparedStatement pStatement = null;
		ResultSet resultSet = null;

		String sql = "";
		String columnValue = "";
		String getDefaultValue = "";
		String available = "";
		String loginSiteCode = "";
		String loginEmpCode = "";

		StringBuffer valueXmlString = new StringBuffer();
		int choice = 0;

		try 
		{
			ConnDriver connectionDriver = new ConnDriver();
			connection = connectionDriver.getConnectDB("DriverValidator");

			// Login site and employee are read from xtraParams and used only to fill defaults when
			// currentColumn is itm_default.
			loginSiteCode = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
			loginEmpCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");

			columnValue = genericUtility.getColumnValue(currentColumn,currentDoc);
			// get_default__val and available steer how an item change fills stock details;
			// itm_default sets both to Y.
			getDefaultValue = genericUtility.getColumnValue("get_default__val",currentDoc);
			available = genericUtility.getColumnValue("available", currentDoc);

			commonFunctions.printComment("currentColumn : [" + currentColumn+ "] :\t columnValue : [" + columnValue + "]");
			commonFunctions.printComment("getDefaultVal : [" + getDefaultValue + "] : available [" + available + "]");

			// integer for switch case
			if (objContext != null && objContext.trim().length() > 0) {
				choice = Integer.parseInt(objContext);
			}

			// The opening root tag comes from rootTag, while the closing tag below is written as
			// Root.
			valueXmlString.append(commonFunctions.setRootXmlTag(rootTag));

			// For any form number other than 1 only the root open and close tags are returned.
			switch (choice) 
			{
				case 1:
					commonFunctions.printComment("case 1");
					valueXmlString.append(commonFunctions.setOpenXmlTag("Detail1"));

					// itm_default fills the form's starting values: site, required site and their
					// descriptions, an empty cost centre, the logged-in employee and name, the
					// default reason and the two Y flags.
					if (currentColumn.equals("itm_default")) 
					{
						// set site_code
						valueXmlString.append(
								commonFunctions.getItemChangeString("site_code",loginSiteCode));

						// set site_descr 
						valueXmlString.append(
								commonFunctions.setDescrFromRefTable("site", "site_code", loginSiteCode,
										"site_descr", connection));

						// The required site starts as the login site, the same value as site_code.
						valueXmlString.append(
								commonFunctions.getItemChangeString("site_code__reqd",
										loginSiteCode));

						// set site_code__reqd_descr 
						valueXmlString.append(
								commonFunctions.setDescrFromRefTable("site", "site_code", loginSiteCode,
										"site_code__reqd_descr", connection));

						// set cctr_code 						
						valueXmlString.append(
								commonFunctions.getItemChangeString("cctr_code", ""));

						// SQL expression selected as the employee's name, for example first name,
						// one space, middle name, two spaces, then last name.
						String expression = "emp_fname || ' ' || emp_mname || ' ' || ' ' || emp_lname as emp_name";
						
						// set emp_code__iss
						valueXmlString.append(
								commonFunctions.getItemChangeString("emp_code__iss",loginEmpCode));

						// set emp_name__iss 
						String empName = commonFunctions.getValueFromRefTable("employee", "emp_code",loginEmpCode, expression, connection);						

						valueXmlString.append(
								commonFunctions.getItemChangeString("emp_name__iss",empName));
						
						// get disparam value

						String prdCode = "999999";
						// This code is passed as the PRD_CODE key of the DISPARM lookup.
						String varName = "DEFT_R&DISS_REAS_CODE";
						// If DISPARM has no matching row, the marker NULLFOUND is returned and
						// written into reas_code as is; a null stored value becomes an empty
						// string.
						String varValue = getDisparams(prdCode, varName, connection);
						
						// set reas_code 
						valueXmlString.append(
								commonFunctions.getItemChangeString("reas_code",varValue));
						
						// set available 
						valueXmlString.append(
								commonFunctions.getItemChangeString("available","Y"));
						
						// set get_default__val 
						valueXmlString.append(
								commonFunctions.getItemChangeString("get_default__val","Y"));
					}

					// The blocks below are independent ifs, but each compares currentColumn to a
					// different name, so at most one of them runs per call.
					if (currentColumn.equals("site_code__reqd")) 
					{
						// set site_code__reqd_descr		
						valueXmlString.append(
								commonFunctions.setDescrFromRefTable("site", "site_code", columnValue,
										"site_code__reqd_descr", connection));
					}

					if (currentColumn.equals("proj_code")) 
					{
						// set proj_descr
						valueXmlString.append(
								commonFunctions.setDescrFromRefTable("project", "proj_code", columnValue,
										"proj_descr", connection));	
					}

					if (currentColumn.equals("emp_code__iss")) 
					{
						String expression = "emp_fname || ' ' || emp_mname || ' ' || ' ' || emp_lname as emp_name";
						
						// set emp_name__iss		
							
						String empName = commonFunctions.getValueFromRefTable("employee", "emp_code", columnValue, expression, connection );				
						
						valueXmlString.append(
								commonFunctions.getItemChangeString("emp_name__iss",empName));
					}

					if (currentColumn.equals("item_ser")) {
						// set item_ser_descr 
						valueXmlString.append(
								commonFunctions.setDescrFromRefTable("itemser", "item_ser", columnValue,
										"item_ser_descr", connection));	
					
					}

					if (currentColumn.equals("acct_code")) 
					{
						//	set acct_descr
						valueXmlString.append(
								commonFunctions.setDescrFromRefTable("accounts", "acct_code", columnValue,
										"acct_descr", connection));	
					}

					if (currentColumn.equals("cctr_code")) 
					{
						// set cctr_descr 
						valueXmlString.append(
								commonFunctions.setDescrFromRefTable("costctr", "cctr_code", columnValue,
										"cctr_descr", connection));	
					}

					// An item change refreshes the row's description, unit and item series, then
					// either proposes a stock lot or clears the lot fields.
					if (currentColumn.contains("item_code__")) 
					{
						// Row number from the last character, for example item_code__2 gives 2, so
						// fields such as unit__2 and loc_code__2 are set.
						String lastChar = currentColumn.substring(currentColumn.length() - 1);
						commonFunctions.printComment("lastChar - " + lastChar);

						// Set descr
						String descr = commonFunctions.getValueFromRefTable("item", "item_code", columnValue, "descr", connection);

						valueXmlString.append(
								commonFunctions.getItemChangeString("item_descr__" + lastChar, descr));

						// set unit 
						String unit = commonFunctions.getValueFromRefTable("item", "item_code", columnValue, "unit", connection);

						valueXmlString.append(
								commonFunctions.getItemChangeString("unit__" + lastChar, unit));

						// set item_ser__ 
						String itemSer = commonFunctions.getValueFromRefTable("item", "item_code", columnValue, "item_ser", connection);

						valueXmlString.append(
								commonFunctions.getItemChangeString("item_ser__" + lastChar, itemSer));

						// Stock is looked up only when get_default__val is Y; otherwise the
						// location, lot, serial and quantity fields are cleared.
						if (getDefaultValue.equals("Y"))
						{
							commonFunctions.printComment("available " + available);
					
							String siteCodeReqd = genericUtility.getColumnValue("site_code__reqd", currentDoc );
							
							// available Y searches stock whose status is usable and available; any
							// other value searches statuses marked neither available nor usable.
							if (available.equals("Y")) 
							{
								// Free quantity is QUANTITY minus ALLOC_QTY, with a null
								// allocation counted as 0, so a lot of 10 with 10 allocated is
								// skipped while a lot of 5 with no allocation is kept; rows are
								// ordered by expiry date, or creation date when expiry is null,
								// then lot number and serial.
								sql = "SELECT A.ITEM_CODE, A.LOT_NO, A.LOC_CODE, A.LOT_SL, (A.QUANTITY - NVL(A.ALLOC_QTY,0)) AS QUANTITY, A.ITEM_SER FROM STOCK A, INVSTAT B "
										+ "WHERE A.INV_STAT = B.INV_STAT AND A.SITE_CODE = ? AND A.ITEM_CODE = ? "
										+ "AND (A.QUANTITY - NVL(A.ALLOC_QTY,0)) > 0 AND B.STAT_TYPE <> 'S' AND  B.AVAILABLE = 'Y' "
										+ "AND B.USABLE = 'Y' ORDER BY NVL(A.EXP_DATE,A.CREA_DATE) ,A.LOT_NO, A.LOT_SL ";
							} 
							else 
							{
								sql = "SELECT A.ITEM_CODE, A.LOT_NO, A.LOC_CODE, A.LOT_SL, (A.QUANTITY - NVL(A.ALLOC_QTY,0)) AS QUANTITY, A.ITEM_SER FROM STOCK A, INVSTAT B "
										+ "WHERE A.INV_STAT = B.INV_STAT AND A.SITE_CODE = ? AND A.ITEM_CODE = ? "
							            + "AND (A.QUANTITY - NVL(A.ALLOC_QTY,0)) > 0 AND B.STAT_TYPE <> 'S' AND  B.AVAILABLE = 'N' AND B.USABLE = 'N' "
										+ "ORDER BY NVL(A.EXP_DATE,A.CREA_DATE) ,A.LOT_NO, A.LOT_SL ";
							}

							commonFunctions.printComment("sql is " + sql );

							// Binds the required site from the document and the newly entered item
							// code, in that order.
							pStatement = connection.prepareStatement(sql);
							pStatement.setString(1, siteCodeReqd);
							pStatement.setString(2, columnValue);
							resultSet = pStatement.executeQuery();
							
							// Only the first row is used, which by the ordering is the lot
							// expiring or created earliest.
							if (resultSet.next()) 
							{
								//set loc_code__
								String locCode = ((resultSet.getString("loc_code") == null) ? "" : resultSet.getString("loc_code"));
								valueXmlString.append(
										commonFunctions.getItemChangeString("loc_code__" + lastChar, locCode));

								//set lot_no__
								String lotNo = ((resultSet.getString("lot_no") == null) ? "" : resultSet.getString("lot_no"));
								valueXmlString.append(
										commonFunctions.getItemChangeString("lot_no__" + lastChar, lotNo));

								//set lot_sl__
								String lotSl = ((resultSet.getString("lot_sl") == null) ? "" : resultSet.getString("lot_sl"));
								// A found lot fills location, lot number and serial, and sets the
								// requested quantity to 0.0 for the user to enter.
								valueXmlString.append(
										commonFunctions.getItemChangeString("lot_sl__" + lastChar, lotSl));
								
								// set req_qty__
								valueXmlString.append(
										commonFunctions.getItemChangeString("req_qty__" + lastChar, "0.0"));
							} 
							else 
							{
								//set loc_code__
								valueXmlString.append(
										commonFunctions.getItemChangeString("loc_code__" + lastChar, ""));

								//set lot_no__
								valueXmlString.append(
										commonFunctions.getItemChangeString("lot_no__" + lastChar, ""));

								//set lot_sl__
								valueXmlString.append(
										commonFunctions.getItemChangeString("lot_sl__" + lastChar, ""));
								
								// set req_qty__
								valueXmlString.append(
										commonFunctions.getItemChangeString("req_qty__" + lastChar, ""));
							}
							
							// close queries
							commonFunctions.closeConnectionObjects(null, pStatement, resultSet, null);
						} 
						else 
						{
							//set loc_code__
							valueXmlString.append(
									commonFunctions.getItemChangeString("loc_code__" + lastChar, ""));

							//set lot_no__ 
							valueXmlString.append(
									commonFunctions.getItemChangeString("lot_no__" + lastChar, ""));
							
							//set lot_sl__ 
							valueXmlString.append(
									commonFunctions.getItemChangeString("lot_sl__" + lastChar, ""));

							// set req_qty__
							valueXmlString.append(
									commonFunctions.getItemChangeString("req_qty__" + lastChar, ""));
						}
					}

					// Detail1 is closed only on the case 1 path, matching the open tag written at
					// its start.
					valueXmlString.append(commonFunctions.setCloseXmlTag("Detail1"));

					break;

			}
			// Appended on every path that reaches here without an exception.
			valueXmlString.append(commonFunctions.setCloseXmlTag("Root"));

		} catch (Exception exArg) 
		{
			// On an exception the partly built string is still returned, so it may lack its
			// closing tags.
			commonFunctions.printComment("Exception Catched in itemChanged - II --> " + exArg.getMessage());
			exArg.printStackTrace();
		} 
		finally 
		{
			// closing objects
			commonFunctions.closeConnectionObjects(null, pStatement, resultSet,
					connection);
			// Runs after every call, closing the connection opened at the start.
			commonFunctions.printComment("finally Connection Closed.......");
		}
		return valueXmlString.toString();
	} // end of function
	
	
	// returns an error code when the cost centre is unknown or not linked to the account
	public String isCctrCode(String acctCode, String cctrCode, Connection connection) throws RemoteException,ITMException 
	{
		// Two counts decide the result: VMCCTR1 when the cost centre has no COSTCTR row, VMCCTR2
		// when it exists but has no ACCOUNTS_CCTR row for this account, and an empty string when
		// both exist.
		String sql = "";
		String sql2 = "";
		String errCode = "";
		long count = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {

			sql = "SELECT COUNT(1) FROM COSTCTR WHERE CCTR_CODE = ?";

			System.out.println("sql [isCctrCode] :" + sql);
			pstmt = connection.prepareStatement(sql);
			pstmt.setString(1, cctrCode);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				count = rs.getLong(1);
			}

			// The first statement and result set are closed before the same variables are reused
			// for the second query.
			commonFunctions.closeConnectionObjects(null, pstmt, rs, null);
			System.out.println("counter :" + count);

			// A count of 0 ends the check here, so the account link is never queried for an
			// unknown cost centre.
			if (count == 0) {
				errCode = "VMCCTR1";
			} else {
				// The count is reset so that the second query reads 0 when it returns no row.
				count = 0;

				sql2 = "SELECT COUNT(1) FROM ACCOUNTS_CCTR WHERE ACCT_CODE = ? AND CCTR_CODE = ?";

				System.out.println("sql [isCctrCode] :" + sql2);
				pstmt = connection.prepareStatement(sql2);
				pstmt.setString(1, acctCode);
				pstmt.setString(2, cctrCode);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					count = rs.getLong(1);
				}
				commonFunctions.closeConnectionObjects(null, pstmt, rs, null);
				System.out.println("counter :" + count);

				// For example, a cost centre with one COSTCTR row and no row paired with this
				// account gives VMCCTR2.
				if (count == 0) {
					errCode = "VMCCTR2";
				}

			}

		} catch (Exception e) {
			
			System.out.println("Exception : ValidatorEJB : isCctrCode :==>\n"+ e.getMessage());
			e.printStackTrace();
			// Failures are rethrown as ITMException, which the caller's catch rethrows, so
			// validation fails instead of passing.
			throw new ITMException(e);
			
		} finally {
			// Closing again here also covers an exception thrown between opening and the explicit
			// close.
			commonFunctions.closeConnectionObjects(null, pstmt, rs, null);
		}
		// Empty when both counts are non-zero.
		return errCode;
	}
	
	// DEFAULT DISPARMS VALUE
	private String getDisparams(String prdCode, String varName, Connection conn) throws ITMException 
	{
		// Reads VAR_VALUE for a product code and variable name from DISPARM and returns NULLFOUND
		// when there is no row, an empty string when the stored value is null, and otherwise the
		// stored value.
		String sql="";
		String varValue="";
		ResultSet rs=null;
		Statement stmt = null;
		
		try
		{
			System.out.println("in DISPARAMS ");
			stmt = conn.createStatement();
			
			// Both keys are placed inside quoted literals in the SQL text; the only caller passes
			// fixed values.
			sql = "SELECT VAR_VALUE FROM DISPARM WHERE PRD_CODE ='"+prdCode+"' AND VAR_NAME ='"+varName+"'";
			
			System.out.println("sql is of disparm" + sql);
			
			rs=stmt.executeQuery(sql);
			// Only the first matching row is read.
			if(!rs.next())
			{
				varValue="NULLFOUND";
			}
			else
			{
				varValue=rs.getString(1);
			}
		}
		catch(Exception e)
		{
			throw new ITMException(e);
		}
		finally
		{
			commonFunctions.closeConnectionObjects(stmt, null, rs, null);
		}
		// Runs after the finally block, so a null stored value reaches the caller as an empty
		// string and not as null.
		if(varValue==null)
		{
			varValue="";
		}
		System.out.println("value of disparm"+varValue);
		return varValue;
	}

	/**
	 * Compares row lastChar's item code, location, lot number and lot serial, nulls read as empty,
	 * with every other row that has a lot serial field and a non-null item code; the first full
	 * match returns errCode against that other row's lot serial field.
	 */
	private String checkDuplicateEntry(String lastChar, Document docCurrent, String errCode) throws ITMException {

		String itemCode = "";
		String locCode = "";
		String lotNo = "";
		String lotSl = "";
		String errString = "";
		String columnValue = "";
		String columnValue1 = "";
		String columnName = "";
		String columnName1 = "";
		String columnName2 = "";
		String columnName3 = "";

		Node childNode = null;
		NodeList childNodeList = null;
		int childNodeListLength = 0;

		try 
		{
			// retrieve the value which is entered by user
			columnName = "item_code__" + lastChar;
			// The current row's four key values are read once before the scan.
			columnValue = genericUtility.getColumnValue(columnName, docCurrent);
			itemCode = (columnValue == null) ? "" : columnValue;

			columnName1 = "loc_code__" + lastChar;
			columnValue1 = genericUtility.getColumnValue(columnName1,docCurrent);
			locCode = (columnValue1 == null) ? "" : columnValue1;

			columnName2 = "lot_no__" + lastChar;
			columnValue = genericUtility.getColumnValue(columnName2,docCurrent);
			lotNo = (columnValue == null) ? "" : columnValue;

			columnName3 = "lot_sl__" + lastChar;
			columnValue = genericUtility.getColumnValue(columnName3, docCurrent);
			lotSl = (columnValue == null) ? "" : columnValue;

			// loop for all the items saved in dom
			childNodeList = docCurrent.getElementsByTagName("Detail1").item(0).getChildNodes();
			// Only the first Detail1 element is scanned; if there is none, item(0) is null, the
			// next call throws, and the catch rethrows it as ITMException.
			childNodeListLength = childNodeList.getLength();

			for (int ctr = 0; ctr < childNodeListLength; ctr++) {
				childNode = childNodeList.item(ctr);

				// retrieve the node name
				String nodeName = childNode.getNodeName();

				// Text and attribute nodes are skipped, as in the validation loop.
				if (nodeName.equals("#text") || nodeName.equals("attribute")) {
					continue;
				}

				columnValue = ((childNode.getFirstChild() == null) ? "": childNode.getFirstChild().getNodeValue());

				if (nodeName.contains("lot_sl__")) {

					// Each lot serial node marks a row, and its row number is taken from the last
					// character of the node name.
					columnValue = nodeName.substring(nodeName.length() - 1);
					System.out.println("lastChar - " + columnValue);

					String itemCodeOfDoc = genericUtility.getColumnValue(
							"item_code__" + columnValue, docCurrent);

					// Rows whose item code is null are not compared.
					if (itemCodeOfDoc != null) {

						System.out.println(columnValue
								+ ".equals(" + lastChar + ") : "
								+ (columnValue.equals(lastChar)));

						// The row being validated is skipped so that it is never reported as a
						// duplicate of itself.
						if (!columnValue.equals(lastChar)) {
							String locCodeOfDoc = genericUtility.getColumnValue("loc_code__" + columnValue, docCurrent);
							locCodeOfDoc = (locCodeOfDoc == null) ? ""
									: locCodeOfDoc;

							String lotNoOfDoc = genericUtility.getColumnValue("lot_no__" + columnValue, docCurrent);
							lotNoOfDoc = (lotNoOfDoc == null) ? "" : lotNoOfDoc;

							String lotSlOfDoc = genericUtility.getColumnValue("lot_sl__" + columnValue, docCurrent);
							lotSlOfDoc = (lotSlOfDoc == null) ? "" : lotSlOfDoc;

							System.out.println(itemCode
									+ ".equals(" + itemCodeOfDoc + ") : "
									+ (itemCode.equals(itemCodeOfDoc)));
							System.out.println(locCode
									+ ".equals(" + locCodeOfDoc + ") : "
									+ (locCode.equals(locCodeOfDoc)));
							System.out.println(lotNo
									+ ".equals(" + lotNoOfDoc + ") : "
									+ (lotNo.equals(lotNoOfDoc)));
							System.out.println(lotSl
									+ ".equals(" + lotSlOfDoc + ") : "
									+ (lotSl.equals(lotSlOfDoc)));

							// For example, rows 1 and 2 both holding the same item, location, lot
							// number and serial: validating lot_sl__2 finds lot_sl__1 and reports
							// errCode on lot_sl__1.
							if ((itemCode.equals(itemCodeOfDoc))
									&& (locCode.equals(locCodeOfDoc))
									&& (lotNo.equals(lotNoOfDoc))
									&& (lotSl.equals(lotSlOfDoc))) {
								// The error is named for the matching row's lot serial field, and
								// the scan stops at the first match.
								errString = getErrorString(nodeName, errCode, "");
								break;
							}
						}
					}
				}

			}

		} catch (Exception exArg) {
			// Any failure is logged and rethrown, so the validation loop ends with an exception
			// and not an error string.
			System.out.println("Exception [closeObject] --> "
					+ exArg.getMessage());
			exArg.printStackTrace();
			throw new ITMException(exArg);
		}
		// Empty when no other row repeats all four key values.
		return errString;
	} // end of function

}
