/*
 * Backs a two-form stability screen: itemChanged answers a field change on form 1 with an XML Root
 * holding a header and a Detail of refreshed values (default site and dates, descriptions, expiry
 * date, experiment item and lot), and wfValData checks the fields of form 1 or form 2 against
 * master tables and returns the message for the first failure. Both read the field values from the
 * Detail1 or Detail2 element of dom, choosing the form from the number in objContext. Both open a
 * connection into the shared conn field and close it before returning. Login user, site and
 * employee are stored in instance fields only by itemChanged, and wfValData passes that stored
 * userId to getErrorString. Expiry dates come from getExpirydate, which reads the item's
 * shelf-life settings and adds the shelf life in days through calcExpirydate.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ValidatorEJB;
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
 * Stateless bean whose instance fields carry login values, date formats and the open connection
 * between the steps of one call; the container may reuse one instance for later calls, so a value
 * set in one call is still present in the next.
 */
@Stateless 
public class ExprStability  extends ValidatorEJB implements ExprStabilityRemote,ExprStabilityLocal
{

	
	/**
	 * Filled by itemChanged from xtraParams and the inherited format getters; wfValData never sets
	 * userId, so it sends the value left by the last itemChanged on this instance, or the initial
	 * empty string.
	 */
	String empCode="",loginSite="",userId ="",applDateFormat ="", dbDateFormat="";
	/**
	 * Opened at the start of each itemChanged and wfValData call; both close it in their finally
	 * blocks.
	 */
	Connection				conn				= null;
	/**
	 * Supplies the application and DB date formats to wfValData and calcExpirydate and reads
	 * column values for the exp_date check.
	 */
	GenericUtility			genericUtility 	= GenericUtility.getInstance();

