/*
 * Validates and fills in fields for a project team entry with two forms: form 1 holds the team
 * header (team code, parent team, head employee) and form 2 holds team member rows. The string
 * overloads parse XML into DOM documents and pass them to the DOM overloads. wfValData walks the
 * fields of the current form, checks them against PROJ_TEAM and EMPLOYEE through getCount and
 * direct queries, and returns a message from getErrorString, or an empty string. itemChanged
 * builds a Root XML reply with a default value or the employee name for the changed column.
 * getEmpcode finds an employee code repeated on another member row.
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
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ProjectTeam extends ValidatorEJB implements ProjectTeamRemote, ProjectTeamLocal
{
	/**
	 * The no-argument form does no checking and returns an empty string, the same value the full
	 * validation returns when nothing failed.
	 */
	@Override
	public String wfValData() throws RemoteException, ITMException {
		return "";
	}
	/**
	 * Parses the three XML strings and delegates to the DOM overload. xmlString2 holds the sibling
	 * detail rows and is wrapped in a Root element so several rows parse as one document; when it
	 * is blank, domDetailOrder stays null. Any exception is printed and thrown as ITMException.
	 */
	@Override
	public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException {
		Document dom = null;
		Document headerDom = null;
		Document domDetailOrder = null;
		String errorStr = null;
		try {
			dom = parseString(xmlString);
			headerDom = parseString(xmlString1);
			if (xmlString2.trim().length() > 0)
        	{
				domDetailOrder = parseString("<Root>" + xmlString2 + "</Root>");
			}
			errorStr = wfValData(dom, headerDom, domDetailOrder, objContext, editFlag, xtraParams);
		}
		catch(Exception e){
			System.out.println("Exception : nProjectTeamEJB : wfValData(String xmlString) : ==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		return errorStr;
	}
	/**
	 * Picks the form from objContext, scans the child nodes of the first Detail1 or Detail2
	 * element in dom, and checks each field by name. A blank objContext leaves the form at 0,
	 * which matches no case, so an empty string comes back. Most failing checks set errCode and
	 * errString and then break out of the scan, so the remaining fields are not checked. The
	 * connection opened here is closed in finally.
	 */
	@Override
	public String wfValData(Document dom, Document headerDom, Document domDetailOrder, String objContext, String editFlag, String xtraParams)throws RemoteException, ITMException {
		String errCode = "";
		String errString = "";
		Node childNode = null;
		String  childNodeName = "";
		int teamCount = 0,parentCount = 0,headEmpCount =0,empCount=0;
		String teamcode = null,empCode =null,empCodehead=null;
		String effFrom="";
		String userId="",lineNo="",fieldValue="",ownTeamCode="",sql="";
		String loginSiteCode =  null;		
		
		NodeList childNodes = null;
		String dateFormat="",dbDateFormat="";
		System.out.println("\n\n\n\n\n\n\n\n\n\n\nProjectTeamEJB[wfValData()]");
		int currentFormNo = 0;
		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		GenericUtility genericUtility = null;
		SimpleDateFormat simFormat = null,simpleDateFormat=null;
		SimpleDateFormat applDateFormat = null;
		int	statusSCount = 0;

		try
		{
			// If either lookup fails, the format string stays empty; SimpleDateFormat still
			// accepts an empty pattern, so the method goes on.
			dateFormat = this.getApplDateFormat();
			dbDateFormat = this.getDBDateFormat();
		}catch(Exception e){
			System.out.println("Exception :[nProjectTeamEJB]While Getting Date Format"+e.getMessage());
		}
		simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
	    applDateFormat = new SimpleDateFormat(dateFormat);
		simFormat = new SimpleDateFormat(dbDateFormat);
		try
		{
			conn = getConnection();
			stmt = conn.createStatement();
			System.out.println(xtraParams);
			userId = getValueFromXTRA_PARAMS(xtraParams, "userId");
			System.out.println("userId:::"+userId);
			loginSiteCode = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode"); // Site Code
			genericUtility = GenericUtility.getInstance();
			
			if(objContext != null && objContext.trim().length() > 0)
			{
				// A non-numeric objContext throws NumberFormatException here, which the outer
				// catch throws on as ITMException.
				currentFormNo = Integer.parseInt(objContext);
			}
			switch (currentFormNo)
			{
				case 1 :
				{
					// Only the first Detail1 element is read. If there is none, item(0) returns
					// null, and the NullPointerException is thrown on as ITMException by the outer
					// catch.
					childNodes = dom.getElementsByTagName("Detail1").item(0).getChildNodes();
					 int childCount= childNodes.getLength();
					 for(int ctr = 0; ctr < childCount; ctr++)
						{
							childNode = childNodes.item(ctr);
							childNodeName = childNode.getNodeName();
							System.out.println("childNodeName ::::::::::::::::::::::"+ childNodeName);
							// The team code is read again from the whole document for every child
							// node, whatever that node is.
							teamcode = genericUtility.getColumnValue("team_code", dom);
							if(childNodeName.equals("team_code"))
							{
								if(teamcode == null || teamcode.trim().length() == 0 || teamcode.equals(" "))
								{
									System.out.println("inside team_code Error =====> "); 
									errCode = "VTPROTMNLL";
									errString = getErrorString("team_code", errCode,userId);
									break; 
								}
								else if(childNode.getFirstChild() != null)
								{
									teamCount = 0;
									fieldValue =  childNode.getFirstChild().getNodeValue();
									System.out.println("fieldValue::::::=="+fieldValue);
									System.out.println("Edit Flag is :::::::::::::"+editFlag);
									// Existence is checked only in add mode ("A"). A count of
									// exactly 1 means the code is already in PROJ_TEAM, so
									// VTPROTMAA is reported.
									if(editFlag.equals("A"))
									{
										teamCount = getCount("PROJ_TEAM","TEAM_CODE",fieldValue,conn);
										System.out.println("inside team_code for checking Count allready present  ::::"+teamCount);
										if( teamCount == 1)
										{
											errCode = "VTPROTMAA";
											errString = getErrorString("team_code",errCode,userId);
											break ;
										}
									}								
								
								}
							}
							if (childNodeName.equals("team_code__parent"))
							{
								if (childNode.getFirstChild() == null)
								{
									
									System.out.println("inside team_code__parent");
									System.out.println("fieldValue::::::=="+fieldValue);
								}
								else
								{
									parentCount =0;
									// fieldValue is reused to hold the parent code here. From this
									// point on it no longer holds the team code.
									fieldValue =  childNode.getFirstChild().getNodeValue().trim();
									System.out.println("fieldValue::::::=="+fieldValue);
									ownTeamCode =  genericUtility.getColumnValue("team_code", dom).trim();
									System.out.println("teamCodeparent::::::=="+ownTeamCode);	
									parentCount = getCount("PROJ_TEAM","TEAM_CODE",fieldValue,conn);
									System.out.println("inside team_code__parent for checking Count ::::"+parentCount);
									// The parent must exist in PROJ_TEAM (a count of 0 gives
									// VTPROTMIN) and must differ from the team's own code. For
									// example, team code T1 with parent T1 has a count of 1 but
									// equal codes, so VTPROTMCD is reported.
									if(parentCount == 0)
									{
										errCode = "VTPROTMIN";
										errString = getErrorString("team_code__parent",errCode,userId);
										break ;
									
									}
									else if(ownTeamCode.equals(fieldValue))
									{
										System.out.println("Both team code and team code parent are same ::::::=="+ownTeamCode.equals("fieldValue"));
										// This branch has no break, so the scan goes on and a
										// later failing field replaces this message.
										errCode = "VTPROTMCD";
										errString = getErrorString("team_code__parent",errCode,userId);
									}
								}
							}
							System.out.println("childNodeName.equals:::::::::::::::::::"+childNodeName.equals("emp_code__head"));
							if (childNodeName.equals("emp_code__head"))
							{
								System.out.println("EMP_CODE_HEAD::::::::::::::::::::");

								headEmpCount = 0;
								if (childNode.getFirstChild() != null)
								{
									System.out.println("fieldValue::::::::::::::::::::::"+fieldValue);
									// fieldValue is reused again, this time to hold the head
									// employee code.
									fieldValue =  childNode.getFirstChild().getNodeValue().trim();
									System.out.println("fieldValue::::::::::::::::::::::"+fieldValue);
									headEmpCount = getCount("EMPLOYEE","emp_code",fieldValue,conn);
									System.out.println("inside emp_code__head for checking Count ::::"+headEmpCount);
									// A count of 0 means the head employee is not in EMPLOYEE.
									if(headEmpCount == 0)
									{
										errCode = "VTPROEMPIN";
										errString = getErrorString("emp_code__head",errCode,userId);
										break ;
									
									}
									else if(headEmpCount ==1) {
										   {	sql = "select count(*) from employee where status ='S' and emp_code = ?" ;
										   		System.out.println(":::::::sql:::::"+sql);
												// A new statement and result set are opened on each
												// check; they are released when the connection is
												// closed at the end of this method.
												pstmt = conn.prepareStatement(sql);
												pstmt.setString(1, fieldValue);
												rs = pstmt.executeQuery();
											// COUNT(*) yields one row; the value is the number of
											// EMPLOYEE rows for this code whose status is 'S'.
											if(rs.next())
											{
												statusSCount = rs.getInt(1);
												System.out.println(":::::::status:::::"+statusSCount);
											}
											// A head employee whose status is 'S' is rejected with
											// VMSTATUS.
											if(statusSCount ==1)
											{
												System.out.println(":::::::Status is Not S so enter in to If Condition:::::");
												errCode="VMSTATUS";
												errString = getErrorString("emp_code__head", errCode, userId);
												break;
											}
										}
								
									} 
								}
							
								// When the element is empty, the value is read through
								// getColumnValue instead, and a null or empty result gives
								// VTPROEMPNL.
								if (childNode.getFirstChild() == null)
								{	
									System.out.println("inside emp_code__head");
								    empCodehead = genericUtility.getColumnValue("emp_code__head", dom);
									System.out.println(":::::::::::::empCodeHead:::::::"+empCodehead);
									if(empCodehead == null || empCodehead.equals(""))
									{
										System.out.println("inside eff_from Error =====> "); 
										errCode="VTPROEMPNL";
										errString = getErrorString("emp_code__head", errCode, userId);
										break;					
									}								
								} 
							}
						}
					// This break leaves the switch; the breaks inside the loop only end the field
					// scan.
					break;
				}
				case 2 :
				{
					System.out.println("Case 2 of wfValData()::nProjectTeamEJB");
					childNodes = dom.getElementsByTagName("Detail2").item(0).getChildNodes();
					 int childCount= childNodes.getLength();
					 for(int ctr = 0; ctr < childCount; ctr++)
						{
							childNode = childNodes.item(ctr);
							childNodeName = childNode.getNodeName();		
							// A member code must be present, must exist in EMPLOYEE, must not have
							// status 'S', must differ from the header's head employee, and must
							// not repeat on another row.
							if (childNodeName.equals("emp_code"))
							{
								empCount = 0;
								if(childNode.getFirstChild() == null)
								{
									System.out.println("inside emp_code");
								    empCode = genericUtility.getColumnValue("emp_code", dom);
								    System.out.println(":::::::::::::empCode:::::::"+empCode);
									if(empCode == null || empCode.equals(""))
									{
										System.out.println("inside empcode Error =====> "); 
										errCode="VTPROEMPLL";
										errString = getErrorString("empcode", errCode, userId);
										break;					
									}
								}
								else if(childNode.getFirstChild() != null)
								{
									fieldValue =  childNode.getFirstChild().getNodeValue().trim();
									System.out.println("fieldValue::::::::::::::::::::::="+fieldValue);
									empCount = getCount("EMPLOYEE","emp_code",fieldValue,conn);
									System.out.println("inside emp_code for checking Count ****="+empCount);
									
									if(empCount == 0)
									{
										errCode = "VTPROEMPIN";
										errString = getErrorString("emp_code",errCode,userId);
										break ;
									
									}
									else if(empCount ==1) {
										{	sql = "select count(*) from employee where status='S' and  emp_code = ?" ;
											System.out.println(":::::::sql:::::"+sql);
											pstmt = conn.prepareStatement(sql);
											pstmt.setString(1, fieldValue);
											rs = pstmt.executeQuery();
												if(rs.next())
												{
													statusSCount = rs.getInt(1);
													System.out.println(":::::::status:::::"+statusSCount);
												}
												if(statusSCount ==1)
												{
													System.out.println(":::::::Status is  S so enter in to If Condition:::::");
													errCode="VMSTATUS";
													errString = getErrorString("emp_code", errCode, userId);
													break;
												}
												
										 }	
									} 
										 
								 
									// The head employee comes from the header document, not from
									// dom; a member equal to the head after trimming gives
									// VTPROEMPDP.
									empCode =  genericUtility.getColumnValue("emp_code__head", headerDom); 
									System.out.println("::::::::::emp_code__head:::::::::::::::= "+empCode);
									System.out.println("::::::::::empCode:::::::::::= "+fieldValue);
									System.out.println("(fieldValue.equals(empCodehead))==== "+fieldValue.trim().equals(empCode.trim()));
									
			  						if(fieldValue.trim().equals(empCode.trim()))
									{
										System.out.println("::::::::::empCode:::::::::::"+fieldValue);
										System.out.println("value parsent in header field:::::::::");
										errCode = "VTPROEMPDP";
										errString = getErrorString("emp_code",errCode,userId);
										break ;
									}
									
								}
								
								// The duplicate check also runs when emp_code is empty; fieldValue
								// then keeps whatever value it had before. It reads line_no from the
								// row being checked; domDetailOrder is null when xmlString2 was blank,
								// and the resulting exception reaches the outer catch.
								System.out.println(":::::::::: Check Duplicate Employee :::::::::::");
								lineNo =  genericUtility.getColumnValue("line_no", dom); 
								System.out.println("lineNo:::::::::::::="+lineNo);
								System.out.println("fieldValue::::::::::::::::::::::="+fieldValue);

								System.out.println("Starting getEmpcode method::::::::::::::::::::::");
								// Compares this row's code with the rows of the sibling detail
								// document, leaving out the row whose line_no equals this one.
								boolean duplicateFound=getEmpcode(domDetailOrder , lineNo ,fieldValue);
								System.out.println("\tuniqueFlag:::::::::::::::::"+duplicateFound);
								  
								if(duplicateFound)
								{
										errCode = "VTPROEMPD";
										errString = getErrorString("acct_code",errCode,userId);
										System.out.println(":::::::::: Error Found from Check Duplicate Employee :::::::::::");
										break;
								}

							}
							if(childNodeName.equals("valid_upto"))
							{
								// A valid_upto element with no content gives VTPRODATNL.
								if (childNode.getFirstChild() == null || childNode.getFirstChild().equals(""))
								{
									System.out.println("inside valid_upto");
							 		errCode = "VTPRODATNL"; 
									errString = getErrorString("valid_upto", errCode, userId);
									break;			 
								}
								else if(childNode.getFirstChild() != null){
									// Both dates are parsed with the application date format. An
									// eff_from one day later than valid_upto gives VTPRODTIN,
									// while equal dates pass. A value that does not parse throws
									// ParseException, which the outer catch throws on as
									// ITMException.
									java.util.Date effFromDate = applDateFormat.parse(genericUtility.getColumnValue("eff_from", dom));
									java.util.Date validUptoDate = applDateFormat.parse(genericUtility.getColumnValue("valid_upto", dom));
									if(effFromDate != null && effFromDate.after(validUptoDate))
									{
										errCode = "VTPRODTIN" ;
										errString = getErrorString("valid_upto", errCode, userId);
										break ;
									}
								}
							}
							// eff_from is required; a null or empty value read from the document
							// gives VTPRODATNL.
							if(childNodeName.equals("eff_from"))
							{
								System.out.println("inside Error =====> "); 
								effFrom = genericUtility.getColumnValue("eff_from", dom);
							    System.out.println(":::::::::::::validupto:::::::"+effFrom);
								if(effFrom == null || effFrom.equals(""))
								{
									System.out.println("inside eff_from Error =====> "); 
									errCode="VTPRODATNL";
									errString = getErrorString("eff_from", errCode, userId);
									break;					
								}
							}
						}		
					break;
				 }
			  	}

		  }catch(Exception e){
			System.out.println("Exception : ProjectTeamEJB : wfValData(String xmlString) : ==>\n"+e);
			throw new ITMException(e);
		}finally{
			try{
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				if(stmt != null){
					stmt.close();
					stmt = null;
				}
				if(conn != null){
					conn.close();
					conn = null;
				}
			}catch(Exception e){
				System.out.println("Exception : ProjectTeamEJB : wfValData : finally ==>\n"+e);
			}
		}
		// An empty string means every check that ran passed.
		return errString;
	}
	@Override
	public String itemChanged() throws RemoteException,	ITMException {
		return "";
	}
	/**
	 * The second string is parsed and passed on as the header document, and the third is wrapped
	 * in Root like the detail rows in wfValData. Unlike wfValData, exceptions are printed and not
	 * thrown, so the caller gets an empty string.
	 */
	@Override
	public String itemChanged(String xmlString, String xmlString1,String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException,	ITMException
	{
		Document dom = null;
		Document domDetailOrder = null;
		Document dom2 = null;
		String retString = "";

		try{
			dom = parseString(xmlString);
			domDetailOrder = parseString(xmlString1);
			if (xmlString2.trim().length() > 0)
        	{
            	dom2 = parseString("<Root>" + xmlString2 + "</Root>");
         	}
			retString = itemChanged(dom, domDetailOrder,dom2, objContext, currentColumn, editFlag, xtraParams);
		}
		catch(Exception e)
		{
			System.out.println("Exception : [ProjectTeamEJB][itemChanged(String,int)] :==>\n"+e);
			e.printStackTrace();
		}
		return retString;
	}
	/**
	 * Returns an XML reply for the changed column: a header with editFlag, then a Detail1 or
	 * Detail2 block holding the values to set. For a form number other than 1 or 2, the reply
	 * holds only the header inside Root.
	 */
	@Override
	public String itemChanged(Document dom, Document headerDom, Document dom2, String objContext,String currentColumn,String editFlag,String xtraParams) throws RemoteException,	ITMException
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Statement stmt =null;
		ITMDBAccessEJB itmDBAccess = null;
		NodeList childNodes = null;
		Node childNode = null;
		String childNodeName = null;
		int currentFormNo = 0;
		String columnValue = "";
		String dateFormat = "";
		String sql = "";
		StringBuffer thisXML = new StringBuffer();
		GenericUtility genericUtility = null;
		SimpleDateFormat sdf =null;
        String userId = "",empCode="",loginEmpCode="",loginSiteCode = "";
        Timestamp ts=null;
        java.util.Date newDate = null;
	 
		itmDBAccess = new ITMDBAccessEJB();
		genericUtility = GenericUtility.getInstance();
		try{
			dateFormat = this.getApplDateFormat();
		}
		catch (Exception e) {
			System.out.println("Exception :[ProjectTeamEJB]While Getting Date Format"+e.getMessage());
		}
		ts = new Timestamp(System.currentTimeMillis());
		newDate = new java.util.Date();
		sdf = new SimpleDateFormat(dateFormat);
		userId = getValueFromXTRA_PARAMS(xtraParams, "userId");
		empCode  = getValueFromXTRA_PARAMS(xtraParams, "empCode");
		loginEmpCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
		loginSiteCode = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");	
		try
		{
			conn = getConnection();
			if (objContext != null && objContext.trim().length() > 0)
			{
				currentFormNo = Integer.parseInt(objContext);
			}
			System.out.println("[ProjectTeamEJB] [itemChanged] :"+"currentFormNo ....."+currentFormNo);
			// The reply starts with an XML declaration using CommonConstants.ENCODING and echoes
			// editFlag in a header element.
			thisXML = new StringBuffer("<?xml version=\"1.0\" encoding='"+CommonConstants.ENCODING+"'?>\r\n<Root>\r\n<header>\r\n<editFlag>");
			thisXML.append(editFlag).append("</editFlag>\r\n</header>\r\n");
			
			switch (currentFormNo)
			{
				case 1 :
				{
					childNodes = dom.getElementsByTagName("Detail1").item(0).getChildNodes();
					int ctr1 = 0;
					int cnt =0;
					System.out.println("*Inside case1");
					  cnt= childNodes.getLength();
					 // The do-while stops at the first node named currentColumn and keeps its
					 // text, or leaves columnValue as "" when that node is empty. It runs at least
					 // once, so a Detail1 with no children makes item(0) null and throws into the
					 // catch below.
					 do
					 {
						childNode = childNodes.item(ctr1);
						childNodeName = childNode.getNodeName();
						
						if (childNodeName.equals(currentColumn))
						{
							if (childNode.getFirstChild() != null)
							{
				            	columnValue = childNode.getFirstChild().getNodeValue();
				           	}
						}
					}
					while (++ctr1 < cnt && !childNodeName.equals(currentColumn));
					System.out.println("intem change start:");
					stmt = conn.createStatement();
					thisXML.append("<Detail1>\r\n");	 
					System.out.println("*Before itm_changed.");
								// On itm_default, team_code is sent back empty.
								if (currentColumn.trim().equals("itm_default"))
								{
									System.out.println("********[nCashVoucherEJB] itmDefault**********"); 
									thisXML.append("<team_code>").append("").append("</team_code>");
								}
					
					 // The name joins first, middle and last name, with two spaces after each
					 // non-null first or middle part. For example, A, null and B give "A  B".
					 if (currentColumn.trim().equals("emp_code__head")&& columnValue != null)
						 {
							 sql = "SELECT EMP_FNAME,EMP_MNAME,EMP_LNAME  FROM EMPLOYEE WHERE  EMP_CODE = ?  ";
							 pstmt = conn.prepareStatement(sql);
							 pstmt.setString(1, columnValue);
							 rs = pstmt.executeQuery();
							 System.out.println("SQL:::::::::::::::"+sql);
							if(rs.next())
							{
								thisXML.append("<employee_name>").append((rs.getString(1)== null? "" : rs.getString(1) + "  ")).append((rs.getString(2)== null? "" :rs.getString(2)  + "  ")).append((rs.getString(3)== null ? "" :rs.getString(3))).append("</employee_name>\r\n");
							}
							else
							{
								// When no employee matches, employee_name is sent as the text NULL
								// inside CDATA.
								thisXML.append("<employee_name>").append("<![CDATA[NULL]]>").append("</employee_name>");
							}
						 }

					
					thisXML.append("</Detail1>\r\n");
										
					break;
				}
				case 2 :
				{
					System.out.println("Case 2 of ITEMCHANGED::nProjectTeamEJB");
					childNodes = dom.getElementsByTagName("Detail2").item(0).getChildNodes();
					int ctr1 = 0;
					int cnt =0;
					System.out.println("*Inside case2");
					  cnt= childNodes.getLength();
					 do
					 {
						childNode = childNodes.item(ctr1);
						childNodeName = childNode.getNodeName();
						if (childNodeName.equals(currentColumn))
						{
							if (childNode.getFirstChild() != null)
							{
								columnValue = childNode.getFirstChild().getNodeValue();
				           	}
						}

					}
					while (++ctr1 < cnt && !childNodeName.equals(currentColumn));  
					 stmt = conn.createStatement();
						thisXML.append("<Detail2>\r\n");	
						if (currentColumn.trim().equals("itm_default"))
						{
							System.out.println("********[nCashVoucherEJB] itmDefault**********"); 
							// On itm_default, emp_code is sent back as a single space.
							thisXML.append("<emp_code>").append(" ").append("</emp_code>");
						}
						if (currentColumn.trim().equals("emp_code")&& columnValue != null )
						 {
							 sql = "SELECT EMP_FNAME,EMP_MNAME,EMP_LNAME  FROM EMPLOYEE WHERE    EMP_CODE = ?  ";
							 pstmt = conn.prepareStatement(sql);
							 pstmt.setString(1, columnValue);
							 rs = pstmt.executeQuery();
							 System.out.println("SQL:::::::::::::::"+sql);
							if(rs.next())
							{
								thisXML.append("<employee_name>").append((rs.getString(1)== null? "" : rs.getString(1) + "  ")).append((rs.getString(2)== null? "" :rs.getString(2)  + "  ")).append((rs.getString(3)== null ? "" :rs.getString(3))).append("</employee_name>\r\n");
							}
							else
							{
								thisXML.append("<employee_name>").append("<![CDATA[NULL ]]>").append("</employee_name>");
							}
						 }
			
						thisXML.append("</Detail2>\r\n");

				
				}
				break;
			}
			thisXML.append("</Root>\r\n");
		}
		catch(Exception e){
			System.out.println("Exception :[StrgEventEJB]While Getting Date Format"+e.getMessage());
		}finally{
			try{
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				if(stmt != null){
					stmt.close();
					stmt = null;
				}
				if(conn != null){
					conn.close();
					conn = null;
				}
			}catch(Exception e){
				System.out.println("Exception : ProjectTeamEJB : itemChanged : finally ==>\n"+e);
			}
		}
		return thisXML.toString() ;
	}
	/* Checks whether another Detail2 row with a different line number already has the given employee code */
		public boolean getEmpcode(Document dom, String lineNo, String fieldValue) throws ITMException
			{
			Node childNode = null;
			Node parentNode = null;
			NodeList parentNodeList = null;
			NodeList childNodes = null;
			String childNodeName = "";
			int cnt = 0,cnt1=0;
			boolean duplicateFound = false;
				String domempCode = "",currentempCode = "";
				String domLineNo = "";
				System.out.println("enter in to getempcode::::::::::::::");
					// dom must not be null. Every Detail2 element in the wrapped detail document
					// is taken as one member row.
					parentNodeList = dom.getElementsByTagName("Detail2");
					cnt1 = parentNodeList.getLength();
				
					for(int ctr1 = 0; ctr1 < cnt1; ctr1++)
					{
						parentNode  = parentNodeList.item(ctr1);
						childNodes = parentNode.getChildNodes();
						cnt = childNodes.getLength();

						for(int ctr = 0; ctr < cnt; ctr++)
						{						
							childNode = childNodes.item(ctr);
							childNodeName = childNode.getNodeName();
							
							if (childNodeName.equals("emp_code"))
							{			 
								System.out.println("domempCode = childNode.getFirstChild().getNodeValue().trim();===="+domempCode);
								// An empty emp_code element gives an empty code, so it matches no
								// member and does not keep the code of the row before it.
								domempCode = childNode.getFirstChild() == null ? "" : childNode.getFirstChild().getNodeValue().trim();
								
								System.out.println("domempCode = childNode.getFirstChild().getNodeValue().trim();===="+domempCode);
								if (childNode.getFirstChild() != null)
								{	    
									domempCode = childNode.getFirstChild().getNodeValue().trim();
									System.out.println("outside condit:::::::::==="+(domempCode)+"empCodecurrentempCode");
							    }
								 
							}
							if (childNodeName.equals("line_no"))
							{			 
								System.out.println("childNodeName.equals:::::::::::=="+childNodeName.equals("line_no"));
								if (childNode.getFirstChild() != null)
									{	    
										domLineNo = childNode.getFirstChild().getNodeValue().trim();
								       }
							}
						
							
						}
						System.out.println("domLineNo::::="+domLineNo);
						System.out.println("empCode::::="+fieldValue+"::domempCode:::::::::::="+domempCode);
			System.out.println("(!domLineNo.equalsIgnoreCase(lineNo))::::::::"+(!domLineNo.equalsIgnoreCase(lineNo)));
						if (!domLineNo.trim().equalsIgnoreCase(lineNo))
						{
							
							System.out.println("empCode:::::::::"+fieldValue+"domempCode:::::::::="+domempCode);
							System.out.println("(domempCode == empCode)::::::::::="+(domempCode == fieldValue));
							System.out.println("(domempCode.equals(empCode)):::::::::"+(domempCode.equals(fieldValue)));
							
							// The match ignores case, so e01 and E01 count as the same employee.
							if(domempCode.equalsIgnoreCase(fieldValue))
							{
								System.out.println("currentempCode = fieldValue::::::::::="+fieldValue);
								duplicateFound = true;
								currentempCode = fieldValue;
								System.out.println("currentempCode = fieldValue:::::::::::="+currentempCode);
								return duplicateFound;
							}
						}
					}
					return duplicateFound;
			}
		/**
		 * Counts the rows in tableName where column columnName equals value, and treats a null value
		 * as an empty string. The table and column names are concatenated into the SQL, and only
		 * the value is bound. On any exception it returns the count reached so far, usually 0.
		 */
		int getCount(String tableName, String columnName, String value, Connection conn) {
			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int count = 0;
			try {
				if (value == null)
					value = "";

				String sql = 
						"SELECT COUNT(*) AS COUNT"
								+ " FROM " + tableName
								+ " WHERE " + columnName + " = ?";
				System.out.println("sql::"+sql);
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, value);
				rs = pstmt.executeQuery();
		
				// COUNT(*) always yields one row, so this branch runs whenever the query succeeds.
				if (rs.next()) {
					System.out.println("inside getCount");
					count = rs.getInt("COUNT");
					System.out.println("************* COUNT IN  " + tableName + " ********" + count);
				}
				rs.close();
				pstmt.close();
			} catch (Exception e) {
				System.out.println("Inside getCount Exception *******" + e.getMessage());
			}
			return count;
		}
}
