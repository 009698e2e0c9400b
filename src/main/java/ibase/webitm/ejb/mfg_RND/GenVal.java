/*
 * Validates a form's field values, held in an XML DOM, against rules read from the GENMST table
 * for a module. The public genVal(modName, ...) walks each rule and reads the field through
 * getValueFromDom. It then dispatches by VAL_TYPE to a blank check, numeric range checks, a
 * master-code lookup in masterVal, or a configured query in the nine-argument genVal, which uses
 * getType to choose parameter types from a metadata XML file. Results come back as an error code
 * string, with a single space meaning no error. The instance fields errMsg, fieldPresent and
 * sharedRulesDue carry state between these calls, so one instance holds the outcome of one
 * validation run.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenVal {
	Connection conn = null;

	GenericUtility genericUtility = GenericUtility.getInstance();

	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();

	ConnDriver connDriver = new ConnDriver();

	CommonConstants commonConstants = new CommonConstants();

	/**
	 * Holds the outcome of the current run; the shared "X" pass writes into this same field, so
	 * its result replaces the module's passing value.
	 */
	String errMsg = " ";

	/**
	 * Set to true by getValueFromDom whenever an element with the field's name exists, even if it
	 * has no text; genVal reads it right after each lookup.
	 */
	boolean fieldPresent = false;

	/**
	 * Cleared before the recursive call rather than after it, so the nested genVal("X", ...) sees
	 * false and does not start a shared pass of its own.
	 */
	boolean sharedRulesDue = true;

	/**
	 * Runs every GENMST rule for modName in query order and returns the first error code hit, or a
	 * single space when all pass. errMsg starts as " " so its trimmed length stays 0 until a rule
	 * fails. A rule whose check throws (a non-numeric value of a type X range, say) fails; a failed
	 * rule query is thrown.
	 */
	public String genVal(String modName, String detailNo, Document document, Connection conn) throws ITMException {
		System.out.println("Generalized Validation Is In Process..................................");
		String sql = "";
		PreparedStatement stmt = null;

		String fldName = "";
		String valType = "";
		String fldMin = "";
		String fldMax = "";
		String errorCd = "";
		String blankOpt = "";
		String sqlInput = "";
		String retVal = "";

		sql = "	SELECT FLD_NAME,VAL_TYPE,FLD_MIN,SQL_INPUT,FLD_MAX,ERROR_CD,BLANK_OPT ,FLD_TYPE " + "FROM GENMST " + "WHERE MOD_NAME= ?";

		System.out.println("SQL :: " + sql);
		ResultSet rs = null;

		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, modName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// fieldPresent is set only as a side effect of getValueFromDom, so it must be cleared
				// before each lookup or a field found earlier would count as present.
				fieldPresent = false;
				fldName = rs.getString(1);
				valType = rs.getString(2);
				fldMin = rs.getString(3);
				sqlInput = rs.getString(4);
				fldMax = rs.getString(5);
				errorCd = rs.getString(6);
				blankOpt = rs.getString(7);
				String fldType = rs.getString(8);

				retVal = getValueFromDom(document, fldName, detailNo);

				System.out.println("Fld Name :[" + fldName + "] Value : " + retVal + "] Present[" + fieldPresent + "]");
				System.out.println("validation Type********************[" + valType + "]");

				// First checks for field present then
				// checks for field value
				if (fieldPresent) {
					// With BLANK_OPT "Y", an empty or whitespace value fails at once and no type
					// check runs.
					if (checkBlank(fldName, retVal, blankOpt)) {
						errMsg = errorCd;

					} else if (retVal != null || retVal.trim().length() > 1) {

						if (valType == null)
							valType = " ";

						// For type Q the columns are reused: FLD_MIN carries the query text,
						// SQL_INPUT the comma list of fields bound to it, and FLD_MAX the comma
						// list of expected result values.
						if (valType.equalsIgnoreCase("Q"))
							errMsg = this.genVal(fldName, modName, document, detailNo, fldMin, sqlInput, fldMax, errorCd, conn);

						else if (valType.equalsIgnoreCase("S"))
						// Range validation
						{
							double fltVal = 0, fltMin = 0, fltMax = 0;

							try {
								// Bounds are inclusive: with FLD_MIN "1" and FLD_MAX "10", a value
								// of "10" passes and "12" fails, while "abc" or a blank bound
								// fails through the catch.
								fltVal = Double.parseDouble(retVal);
								fltMin = Double.parseDouble(fldMin);
								fltMax = Double.parseDouble(fldMax);

								if ((fltVal < fltMin) || (fltVal > fltMax)) {
									errMsg = errorCd;
								}
							} catch (NumberFormatException nex) {
								errMsg = errorCd;
							}
						}

						else if (valType.equalsIgnoreCase("X")) {
							// Range limits are either numbers or names of other fields in the DOM
							double fltVal = 0, fltMin = 0, fltMax = 0;
							try {
								// Example: FLD_MIN "qty_min" is not a number, so the value of
								// field qty_min in the same detail, say "5", becomes the lower
								// bound; if that field is blank the bound stays 0, and a
								// non-numeric one throws to the outer catch, which fails the rule.
								fltMin = Double.parseDouble(fldMin);
							} catch (NumberFormatException nex) {
								String retVal1 = getValueFromDom(document, fldMin, detailNo);
								if (!(retVal1 == null || retVal1.trim().length() == 0))
									fltMin = Double.parseDouble(retVal1);
							}
							try {
								fltMax = Double.parseDouble(fldMax);
							} catch (NumberFormatException nex) {
								String retVal1 = getValueFromDom(document, fldMax, detailNo);
								if (!(retVal1 == null || retVal1.trim().length() == 0))
									fltMax = Double.parseDouble(retVal1);
							}
							// A blank value is compared as 0, so it passes whenever 0 lies inside
							// the range.
							if (!(retVal == null || retVal.trim().length() == 0))
								fltVal = Double.parseDouble(retVal);

							if ((fltVal < fltMin) || (fltVal > fltMax)) {
								errMsg = errorCd;
							}
						} else if (valType.trim().equalsIgnoreCase("M")) {
							// Type M passes only when the value exists as an active code in
							// gencodes for this field.
							errMsg = this.masterVal(fldName, modName, retVal, errorCd, conn);
						}
					}
				}
				// Stops at the first failing rule so that its error code is the one returned.
				if (errMsg.trim().length() > 0) {
					break;
				}
			}
		} catch (SQLException e) {
			// A failure of the rule query itself leaves through the throw, so the shared pass
			// below does not run.
			System.out.println("SQLException ()::" + sql + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} catch (Exception e) {
			// Any other exception marks the rule being checked as failed and ends the loop.
			System.out.println("Exception () ::" + e.getMessage());
			e.printStackTrace();
			errMsg = errorCd;
		}
		// After the module's own rules pass, the shared rules stored under module "X" run once.
		// sharedRulesDue stays false afterwards, so this pass happens only once per GenVal instance.
		if (errMsg.trim().length() == 0 && sharedRulesDue) {
			sharedRulesDue = false;
			errMsg = this.genVal("X", detailNo, document, conn);

		}
		return errMsg;
	}

	/**
	 * Returns true only when blankOpt equals "Y" in any case and the value is null or whitespace;
	 * for example blankOpt "y" with "  " gives true, while blankOpt null or "N" gives false for
	 * any value.
	 */
	private boolean checkBlank(String fldName, String retVal, String blankOpt) {
		boolean check = false;
		try {
			System.out.println("Blank Option " + blankOpt);
			if (!(blankOpt == null || !blankOpt.equalsIgnoreCase("Y"))) {
				if (retVal == null || retVal.trim().length() == 0) {
					check = true;
				}
			}
		} catch (Exception e) {
			System.out.println("Exception " + e);
		}
		return check;
	}

	// Master type fields validation
	public String masterVal(String fldName, String modName, String retVal, String errorCd, Connection conn) {

		String errString = " ";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		int count = 0;
		String sql = "";
		// Under module "X" the mod_name filter is a literal, so only two parameters are bound
		// below instead of three.
		if (modName.equalsIgnoreCase("X")) {
			sql = "Select Count(*)  from gencodes where fld_name = ? " + "AND mod_name = 'X' and rtrim(fld_value) = ? " + "and active = 'Y'";
		} else {
			sql = "Select Count(*)  from gencodes where fld_name = ? " + "AND mod_name = ? " + "and rtrim(fld_value) = ? " + "and active = 'Y'";
		}
		System.out.println("Excecuting Query(valtype=M);:::::::::::::::" + sql);
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, fldName);
			if (modName.equalsIgnoreCase("X")) {
				pstmt.setString(2, retVal);
			} else {
				pstmt.setString(2, modName);
				pstmt.setString(3, retVal);
			}
			rs = pstmt.executeQuery();
			// COUNT(*) returns one row, so count holds the number of active matches; the stored
			// value is right-trimmed but retVal is bound as given.
			if (rs.next()) {
				count = rs.getInt(1);
			}
			// No matching active code, or no row returned, or a failed query, yields the error
			// code; a match leaves the single-space "no error" value.
			if (count == 0) {
				errString = errorCd;
				System.out.println("Master validation record Not Found");
			}
		} catch (Exception e) {
			e.printStackTrace();
			errString = errorCd;
		}
		return errString;
	}

	/**
	 * Runs a configured query with field values bound as parameters and compares its result
	 * columns with the expected values; returns a single space on a match, errorCd on a mismatch
	 * or failure, or CONFIGUREERR when the column count differs.
	 */
	public String genVal(String fldName, String modName, Document document, String detailNo, String sql, String input, String result, String errorCd, Connection conn) {

		System.out.println("Result Should come as " + result);

		Vector resultColVec = new Vector();
		Vector inputColVec = new Vector();
		Vector queryResultVec = new Vector();
		ResultSet rs1 = null;
		String valueFrDatabase = "";
		String errString = " ";

		int noOfResult = 0;

		try {

			System.out.println("Mod Name :::" + modName);
			System.out.println("Field Name :::" + fldName);
			System.out.println("Database queries :::" + sql);
			System.out.println("Input to query :::" + input);
			System.out.println("Value after execute :::" + result);

			StringTokenizer resultTokens;
			StringTokenizer inputTokens;

			// A null input list binds no parameters; a null expected list throws here and leaves
			// resultColVec empty, so the column-count check below reports CONFIGUREERR.
			if (!(input == null)) {
				inputTokens = new StringTokenizer(input, ",");
				while (inputTokens.hasMoreTokens()) {
					inputColVec.add(inputTokens.nextToken());
				}
			}
			resultTokens = new StringTokenizer(result, ",");
			while (resultTokens.hasMoreTokens()) {
				resultColVec.add(resultTokens.nextToken());
			}

		} catch (Exception e) {
			System.out.println("Exception (1) ::" + e.getMessage());
			e.printStackTrace();
		}

		try {
			String colName = "";
			String tDataType = "";
			String retVal = "";
			int indexOf1 = 0;

			System.out.println("####################Before replace parameter Query :::" + sql + "\n");
			System.out.println("Total no of input to query" + sql + "*********" + inputColVec.size());
			// Each '?' in the configured query is bound in order to the matching field value
			Vector paramVec = new Vector();
			if (inputColVec.size() != 0) {
				for (int i = 0; i < inputColVec.size(); i++) {
					colName = ((String) inputColVec.get(i));
					// Type and value are looked up per input name in list order, so the list order
					// must match the placeholder order in the query.
					tDataType = getType(modName, detailNo, colName);
					retVal = getValueFromDom(document, colName, detailNo);

					// Types whose name contains STRING, CHAR or VARCHAR bind as text; DECIMAL,
					// DOUBLE, NUMBER or LONG bind as BigDecimal, with a blank value bound as SQL
					// NULL; a type matching neither group, including the empty type getType
					// returns when it fails, adds no parameter.
					if (!(tDataType.toUpperCase().indexOf("STRING") == -1 && tDataType.toUpperCase().indexOf("CHAR") == -1 && tDataType.toUpperCase().indexOf("VARCHAR") == -1)) {
						paramVec.add(String.valueOf(retVal));
					} else if (tDataType.toUpperCase().indexOf("DECIMAL") != -1 || tDataType.toUpperCase().indexOf("DOUBLE") != -1 || tDataType.toUpperCase().indexOf("NUMBER") != -1
							|| tDataType.toUpperCase().indexOf("LONG") != -1) {
						paramVec.add((retVal == null || retVal.trim().length() == 0) ? null : new BigDecimal(retVal.trim()));
					}

				}
			}

			System.out.println("####################After replace parameter Final 	Query:::" + sql + "\n");
			PreparedStatement pstmt = conn.prepareStatement(sql);
			// Parameters are bound by their position in paramVec, so entry 0 goes to the first
			// '?'.
			for (int i = 0; i < paramVec.size(); i++) {
				Object param = paramVec.get(i);
				if (param instanceof String) {
					pstmt.setString(i + 1, (String) param);
				} else if (param instanceof BigDecimal) {
					pstmt.setBigDecimal(i + 1, (BigDecimal) param);
				} else {
					pstmt.setNull(i + 1, Types.NUMERIC);
				}
			}
			rs1 = pstmt.executeQuery();
			ResultSetMetaData rsmt = rs1.getMetaData();
			noOfResult = rsmt.getColumnCount();
			int type = 0;
			System.out.println("No Of result " + noOfResult);
			System.out.println("No Of result from db " + resultColVec.size());

			// The query must return exactly as many columns as expected values; for example
			// "SELECT status, qty" with expected "A,10" passes this check, while expected "A"
			// alone gives CONFIGUREERR and skips the comparison.
			if (noOfResult != resultColVec.size()) {
				errString = "CONFIGUREERR";
			} else {
				while (rs1.next()) {

					// Codes 12, 2, 3 and 93 are java.sql.Types VARCHAR, NUMERIC, DECIMAL and
					// TIMESTAMP. Each column of each row adds one entry.
					for (int i = 1; i <= noOfResult; i++) {

						type = rsmt.getColumnType(i);

						if (type == Types.VARCHAR) {
							valueFrDatabase = rs1.getString(i);

						} else if (type == Types.NUMERIC) {
							// A NUMERIC column is read with getInt, so expected values for it are
							// written as whole numbers.
							Integer intvalue = new Integer(rs1.getInt(i));
							valueFrDatabase = intvalue.toString();
						} else if (type == Types.DECIMAL) {
							// A DECIMAL column goes through Double.toString, so 10 becomes "10.0"
							// and the expected text must be written that way to match.
							Double dblvalue = new Double(rs1.getDouble(i));
							valueFrDatabase = dblvalue.toString();
						} else if (type == Types.TIMESTAMP) {
							Timestamp tstvalue = rs1.getTimestamp(i);
							valueFrDatabase = tstvalue.toString();
						}
						System.out.println("Query RESULT ====>>>" + valueFrDatabase);
						queryResultVec.add(valueFrDatabase);
					}
				}
			}

			String valueFrConfig = "";
			String valueFrResSet = "";

			// Expected value i is compared, trimmed and case-insensitively, with entry i (the
			// columns of the first row, in order); no row fails the rule in the catch below.
			for (int i = 0; i < resultColVec.size(); i++) {
				valueFrConfig = (String) resultColVec.get(i);
				valueFrResSet = (String) queryResultVec.get(i);
				System.out.println("valueFrDatabase=" + valueFrResSet);
				System.out.println("QRY Result" + valueFrConfig);
				if (!valueFrConfig.trim().equalsIgnoreCase(valueFrResSet.trim())) {
					errString = errorCd;
					break;
				}

			} // End for

		} catch (SQLException e) {
			System.out.println("SQLException (2)" + sql + e.getMessage() + ":");
			e.printStackTrace();
			// A failing configured query fails the rule with its error code.
			errString = errorCd;
		} catch (Exception e) {
			System.out.println("Exception (2) ::" + e.getMessage() + ":");
			e.printStackTrace();
			// A CONFIGUREERR set above stays; any other failure fails the rule.
			if (errString.trim().length() == 0)
				errString = errorCd;
		}

		return errString;
	}

	/**
	 * Finds a column's declared data type in the metadata XML for the module and detail, returning
	 * "" when it cannot.
	 */
	public String getType(String modName, String detailNo, String tableColumnName) {
		Document doc = null;
		Node node = null;
		NodeList tableColList = null;
		int tableColLength = 0;
		int colChildLength = 0;
		NodeList colChildList = null;
		String tableColumn = "", columnType = "";
		String objName = "";
		String fileName = "";
		String dataType = "";
		try {
			// Drops the first two characters of the module name and appends "2" and the detail
			// number; for example modName "w_item" with detailNo "1" gives "item21", read from
			// item21.xml.
			objName = modName.substring(2, modName.length()) + "2" + detailNo;

			System.out.println("ObjName :: " + objName);
			fileName = CommonConstants.JBOSSHOME + File.separator + "bin" + File.separator + "metadata" + File.separator + objName.trim() + ".xml";
			System.out.println("filename :: " + fileName);
			File f1 = new File(fileName);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External general and parameter entities are turned off, so the parser does not fetch
			// them while reading the metadata file.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			doc = dbf.newDocumentBuilder().parse(f1);
			tableColList = doc.getElementsByTagName("table_column");

			tableColLength = tableColList.getLength();
			System.out.println("tableColLength :: " + tableColLength);

			// Each table_column element supplies its name and type children; the first whose name
			// matches, ignoring case, gives the type, and a missing file, a parse failure or no
			// match returns "".
			for (int i = 0; i < tableColLength; i++) {

				colChildList = tableColList.item(i).getChildNodes();

				colChildLength = colChildList.getLength();

				for (int j = 0; j < colChildLength; j++) {
					node = colChildList.item(j);
					String nodeName = node.getNodeName();
					if (nodeName.equals("type")) {
						columnType = node.getFirstChild().getNodeValue();

					}
					if (nodeName.equals("name")) {
						tableColumn = node.getFirstChild().getNodeValue();
					}
				}
				if (tableColumnName.equalsIgnoreCase(tableColumn)) {
					dataType = columnType;
					System.out.println(tableColumn + "\t" + dataType);
					break;
				}

			}
		}

		catch (FileNotFoundException e) {
			System.out.println("Exception ::constructor :==>");
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataType;

	}

	/**
	 * Returns the text of the named field, searching from section Detail<detailNo> through Detail4
	 * of the form DOM, or "" when not found; besides the return value it sets fieldPresent.
	 */
	public String getValueFromDom(Document document, String fldName, String detailNo) {
		String fldValue = "";
		NodeList detailNodes = null;
		int detailNum = 0;
		Node node = null;
		String nodeName = "";
		try {

			// A blank detailNo leaves detailNum at 0, which matches no case, so "" is returned. A
			// non-numeric detailNo is caught below with the same result.
			if (detailNo != null && detailNo.trim().length() > 0)
				detailNum = Integer.parseInt(detailNo);

			// Each case falls through and also searches the following detail sections
			switch (detailNum) {
			case 1:
				// Detail1 matches names case-sensitively, while the later sections ignore case. A
				// missing DetailN section makes item(0) null, and the exception ends the search,
				// returning what was found so far.
				detailNodes = document.getElementsByTagName("Detail1").item(0).getChildNodes();
				for (int i = 0, count = detailNodes.getLength(); i < count; i++) {
					node = detailNodes.item(i);
					nodeName = node.getNodeName();
					if (nodeName.equals(fldName)) {
						fieldPresent = true;
						// An element with no child text still marks the field present, and the
						// search goes on, leaving "" unless a later match has text.
						if (!(node.getFirstChild() == null)) {
							fldValue = node.getFirstChild().getNodeValue();
							// This break leaves only the loop, not the switch, so a later section
							// holding the same name replaces fldValue; with detailNo 1 and the
							// field in both Detail1 and Detail2, the Detail2 value is returned.
							break;
						}
					}
				}
			case 2:

				detailNodes = document.getElementsByTagName("Detail2").item(0).getChildNodes();
				for (int i = 0, count = detailNodes.getLength(); i < count; i++) {
					node = detailNodes.item(i);
					nodeName = node.getNodeName();
					if (nodeName.equalsIgnoreCase(fldName)) {
						fieldPresent = true;
						if (!(node.getFirstChild() == null)) {
							fldValue = node.getFirstChild().getNodeValue();
							break;
						}
					}
				}

			case 3:

				detailNodes = document.getElementsByTagName("Detail3").item(0).getChildNodes();
				for (int i = 0, count = detailNodes.getLength(); i < count; i++) {
					node = detailNodes.item(i);
					nodeName = node.getNodeName();
					if (nodeName.equalsIgnoreCase(fldName)) {
						fieldPresent = true;
						if (!(node.getFirstChild() == null)) {
							fldValue = node.getFirstChild().getNodeValue();
							break;
						}
					}
				}

			case 4:

				detailNodes = document.getElementsByTagName("Detail4").item(0).getChildNodes();
				for (int i = 0, count = detailNodes.getLength(); i < count; i++) {
					node = detailNodes.item(i);
					nodeName = node.getNodeName();
					if (nodeName.equalsIgnoreCase(fldName)) {
						fieldPresent = true;
						if (!(node.getFirstChild() == null)) {
							fldValue = node.getFirstChild().getNodeValue();
							break;
						}
					}
				}
				// Ends the switch after Detail4, the last section searched.
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
		return fldValue;
	}
}