	/**
	 * String entry point: parses the three XML strings and delegates; xmlString2 is wrapped in a
	 * Root element only when it is not blank, otherwise the Document overload receives null for it.
	 * Any exception is printed and an empty string is returned.
	 */
	public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag,
			String xtraParams) throws RemoteException,ITMException 
	{
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String ret = "";
		try 
		{
			dom=parseString(xmlString);
			dom1=parseString(xmlString1);
			// xmlString2 must not be null: trim on null throws, and the catch below then returns
			// the empty ret instead of a response.
			if (xmlString2.trim().length() > 0) 
			{
				dom2=parseString("<Root>"+ xmlString2+ "</Root>");
			}
			// The Document overload does all lookups and owns the connection; this overload only
			// turns parse or processing failures into an empty result.
			ret = itemChanged(dom, dom1, dom2, objContext, currentColumn, editFlag,xtraParams);
		} catch (Exception e) 
		{
		System.out.println("Exception : [][itemChanged(String,String)] :==>\n"							+e.getMessage());
		}
		return ret;
	}

	public String itemChanged(Document dom, Document dom1, Document dom2,String objContext, String currentColumn, String editFlag,
			String xtraParams) throws RemoteException, ITMException 
	{
		
		// Response layout: an XML declaration with the configured encoding, a header echoing
		// editFlag, one Detail element for the form, then the closing Root.
		StringBuffer	retString		= new StringBuffer();
		NodeList							nodeList1		= null;
		
		Node							node		= null;
		String 	currColName			= "";
		String 	chgColsVal			= "";
		
		// These start empty, so a lookup that finds no row sends an empty value rather than null.
		String siteDescr = "", itemCode = "", lotNo = "", itemDescr = "", descr="";
		String smfgDate = "";
		int currentFormNo								= 0;
		try 
		{
			// Today's date is rendered once in the application format and reused as default
			// tran_date, eff_date and mfg_date. now.toString() is the JDBC timestamp text, so
			// parsing it with dbDateFormat only succeeds if the DB date format matches that layout; on
			// failure smfgDate stays empty and processing continues.
			conn = getConnection();
			applDateFormat = getApplDateFormat();
			dbDateFormat = getDBDateFormat();	
			Timestamp now = new Timestamp(System.currentTimeMillis());
			Date dt = new SimpleDateFormat(dbDateFormat).parse(now.toString());
			smfgDate = new SimpleDateFormat(applDateFormat).format(dt);
		} catch (Exception e) {
		System.out.println("Exception :[ExprStabilityEJB]While Getting Date Format"+e.getMessage());
			e.printStackTrace();
		}
		
		// If the block above failed before applDateFormat was set, applDateFormat keeps its
		// value from an earlier call on this instance.
		SimpleDateFormat sdf = new SimpleDateFormat(applDateFormat);
		
		// Keys read from xtraParams; they are stored in fields so wfValData on the same instance
		// can pass userId to getErrorString.
		userId=getValueFromXTRA_PARAMS(xtraParams, "loginCode");
		loginSite = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
		empCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
		
		
		System.out.println("LoginSiteCode (I)::::::::::::::: "+loginSite);
		System.out.println("UserId (I):::::::::::::::::::::::: "+userId);
		System.out.println("EmpCode (I)::::::::::::::::::::: "+empCode);
		
		try 
		{
			// A blank objContext leaves the form number at 0, which matches no case, so the reply
			// is only the header and Root; a non-numeric value throws and is raised as
			// ITMException below.
			if (objContext != null && objContext.trim().length() > 0) 
			{
				currentFormNo = Integer.parseInt(objContext);
			}
			System.out.println("[ExprStabilityEJB] [itemChanged] :currentFormNo ....."
					+ currentFormNo);
			retString
					.append(
							"<?xml version=\"1.0\" encoding='"
									+ CommonConstants.ENCODING
									+ "'?>\r\n<Root>\r\n<header>\r\n<editFlag>")
					.append(editFlag).append("</editFlag>\r\n</header>\r\n");
			
			
			switch (currentFormNo) 
			{
				case 1:
					System.out.println("XXXXXXXXXXXX\tI N S I D E  C A S E -> 1\t\tXXXXXXXXXXXX ");
					
					// Detail1 must be present; item(0) returns null otherwise and getChildNodes
					// throws, which is raised as ITMException.
					nodeList1 = dom.getElementsByTagName("Detail1").item(0)
							.getChildNodes();
					// Scans the children until the one named currentColumn and keeps its trimmed
					// text. Example with children site_code, item_code and currentColumn
					// item_code: j=0 no match, j=1 match and value kept, j becomes 2 and reaches
					// len1 so the loop ends. With no match chgColsVal stays the empty string.
					int j=0;
					int len1 = nodeList1.getLength();
					do
					{
						node = nodeList1.item(j);
						currColName = node.getNodeName();
						if (currColName.equals(currentColumn)) 
						{
							if (node.getFirstChild() != null) {
								chgColsVal = node.getFirstChild()
										.getNodeValue();
								chgColsVal = chgColsVal.trim();
							}
						}
						j++;
						if (j >= len1) {
							break;
						}
						if (currColName.equals(currentColumn)) {
							break;
						}
					} while (true);
					
					retString.append("<Detail>\r\n");
					
					// itm_default fills the defaults for a new record: the login site, its
					// description, and today's date from smfgDate in tran_date, eff_date and
					// mfg_date.
					if (currentColumn.trim().equals("itm_default")) 
					{
						 siteDescr = "";
						// getDescription returns an empty string when no row matches or the query
						// fails, so the CDATA section may be empty.
						siteDescr = getDescription("SITE", "SITE_CODE", loginSite, conn);
						retString.append("<").append("site_code").append(">")
						.append(loginSite).append("</").append("site_code").append(">\r\n");
						retString.append("<").append("site_descr").append(">")
						.append("<![CDATA[").append(siteDescr).append("]]>").append("</").append("site_descr").append(">");
						retString.append("<").append("tran_date").append(">")
						.append(smfgDate).append("</").append("tran_date").append(">\r\n");
						
						retString.append("<").append("eff_date").append(">")
						.append(smfgDate).append("</").append("eff_date").append(">\r\n");
						
						retString.append("<").append("mfg_date").append(">")
						.append(smfgDate).append("</").append("mfg_date").append(">\r\n");
						
					}
					else if (currentColumn.trim().equals("site_code")) 
					{
						 siteDescr = "";
						 // chgColsVal starts as an empty string and is only replaced by node text,
						 // so this branch also runs when the column was absent and then looks up
						 // an empty key.
						 if (chgColsVal != null) 
						 {
							 siteDescr = getDescription("SITE", "SITE_CODE", chgColsVal, conn);
							 retString.append("<").append("site_descr").append(">")
								.append("<![CDATA[").append(siteDescr).append("]]>").append("</").append("site_descr").append(">");
						 }
					}
					else if (currentColumn.trim().equals("mfg_date")) 
					{
						itemCode = "";
						 if (chgColsVal != null) 
						 {
							 // The expiry date is recomputed from the mfg_date and item_code
							 // currently in the form; an item without shelf-life tracking or
							 // without an ITEM row yields an empty exp_date.
							 String mfgDateStr = getColumnValue("mfg_date", dom);
							 	System.out.println("smfgDate :::::::::::::::: "+mfgDateStr);
							 	// A null item_code becomes an empty string so the ITEM query still
							 	// binds a value and simply finds no row.
							 	String item = (getColumnValue("item_code", dom)) == null ? ""
										: getColumnValue("item_code", dom);
							 	
							 	// smfgDate is reused here to hold the computed expiry text.
							 	smfgDate = getExpirydate(item,mfgDateStr,conn);
								
							retString.append("<").append("exp_date").append(">")
								.append(smfgDate).append("</").append("exp_date").append(">\r\n");
							
						 }
					}
					else if (currentColumn.trim().equals("test_pattern_1")) 
					{
						if (chgColsVal != null) 
						 {
						// Description of the chosen test pattern from the pattern header table,
						// sent back as test_pattern_descr.
						descr = getDescription("QC_STAB_TEST_PATTERN_HDR", "TEST_PATTERN_ID", chgColsVal, conn);
						
						 retString.append("<").append("test_pattern_descr").append(">")
						 .append("<![CDATA[").append(descr).append("]]>").append("</").append("test_pattern_descr").append(">");
						}
					}
					else if (currentColumn.trim().equals("test_pattern_2")) 
					{
						if (chgColsVal != null) 
						 {
							// Same lookup as test_pattern_1, but the description goes into the
							// patterdescr2 element.
							descr = getDescription("QC_STAB_TEST_PATTERN_HDR", "TEST_PATTERN_ID", chgColsVal, conn);
							 retString.append("<").append("patterdescr2").append(">")
							 .append("<![CDATA[").append(descr).append("]]>").append("</").append("patterdescr2").append(">");
						}
					}
					else if (currentColumn.trim().equals("expr_no")) 
					{
						itemCode = "";
						 if (chgColsVal != null) 
						 {
							 // Selecting an experiment copies its item and lot into the form and
							 // recomputes the expiry date for that item.
							 String sql = "SELECT ITEM_CODE,LOT_NO FROM EXPR_HDR WHERE EXPR_NO = ?";
							 System.out.println(sql);
							 PreparedStatement pst = conn.prepareStatement(sql);
							 pst.setString(1, chgColsVal);
							 ResultSet rs = pst.executeQuery();
							 if(rs.next())
							 {
								 itemCode = rs.getString(1);
								 // A null LOT_NO is replaced by a fixed run of spaces rather than
								 // an empty string.
								 lotNo = rs.getString(2)==null ? "               ":rs.getString(2);
								 sql ="SELECT DESCR FROM ITEM WHERE ITEM_CODE = ?";
								 PreparedStatement pst1 = conn.prepareStatement(sql);
								 pst1.setString(1, itemCode);
								 ResultSet rs1 = pst1.executeQuery();
								 // With no ITEM row itemDescr keeps the empty string it started
								 // with.
								 if(rs1.next())
								 itemDescr = rs1.getString(1);
								pst1.close();
								pst1=null;
								 		// Uses the form's mfg_date when getColumnValue returns
								 		// one, otherwise today's date text still held in smfgDate.
								 		smfgDate = getExpirydate(itemCode,getColumnValue("mfg_date", dom)==null?smfgDate:getColumnValue("mfg_date", dom),conn);
								 	
								 	retString.append("<").append("exp_date").append(">")
										.append(smfgDate).append("</").append("exp_date").append(">\r\n");
									
									
							 
								  // The lot value is sent twice, as lot_no and as batch_no.
								  retString.append("<").append("item_code").append(">")
							 							 .append(itemCode).append("</").append("item_code").append(">\r\n");
								  retString.append("<").append("lot_no").append(">")
								 							 .append(lotNo).append("</").append("lot_no").append(">\r\n");
								  retString.append("<").append("batch_no").append(">")
								 							 .append(lotNo).append("</").append("batch_no").append(">\r\n");
								 
								 retString.append("<").append("item_descr").append(">")
								 .append("<![CDATA[").append(itemDescr).append("]]>").append("</").append("item_descr").append(">");
							 }
							 else
							 {
								 // An unknown experiment number clears item, lot, batch and
								 // description in the form.
								 retString.append("<").append("item_code").append(">")
								 							 .append("").append("</").append("item_code").append(">\r\n");
									  retString.append("<").append("lot_no").append(">")
									 							 .append("").append("</").append("lot_no").append(">\r\n");
									  retString.append("<").append("batch_no").append(">")
									 							 .append("").append("</").append("batch_no").append(">\r\n");
									 
									 retString.append("<").append("item_descr").append(">")
									 .append("").append("</").append("item_descr").append(">\r\n");
							 }
							 
							 // pst is closed only on this path; an exception before it skips the
							 // close.
							 pst.close();
							 pst=null;
							}
						 
					}
					retString.append("</Detail>\r\n");
					
					break;
	
				// Form 2 scans Detail2 the same way but keeps the value untrimmed; every branch
				// below is empty, so the reply always carries an empty Detail.
				case 2:
					
					System.out.println("XXXXXXXXXXXX\tI N S I D E  C A S E -> 2\t\tXXXXXXXXXXXX");
					
					
					nodeList1 = dom.getElementsByTagName("Detail2").item(0)
							.getChildNodes();
					 j=0;
					 len1 = nodeList1.getLength();
					do
					{
						node = nodeList1.item(j);
						currColName = node.getNodeName();
						if (currColName.equals(currentColumn)) 
						{
							if (node.getFirstChild() != null) {
								chgColsVal = node.getFirstChild()
										.getNodeValue();
								
							}
						}
						j++;
						if (j >= len1) {
							break;
						}
						if (currColName.equals(currentColumn)) {
							break;
						}
					} while (true);
					retString.append("<Detail>\r\n");
					
					if (currentColumn.trim().equals("itm_default")) {
						
					}
					else if (currentColumn.trim().equals("")) 
					{
						
					}
					else if (chgColsVal != null) 
					{
						
					}
					retString.append("</Detail>\r\n");
					
					
					break;

			}
			// Closes Root on every path that reaches here, including a form number that matched no
			// case.
			retString.append("</Root>\r\n");
		} catch (Exception e) 
		{
			// Any failure in building the reply is printed and rethrown as ITMException; the
			// finally block still closes conn.
			e.printStackTrace();
			System.out.println("Exception :[ExprStabilityEJB][itemChanged] :==>\n"	+ e.getMessage());
			throw new ITMException(e);
		} finally {
			try {
				
				{
					// Runs on success and failure alike, so the connection opened at the start of
					// the method is closed before returning.
					conn.close();
					conn = null;
				}
				System.out.println("finally Connection Closed.......");
			} catch (SQLException e) {
				System.out.println("Exception :[][itemChanged::finally] :==>\n"
						+ e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		return retString.toString();
	}
	
	/**
	 * The no-argument overload reports no error by returning an empty string.
	 */
	public String wfValData() throws RemoteException, ITMException 
	{	
		
		return "";
	}

	

	/**
	 * String entry point for validation; any exception is printed and raised as ITMException.
	 */
	public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException 
	{
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String ret = null;
		try
		{
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);

			// Same Root wrapping of xmlString2 as in itemChanged; a null xmlString2 throws here
			// and is raised as ITMException.
			if (xmlString2.trim().length() > 0) 
			{
				dom2 = parseString("<Root>" + xmlString2 + "</Root>");
			}

			ret = wfValData(dom, dom1, dom2, objContext, editFlag, xtraParams);
		} catch (Exception e) 
		{
			System.out.println("Exception : ExprStabilityEJB :  : ==>\n"	+ e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		return ret;
	}

	/**
	 * Validates the form and returns the message for the first failing field, or an empty string
	 * when all pass. Each break leaves the field loop at the first error. Exceptions are printed
	 * and raised as ITMException.
	 */
	public String wfValData(Document dom, Document dom1, Document dom2,String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException 
	{
		int children = 0;
		NodeList nodeList1 = null; 
		int currentFormNo =0;	
		
		String currColName = "", errString = "";
		String SQL = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		SimpleDateFormat sdf = null;
		Date mfgDate = null, expDate = null;
		try 
		{
			conn = getConnection();
			// Uses genericUtility's application date format, not the applDateFormat field that
			// itemChanged fills.
			sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
			
			if (objContext != null && objContext.trim().length() > 0) 
			{
				currentFormNo = Integer.parseInt(objContext);
			}
			switch (currentFormNo) 
			{
				case 1:
					
					// Children are visited in document order, so the checks run in the order the
					// fields appear and the first failing field decides the message.
					nodeList1 = dom.getElementsByTagName("Detail1").item(0).getChildNodes();
					children = nodeList1.getLength();

					for (int j = 0; j < children; j++) 
					{
						Node currNode = nodeList1.item(j);
						
						currColName = currNode.getNodeName();
						
						// site_code is mandatory: an empty element gives VMSITE, and a value with
						// no SITE row gives the same code.
						if (currColName.equals("site_code")) 
						{
							
							// The value checked comes from getColumnValue on the whole dom, while
							// emptiness is judged by this node's first child.
							String site_code = getColumnValue("site_code", dom);
							if (currNode.getFirstChild() == null) 
							{
								errString = getErrorString("site_code", "VMSITE", userId);
								break;
							} else 
							{
									SQL = "SELECT COUNT(*) AS COUNT FROM SITE WHERE SITE_CODE = ?";
									System.out.println(SQL);
									stmt = conn.prepareStatement(SQL);
									stmt.setString(1, site_code);
									rs = stmt.executeQuery();
									if (rs.next()) 
								{
										if (rs.getInt("COUNT") == 0) 
										{
											errString = getErrorString("site_code","VMSITE", userId);
											break;
									}
								}
									stmt.close();
									stmt=null;
								
							}
						} else if (currColName.equals("item_code"))
						{
							// item_code is mandatory: empty gives VMITEMCD1, a code with no ITEM
							// row gives INITEM01.
							String item_code = getColumnValue("item_code", dom);
							if (currNode.getFirstChild() == null) 
							{
								errString = getErrorString("item_code", "VMITEMCD1", userId);
								break;
							} else {
									SQL = "SELECT COUNT(*) AS COUNT FROM ITEM WHERE ITEM_CODE = ?";
									System.out.println(SQL);
									stmt = conn.prepareStatement(SQL);
									stmt.setString(1, item_code);
									rs = stmt.executeQuery();
									if (rs.next()) 
									{
										if (rs.getInt("COUNT") == 0) 
									{
										errString = getErrorString("item_code","INITEM01", userId);
										break;
									}
									
									stmt.close();
									stmt=null;
								}
								
								
							}
						}
						else if (currColName.equals("test_pattern_1")) 
						{
							// test_pattern_1 is mandatory: empty gives VMTEST01, an id with no
							// pattern header gives VMTEST02.
							if (currNode.getFirstChild() == null) 
							{
								errString = getErrorString("test_pattern_1", "VMTEST01", userId);
								break;
							} else 
							{
								if(getTestPtrnCnt(getColumnValue("test_pattern_1", dom),conn) == 0) 
								{
									errString = getErrorString("test_pattern_1", "VMTEST02", userId);
									break;
								}
							}
						} else if (currColName.equals("test_pattern_2")) 
						{
							// Patterns 2 to 9 are optional; each is checked against the pattern
							// header table only when filled and fails with VMTEST02.
							if (currNode.getFirstChild() != null) 
							{
								if(getTestPtrnCnt(getColumnValue("test_pattern_2", dom),conn) == 0) 
								{
									errString = getErrorString("test_pattern_2", "VMTEST02", userId);
									break;
								}
							}
						}
						else if (currColName.equals("test_pattern_3")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								if(getTestPtrnCnt(getColumnValue("test_pattern_3", dom),conn) == 0) 
								{
									errString = getErrorString("test_pattern_3", "VMTEST02", userId);
									break;
								}
							}
						}
						else if (currColName.equals("test_pattern_4")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								if(getTestPtrnCnt(getColumnValue("test_pattern_4", dom),conn) == 0) {
									errString = getErrorString("test_pattern_4", "VMTEST02", userId);
									break;
								}
							}
						}
						else if (currColName.equals("test_pattern_5")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								if(getTestPtrnCnt(getColumnValue("test_pattern_5", dom),conn) == 0) {
									errString = getErrorString("test_pattern_5", "VMTEST02", userId);
									break;
								}
							}
						}
						else if (currColName.equals("test_pattern_6")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								if(getTestPtrnCnt(getColumnValue("test_pattern_6", dom),conn) == 0) 
								{
									errString = getErrorString("test_pattern_6", "VMTEST02", userId);
									break;
								}
							}
						}
						else if (currColName.equals("test_pattern_7")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								if(getTestPtrnCnt(getColumnValue("test_pattern_7", dom),conn) == 0) 
								{
									errString = getErrorString("test_pattern_7", "VMTEST02", userId);
									break;
								}
							}
						}
						else if (currColName.equals("test_pattern_8")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								if(getTestPtrnCnt(getColumnValue("test_pattern_8", dom),conn) == 0) 
								{
									errString = getErrorString("test_pattern_8", "VMTEST02", userId);
									break;
								}
							}
						}
						else if (currColName.equals("test_pattern_9")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								if(getTestPtrnCnt(getColumnValue("test_pattern_9", dom),conn) == 0) 
								{
									errString = getErrorString("test_pattern_9", "VMTEST02", userId);
									break;
								}
							}
						}
						else if (currColName.equals("expr_no")) 
						{
							// expr_no is optional; a filled number with no EXPR_HDR row fails with
							// VTEXPR03.
							if (currNode.getFirstChild() != null) 
							{
								String exprNo = getColumnValue("expr_no", dom); 
							
								SQL = "SELECT COUNT(*) AS COUNT FROM EXPR_HDR WHERE EXPR_NO =  ? ";
									System.out.println(SQL);
									stmt = conn.prepareStatement(SQL);
									stmt.setString(1, exprNo);
									rs = stmt.executeQuery();
									if (rs.next()) 
									{
										if (rs.getInt("COUNT") == 0) 
									{
										errString = getErrorString("expr_no","VTEXPR03", userId);
										break;
									}
									stmt.close();
									stmt=null;
								}
							}
						}
						else if (currColName.equals("eff_date")) 
						{
							// eff_date is mandatory and only its presence is checked; VTDATE11
							// when empty.
							if (currNode.getFirstChild() == null) 
							{
								errString = getErrorString("eff_date", "VTDATE11", userId);
								break;
							}
						}
						else if (currColName.equals("exp_date")) 
						{
							// mfg_date is parsed only when exp_date is filled; a blank mfg_date then
							// throws and is raised as ITMException. An expiry equal to the
							// manufacturing date passes; only a later manufacturing date fails.
							if (currNode.getFirstChild() != null) 
							{
								mfgDate = new Date(sdf.parse(genericUtility.getColumnValue("mfg_date", dom)).getTime());
								expDate = new Date(sdf.parse(genericUtility.getColumnValue("exp_date", dom)).getTime());
								System.out.println("mfg_date : "+ mfgDate +" exp_date : "+expDate);
								// Example: a manufacturing date one day later than the expiry date
								// makes after() true and gives VTEXPRDT.
								if (mfgDate.after(expDate)) 
								{
									errString = getErrorString("exp_date", "VTEXPRDT", userId);
									break;
								}
							}
						}
					}

					break;
	
				case 2:
					
					// Form 2 checks qc_tableno_1 to qc_tableno_9; each is optional and, when
					// filled, must match a QC_TABLES row, else VMQCTAB01.
					nodeList1 = dom.getElementsByTagName("Detail2").item(0).getChildNodes();
					children = nodeList1.getLength();

					for (int j = 0; j < children; j++) 
					{
						Node currNode = nodeList1.item(j);
						
						currColName = currNode.getNodeName();
						
						
						
						if (currColName.equals("qc_tableno_1")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								// Unlike form 1, the value is taken from this node's own text and
								// trimmed before the lookup.
								String qcTableNo = currNode.getFirstChild().getNodeValue().trim();
								if(getQCTableCnt(qcTableNo,conn) == 0) 
								{
									errString = getErrorString("qc_tableno_1", "VMQCTAB01", userId);
									break;
								}
							}
						} else if (currColName.equals("qc_tableno_2")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								String qcTableNo = currNode.getFirstChild().getNodeValue().trim();
								if(getQCTableCnt(qcTableNo,conn) == 0) 
								{
									errString = getErrorString("qc_tableno_2", "VMQCTAB01", userId);
									break;
								}
							}
						}
						else if (currColName.equals("qc_tableno_3")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								String qcTableNo = currNode.getFirstChild().getNodeValue().trim();
								if(getQCTableCnt(qcTableNo,conn) == 0) 
								{
									errString = getErrorString("qc_tableno_3", "VMQCTAB01", userId);
									break;
								}
							}
						}
						else if (currColName.equals("qc_tableno_4")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								String qcTableNo = currNode.getFirstChild().getNodeValue().trim();
								if(getQCTableCnt(qcTableNo,conn) == 0) 
								{
									errString = getErrorString("qc_tableno_4", "VMQCTAB01", userId);
									break;
								}
							}
						}
						else if (currColName.equals("qc_tableno_5")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								String qcTableNo = currNode.getFirstChild().getNodeValue().trim();
								if(getQCTableCnt(qcTableNo,conn) == 0) 
								{
									errString = getErrorString("qc_tableno_5", "VMQCTAB01", userId);
									break;
								}
							}
						}
						else if (currColName.equals("qc_tableno_6")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								String qcTableNo = currNode.getFirstChild().getNodeValue().trim();
								if(getQCTableCnt(qcTableNo,conn) == 0) 
								{
									errString = getErrorString("qc_tableno_6", "VMQCTAB01", userId);
									break;
								}
							}
						}
						else if (currColName.equals("qc_tableno_7")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								String qcTableNo = currNode.getFirstChild().getNodeValue().trim();
								if(getQCTableCnt(qcTableNo,conn) == 0) 
								{
									errString = getErrorString("qc_tableno_7", "VMQCTAB01", userId);
									break;
								}
							}
						}
						else if (currColName.equals("qc_tableno_8")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								String qcTableNo = currNode.getFirstChild().getNodeValue().trim();
								if(getQCTableCnt(qcTableNo,conn) == 0) 
								{
									errString = getErrorString("qc_tableno_8", "VMQCTAB01", userId);
									break;
								}
							}
						}
						else if (currColName.equals("qc_tableno_9")) 
						{
							if (currNode.getFirstChild() != null) 
							{
								String qcTableNo = currNode.getFirstChild().getNodeValue().trim();
								if(getQCTableCnt(qcTableNo,conn) == 0) 
								{
									errString = getErrorString("qc_tableno_9", "VMQCTAB01", userId);
									break;
								}
							}
						}
					}
					break;
			}
		} catch (Exception e) 
		{
			System.out.println("Exception ::" + e);
			e.printStackTrace();
			throw new ITMException(e);
		} finally
		{
			try
			{
				// stmt and conn are null-checked here because a failure can leave either unset or
				// already closed.
				if (stmt != null)
				{
					stmt.close();
					stmt = null;
				}
				if (conn != null)
				{
					conn.close();
					conn = null;
				}
			} catch (SQLException e)
			{
				System.out.println("Exception :[][wfValData::finally] :==>\n" + e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		// errString stays empty when every visited field passes or the form number matches no
		// case.
		System.out.println("ErrString ::" + errString);
		return errString;
	}

	// Number of stability test pattern headers with the given id
	private int getTestPtrnCnt(String testPatternId,Connection connobj) throws ITMException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = "";
		int cnt = 0;

		try 
		{
			// COUNT(*) always yields one row, so cnt is the match count; a zero count is what the
			// callers treat as an unknown id.
			SQL = "SELECT COUNT(*) AS COUNT FROM QC_STAB_TEST_PATTERN_HDR WHERE TEST_PATTERN_ID = ?";
			System.out.println(SQL);
			stmt = connobj.prepareStatement(SQL);
			stmt.setString(1, testPatternId);
			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				// Stays 0 if the query returns no row.
				cnt = rs.getInt("COUNT");
			}
			stmt.close();
			stmt=null;
		} catch (SQLException e) 
		{
			// Both catch branches print and wrap the failure alike; stmt is not closed on these
			// paths.
			System.out.println("Exception ::==>" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}catch (Exception e) 
		{
			System.out.println("Exception ::==>" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		return cnt;
	}
	
	// Number of QC tables with the given table number
	private int getQCTableCnt(String qcTableNo,Connection connobj) throws ITMException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = "";
		int cnt = 0;

		try 
		{
			// Same pattern as getTestPtrnCnt, against QC_TABLES by table number.
			SQL = "SELECT COUNT(*) AS COUNT FROM QC_TABLES WHERE QC_TABLENO = ?";
			System.out.println(SQL);
			stmt = connobj.prepareStatement(SQL);
			stmt.setString(1, qcTableNo);
			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				// Stays 0 if the query returns no row.
				cnt = rs.getInt("COUNT");
			}
			stmt.close();
			stmt=null;
		} catch (SQLException e) 
		{
			System.out.println("Exception ::==>" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}catch (Exception e) 
		{
			System.out.println("Exception ::==>" + e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		return cnt;
	}
	// Manufacturing date plus the shelf life in days
	private java.sql.Date calcExpirydate(String mfgDate, double shelfLife) throws ITMException {
		Date date = null;
		try 
		{

			// mfgDate must be in genericUtility's application format; a blank or mismatched value
			// throws and is raised as ITMException.
			SimpleDateFormat sdf = new SimpleDateFormat(genericUtility.getApplDateFormat());
			date = sdf.parse(mfgDate);
			// The date is formatted and parsed again with the DB format, which drops any part of
			// the date that format does not hold.
			sdf = new SimpleDateFormat(genericUtility.getDBDateFormat());
			// The cast applies to shelfLife alone, so fractional days are dropped: 2.5 becomes 2.
			// The product is long, e.g. 30 days gives 30 × 86,400,000 = 2,592,000,000 ms without
			// int overflow.
			java.sql.Date dt = new java.sql.Date(sdf.parse(sdf.format(date)).getTime()
					+ (long) shelfLife * 24 * 60 * 60 * 1000 );
			return dt;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new ITMException(e);
		}

	}
	
	// Expiry date of the item, empty when the item does not track shelf life
	private String getExpirydate(String itemCode, String mfgDate, Connection connobj) throws ITMException
	{
		
		String trackShelf="", sql="";
		double shelfLife = 0;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String expDate  = "";
		try 
		{
			// The result is formatted with the applDateFormat field set by itemChanged, while
			// calcExpirydate parses its input with genericUtility's application format.
			SimpleDateFormat sdf = new SimpleDateFormat(applDateFormat);
			sql = "SELECT TRACK_SHELF_LIFE,SHELF_LIFE FROM ITEM WHERE ITEM_CODE = ?";
			stmt = connobj.prepareStatement(sql);
			stmt.setString(1, itemCode);
			rs = stmt.executeQuery();
			// No ITEM row leaves expDate empty.
			if (rs.next()) 
			{
				trackShelf = rs.getString(1);
				shelfLife = rs.getDouble(2);
				
				System.out.println("TrackShelf Life xxxxxxxxxxxxxxxxx "+trackShelf);
				System.out.println("Shelf Life xxxxxxxxxxxxxxxxx "+shelfLife);
				
				// A null TRACK_SHELF_LIFE throws here and is raised as ITMException; any value
				// other than Y, in any letter case, leaves expDate empty.
				if (trackShelf.equalsIgnoreCase("Y")) 
				{
					expDate = sdf.format(calcExpirydate(mfgDate,shelfLife));
					System.out.println("Expiry Date ::::::::::::::: "+expDate);
				}
			}
			// stmt is closed only when no exception occurred.
			stmt.close();
			stmt=null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			throw new ITMException(e);
		}
	return expDate;
	}
	
	/**
	 * Returns the DESCR of the first row whose col equals val, or an empty string when none
	 * matches or the query fails; it never throws.
	 */
	private String getDescription(String tbl, String col, String val,Connection connobj) 
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = "";
		String descr = "";

		try 
		{
			// Table and column names are joined into the SQL text and only the value is bound, so
			// callers pass those names as literals.
			SQL = "SELECT DESCR FROM " + tbl + " WHERE " + col + " = ?";
			System.out.println(SQL);
	
			stmt = connobj.prepareStatement(SQL);
			stmt.setString(1, val);
			
			rs = stmt.executeQuery();
			if (rs.next()) 
			{
				descr = rs.getString(1);
			}else
			{
				descr = "";
				
			}
			
			stmt.close();
			stmt=null;
		}
		
		catch (Exception e) 
		{
			// Errors are printed and swallowed; descr then holds whatever was read before the
			// failure, or its initial empty string.
			System.out.println("[Exception]getDecription ():::::::::::::::::: " + e.getMessage());
			e.printStackTrace();
		}
		
		return descr;
		
	}
}
