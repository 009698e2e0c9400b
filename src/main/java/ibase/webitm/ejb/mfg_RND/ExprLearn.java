/*
 * Validates an experiment-learning entry and fills in its fields, with each form exchanged as XML.
 * The string overloads of wfValData and itemChanged parse their XML arguments and pass the
 * resulting DOMs to the Document overloads. wfValData checks expr_no and experiment_learning on
 * form 1 and returns the first error string it finds. itemChanged builds a Root/header/Detail1
 * reply: it either defaults the login employee, site and date, or copies the header data of the
 * chosen experiment. Both methods open their own connection and close it in finally, and both run
 * the same team-membership query to decide whether the login employee may use the experiment.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless bean with no fields, so each call builds all its state from its arguments and
 * xtraParams.
 */
@Stateless 
public class ExprLearn extends ValidatorEJB implements ExprLearnRemote, ExprLearnLocal
{
	
	@Override
	public String wfValData() throws RemoteException,ITMException
	{
		// This no-argument form does no validation and returns an empty string.
		return "";
	}
	
	
	@Override
	public String wfValData(String xmlString, String xmlString1,String xmlString2, String objContext, String editFlag, String xtraParams)throws RemoteException, ITMException
	{
		System.out.println(" Inside wfValData() method2...............");
		String errString = null; 
		Document dom=null;
		Document dom1=null;
		Document dom2=null;
		try  
		{
			// Any exception during parsing or validation is logged and raised as ITMException.
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			// The third fragment is wrapped in a Root element so that several sibling elements
			// parse as one document; a blank string leaves dom2 null, and a null xmlString2 throws
			// at trim, which the catch turns into an ITMException.
			if(xmlString2.trim().length()>0)
			{
			dom2=parseString("<Root>"+xmlString2+"</Root>");
			}
			// The Document overload reads only dom; dom1 and dom2 are passed through without being
			// examined there.
			errString = wfValData(dom,dom1,dom2,objContext,editFlag,xtraParams);
			
		}
		catch(Exception e)
		{
			
			System.out.println("Exception : ExprLearnEJB : wfValData(String xmlString) : ==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		
		return errString;
		
	}
	
	@Override
	public String wfValData(Document dom, Document dom1,Document dom2, String objContext, String editFlag, String xtraParams)
	throws RemoteException, ITMException 
	{
		System.out.println(" Inside wfValData() method...............");
		String errString = "";
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String childNodeName = "";
		SimpleDateFormat sdf = null;
		String applDateFormat = "", dbFormat = "";
		SimpleDateFormat sdfDb = null;
		int currentFormNo = 0;
		String loginEmpCode=getValueFromXTRA_PARAMS(xtraParams,"loginEmpCode");
		try {
			// If either format lookup fails, the error is logged and the method goes on with empty
			// date patterns.
			applDateFormat = getApplDateFormat();
			dbFormat = getDBDateFormat();
		} catch (Exception e) {
			System.out.println("Exception :[ExprLearnEJB]While Getting Date Format"+e.getMessage());
		}
		System.out.println(" After CurrentDate...............");
		sdf = new SimpleDateFormat(applDateFormat);
		sdfDb = new SimpleDateFormat(dbFormat);
		try
		{
			System.out.println(" Inside Try...............");
			conn = getConnection();
			String userId = getValueFromXTRA_PARAMS(xtraParams,"userId");
			String loginSite = getValueFromXTRA_PARAMS(xtraParams,"loginSiteCode");
			System.out.println(" After loginSite...............");
			GenericUtility genericUtility = GenericUtility.getInstance();
			System.out.println(" After GenericUtility...............");
			System.out.println(" Value of ObjContext ================"+objContext);
			System.out.println("objContext != null ================"+(objContext != null));
			System.out.println(" objContext.trim().length()>0================"+(objContext.trim().length()>0));
			// objContext carries the form number as text; when it is blank, currentFormNo stays 0,
			// no case matches and the empty errString is returned, while a non-numeric value makes
			// parseInt throw into the outer catch.
			if(objContext != null && objContext.trim().length() >0)
			{
				System.out.println(" current Form no:==============.............."+currentFormNo);
				System.out.println(" current Form no:==============.............."+Integer.parseInt(objContext));
				currentFormNo = Integer.parseInt(objContext);
				System.out.println(" current Form no:==============.............."+currentFormNo);
			}
			System.out.println("inside currentFormNo ****************"+currentFormNo);
			switch(currentFormNo)
			{
			case 1:
				System.out.println("inside case currentFormNo ****************"+currentFormNo);
				// Only the first Detail1 element is checked; its children come in document order,
				// and whitespace text nodes are named "#text", so they match neither field check.
				NodeList parentNodeList = dom.getElementsByTagName("Detail1");
				System.out.println("display the parent node list name"+parentNodeList);
				Node parentNode = parentNodeList.item(0);
				System.out.println("dispaly the parent node name"+parentNode);
				NodeList childNodeList = parentNode.getChildNodes();
				System.out.println("Dispaly the child node list"+childNodeList);
				int childNodeListLength = childNodeList.getLength();
				System.out.println(childNodeListLength);
				// Each break inside this loop leaves the for loop, not the switch, so the first
				// error found is returned and the remaining children are never checked.
				for(int i=0 ; i<childNodeListLength ; i++)
				{
		          childNodeName = childNodeList.item(i).getNodeName();
		          System.out.println("\n\ns childNodeName****************"+childNodeName);
				  if(childNodeName.equals("expr_no"))
				  {
					  try{
					 // The value is read from dom by column name rather than from the current
					 // child node, so the check runs once for each expr_no child met.
					 String exprNo = genericUtility.getColumnValue("expr_no", dom);
					  System.out.println("exprNo==inside if=="+exprNo);
					  // A null or blank expr_no gives VTEXN0NVL before any database access.
					  if (exprNo == null || exprNo.trim().length() ==0 || exprNo.equals(""))
					  {
						  System.out.println("exprNo==inside if22222222222222=="+exprNo);
						  errString = getErrorString("expr_no","VTEXN0NVL",userId);
					  
					  break;
					  }
					// getCountFromRefTable also returns 0 when its query fails, so a database
					// error here is reported as VTINVEXN0, the same as an unknown experiment
					// number.
					int exprCount = getCountFromRefTable("expr_hdr", "expr_no", exprNo, conn );
					System.out.println("count==============="+exprCount);
					if (exprNo != null)
					{
						if (exprCount == 0)
						{
								 errString = getErrorString("expr_no","VTINVEXN0",userId);
								  
						break;
						}
							
						
						// teamCount stays 0 when no team row matches the login employee. That also
						// covers an experiment with status X, one at another site, or one that
						// does not exist, and it gives error VTEXNONVL.
						int teamCount = 0;
						// the login employee must belong to the team of the experiment's project
						pstmt = conn.prepareStatement(" select count(*) as count from proj_team_det where emp_code = ?"
								+ " and team_code =(select team_code from project  where proj_code = "
								+ "(select PROJ_CODE from expr_hdr where EXPR_STATUS not in 'X' AND"
								+ " SITE_CODE= ? AND expr_no = ?))");
						// Parameters bind employee, site and experiment in that order; any count
						// above zero passes here, whereas itemChanged treats the employee as on
						// the team only for a count of exactly 1.
						pstmt.setString(1, loginEmpCode);
						pstmt.setString(2, loginSite);
						pstmt.setString(3, exprNo);
						rs = pstmt.executeQuery();
						if(rs.next())
						{
							System.out.println("inside loop****hhhhhhh****************");
						  teamCount = rs.getInt("count");
						  System.out.println("***********count 1 ********"+teamCount);
						}
						if (teamCount == 0)
						{	
							System.out.println("***********inside error message ********");
								 errString = getErrorString("expr_no","VTEXNONVL",userId);
								  
						break;
						}
						
							
					     }
					// If an exception is thrown above, it is caught just below and raised as
					// ITMException. Any statement still open is then closed in the finally block.
					rs.close();
					// Nulling rs and pstmt after closing them stops the finally block from closing
					// them a second time.
					rs = null;
					if (pstmt != null)
					{
						pstmt.close();
						pstmt = null;
						
					}}
					
					catch(Exception e1){
						System.out.println("inside catch=============="+e1);
						throw new ITMException(e1);
					}
		
				  }if(childNodeName.equals("experiment_learning"))
			{
				  System.out.println("inside Error =====> ");
				String experimentLearn = genericUtility.getColumnValue("experiment_learning", dom);
				System.out.println("::::::::::::expriment :::::"+experimentLearn);
				if(experimentLearn == null || experimentLearn.trim().length()==0 || experimentLearn.equals(""))
				{
					System.out.println("inside experiment_learning Error =====> ");
					errString = getErrorString("experiment_learning","VTEXLRNNUL",userId);
					break;
				}
			}
				
				} 
				// Leaves the switch after the child loop ends, whether it finished normally or
				// broke on an error.
				break;
			
			} 
		}catch(Exception e)
		{
			System.out.println("Exception ::"+e);
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally {
			// Closes the result set, the statement and then the connection; a failure while
			// closing is only logged, so the computed errString is still returned.
			try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (Exception d) {
                System.out.println("Exception ::" + d);
                d.printStackTrace();
            }
		}
		System.out.println("ErrString ::"+errString);
		return errString;
	}

	
	/**
	 * Counts rows whose given column equals fieldValue, with the table and column names
	 * concatenated into the SQL and only the value bound. Any exception is logged and swallowed,
	 * so callers get 0 both for no match and for a failed query. The connection belongs to the
	 * caller and is left open.
	 */
	private int getCountFromRefTable(String tableName, String fieldName,
            String fieldValue, Connection conn) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int count = 0;
        try {
            stmt = conn.prepareStatement("SELECT COUNT(*) AS COUNT FROM "  + tableName
                    + " WHERE " + fieldName + " = ?");
            stmt.setString(1, fieldValue);
            rs = stmt.executeQuery();
            if (rs.next()) {
            	System.out.println("inside loop********************");
              count = rs.getInt("COUNT");
              System.out.println("************* COUNT IN  " + tableName + " ********" + count);
            }
            rs.close();
            rs = null;
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        } catch (Exception e) {
        	System.out.println("Inside getCountFromRefTable Exception *******" + e.getMessage());
            e.printStackTrace();
        }

        return count;
    }
	
	
	@Override
	public String itemChanged() throws RemoteException,ITMException
	{
		// This no-argument form does nothing and returns an empty string.
		return "";
	}
	
	/**
	 * Unlike wfValData, this overload logs a parse or processing exception and returns an empty
	 * string instead of throwing.
	 */
	@Override
	public String itemChanged(String xmlString, String xmlString1,String xmlString2, String objContext, String currentColumn,String editFlag, String xtraParams)throws RemoteException, ITMException
	{
		Document dom=null;
		Document dom1=null;
		Document dom2=null;
		String errString="";
		try 
		{
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			if(xmlString2.trim().length()>0)
			{
			dom2=parseString("<Root>"+xmlString2+"</Root>");
			}
			errString=itemChanged(dom,dom1,dom2,objContext,currentColumn,editFlag,xtraParams);
		}
		catch(Exception e)	
		{
			System.out.println("Exception : [ExprLearnEJB][itemChanged(String,int)] :==>\n"+e);
			e.printStackTrace();
		}
	return errString;
}

	@Override
	public String itemChanged(Document dom,Document dom1,Document dom2,String objContext,String currentColumn,String editFlag, String xtraParams)
	throws RemoteException, ITMException 
	{
		int currentFormNo=0;
		PreparedStatement pstmt=null;
		Connection conn = null;
		String errString = " ";
		ResultSet rs=null;
		StringBuffer valueXmlString = new StringBuffer();
		NodeList parentNodeList = null;
		Node parentNode = null;
		NodeList childNodeList=null;
		int onTeam = 0;
		String childNodeValue="",childNodeName="";
		String projCode="";
		GenericUtility genericUtility = GenericUtility.getInstance();
		String loginSiteCode=genericUtility.getValueFromXTRA_PARAMS(xtraParams,"loginSiteCode");
		System.out.println("ExprLearnEJB[itemChanged()]");
		ITMDBAccessEJB ejb = new ITMDBAccessEJB();
		System.out.println ("*loginSite case1" +  loginSiteCode);
		String applDateFormat = "";
		String dbDateFormat = "";
		try {
			applDateFormat = getApplDateFormat();
			dbDateFormat = getDBDateFormat();
		} catch (Exception e) {
			System.out.println("Exception :[ExprLearnEJB]While Getting Date Format"+e.getMessage());
		}
		// sysDate is taken once per call and written out as tran_date in the application date
		// format.
		Date sysDate = new Date();
		SimpleDateFormat applFormat = new SimpleDateFormat(applDateFormat);
		SimpleDateFormat dbFormat = new SimpleDateFormat(dbDateFormat);
         
		String loginEmpCode=getValueFromXTRA_PARAMS(xtraParams,"loginEmpCode");
		try
		{
			conn = getConnection();
			if(objContext != null && objContext.trim().length() >0)
			{
				currentFormNo = Integer.parseInt(objContext);
			}
			System.out.println("[ExprLearnEJB] [itemChanged] :currentFormNo ....."+currentFormNo);
			// Every reply starts with this declaration and a header that echoes editFlag; for any
			// form other than 1 the reply contains nothing more than that header.
			valueXmlString = new StringBuffer("<?xml version=\"1.0\" encoding='"+CommonConstants.ENCODING+"'?>\r\n<Root>\r\n");
			valueXmlString
			.append("<header>\r\n")
			.append("<editFlag>")
			.append(editFlag)
			.append("</editFlag>\r\n")
			.append("</header>\r\n");
			switch(currentFormNo)
			{
			case 1:
			      parentNodeList = dom.getElementsByTagName("Detail1");
			      parentNode = parentNodeList.item(0);
			      childNodeList = parentNode.getChildNodes();
			      int cntr = 0;
			      System.out.println("*Inside case1");
			      int childNodeListLength = childNodeList.getLength();
			      // find the node of the changed column
			      Node childNode = null;
			      // Stops at the first child named currentColumn and keeps its text if it has any.
			      // For example, with children [#text, expr_no, #text] and currentColumn expr_no,
			      // cntr 0 reads #text, cntr 1 matches, and the loop ends with cntr 2. If nothing
			      // matches, childNodeName is left as the name of the last child.
			      do{				
						childNode = childNodeList.item(cntr);
						childNodeName = childNode.getNodeName();
						if (childNodeName.equals(currentColumn) && childNode.getFirstChild() != null){
							childNodeValue = childNode.getFirstChild().getNodeValue();
						}
						cntr = cntr+1;
					}
					while(cntr<childNodeListLength && !childNodeName.equals(currentColumn));
					
					valueXmlString.append("<Detail1>\r\n");
					
					// For itm_default, the date, the employee and the site are taken from the
					// login context rather than from the incoming form.
					if(currentColumn.trim().equals("itm_default"))
					{
						String empname = "";
					
							valueXmlString.append("<tran_date>").append(applFormat.format(sysDate)).append("</tran_date>");
							valueXmlString.append("<emp_code><![CDATA[").append(loginEmpCode).append("]]></emp_code>");
							valueXmlString.append("<site_code><![CDATA[").append(loginSiteCode).append("]]></site_code>");
							System.out.println("===loginSite****==from ===>"+loginSiteCode);
							System.out.println("===emploginCode****==from ===>"+loginEmpCode);
							
							// A missing site row gives an empty site_descr; an exception here is
							// only logged, so the employee lookup still runs.
							String sql1="SELECT DESCR FROM SITE WHERE SITE_CODE = ? ";
							try{
							System.out.println("===loginSite****==>"+sql1);
							pstmt = conn.prepareStatement(sql1);
							pstmt.setString(1, loginSiteCode);
							ResultSet rs1  = pstmt.executeQuery();
							if(rs1.next())
							{
								System.out.println("===inside idf==>");
								valueXmlString.append("<site_descr><![CDATA[").append((rs1.getString(1)==null?"":rs1.getString(1))).append("]]></site_descr>");
							}
							else{
								valueXmlString.append("<site_descr>").append("").append("</site_descr>");
							}
							pstmt.close();
							}catch(Exception e)
							{
								System.out.println("Exception :[ExprLearnEJB]While Getting Date Format"+e.getMessage());
							}
						
							// The three name parts are joined with single spaces, so first "A",
							// middle null and last "B" give "A  B" with two spaces; if no employee
							// row is found, no employee_name element is written at all.
							String sql2="SELECT emp_fname,emp_mname, emp_lname FROM EMPLOYEE WHERE EMP_CODE = ?  ";
							System.out.println("sql : "+sql2);
							pstmt = conn.prepareStatement(sql2);
							pstmt.setString(1, loginEmpCode);
							ResultSet rs2=pstmt.executeQuery();
							try{
								
								if(rs2.next()){
									
									 String firstName=(rs2.getString(1)==null?"":rs2.getString(1));
									 String middleName=(rs2.getString(2)==null?"":rs2.getString(2));
									 String lastName=(rs2.getString(3)==null?"":rs2.getString(3));							 
									 empname=firstName+" "+middleName+" "+lastName;
									 System.out.println("Full employee name : "+empname);
								   
									 valueXmlString.append("<employee_name><![CDATA[").append(empname).append("]]></employee_name>");	
								}
								 }catch(Exception ez){System.out.println("kkk"+ez);}
							pstmt.close();
							
							}
					
					// For itm_defaultedit, the current expr_no is sent back with protect="1" so it
					// cannot be edited.
					if(currentColumn.trim().equals("itm_defaultedit"))
					{
						String expr1="";
						expr1 = genericUtility.getColumnValue("expr_no", dom);
						
						 valueXmlString.append("<expr_no protect=\"1\">").append(expr1).append("</expr_no>\r\n");
						
					}
					// The team check runs for every changed column on form 1, using expr_no from
					// dom. Only a count of exactly 1 sets onTeam, so a count of 2 leaves the
					// employee off the team.
					String exprNo = genericUtility.getColumnValue("expr_no", dom);
				    int teamCount=0;
				    
				    // the login employee must belong to the team of the experiment's project
				    pstmt = conn.prepareStatement(" select count(*) as count from proj_team_det where emp_code = ?"
							+ " and team_code =(select team_code from project  where proj_code = "
							+ "(select PROJ_CODE from expr_hdr where EXPR_STATUS not in 'X' AND"
							+ " SITE_CODE= ? AND expr_no = ?))");
				    pstmt.setString(1, loginEmpCode);
				    pstmt.setString(2, loginSiteCode);
				    pstmt.setString(3, exprNo);
				    rs = pstmt.executeQuery();
					if(rs.next())
					{
						System.out.println("inside loop****hhhhhhh****************");
					  teamCount = rs.getInt("count");
					  System.out.println("***********count 1 ********"+teamCount);
					}
					pstmt.close();
					if (teamCount == 1)
					{   
						System.out.println("***********inside error message ********");
						onTeam=1;
						
					}
				    
				    // The match is on the name at which the scan stopped, which is normally the
				    // changed column.
				    if(childNodeName.equals("expr_no"))
				    {
				    	String expr_no = genericUtility.getColumnValue("expr_no", dom);
				    	
						System.out.println("Inside exprNo :" + expr_no);
						 
						// The header data is filled in only when the expr_no node has text and the
						// employee is on the team; otherwise the else branch clears every
						// dependent field and protects experiment_learning.
						if(childNode.getFirstChild() != null && onTeam==1)
						{
							String sql1 = "select expr_date, expr_type, expr_subtype,  proj_code, ref_no, lot_no, quantity, unit,expr_aim  from EXPR_HDR WHERE  EXPR_NO= ?  ";
							System.out.println("sql : "+sql1);
							pstmt = conn.prepareStatement(sql1);
							pstmt.setString(1, expr_no);
							ResultSet rs1   = pstmt.executeQuery();
							try{
								// If no header row matches, no fields are appended; otherwise
								// columns 2 to 9 are copied as they are, experiment_learning is
								// unprotected and emptied, and expr_date (column 1) is converted
								// from the database to the application date format.
								if(rs1.next())
								{
									valueXmlString.append("<expr_type><![CDATA[").append(rs1.getString(2)==null?"":rs1.getString(2)).append("]]></expr_type>");
									valueXmlString.append("<expr_subtype><![CDATA[").append(rs1.getString(3)==null?"":rs1.getString(3)).append("]]></expr_subtype>");
									valueXmlString.append("<proj_code><![CDATA[").append(rs1.getString(4)==null?"":rs1.getString(4)).append("]]></proj_code>");
									valueXmlString.append("<ref_no><![CDATA[").append(rs1.getString(5)==null?"":rs1.getString(5)).append("]]></ref_no>");
									valueXmlString.append("<lot_no><![CDATA[").append(rs1.getString(6)==null?"":rs1.getString(6)).append("]]></lot_no>");
									valueXmlString.append("<quantity><![CDATA[").append(rs1.getString(7)==null?"":rs1.getString(7)).append("]]></quantity>");
									valueXmlString.append("<unit><![CDATA[").append(rs1.getString(8)==null?"":rs1.getString(8)).append("]]></unit>");
									valueXmlString.append("<expr_aim><![CDATA[").append(rs1.getString(9)==null?"":rs1.getString(9)).append("]]></expr_aim>");
									valueXmlString.append("<experiment_learning protect=\"0\">").append("").append("</experiment_learning>\r\n");
									projCode = (rs1.getString(4)==null?"":rs1.getString(4));
									System.out.println("exprdate : "+rs1.getString(1));
									  String date = genericUtility.getValidDateString(rs1.getString(1),genericUtility.getDBDateFormat(),GenericUtility.getInstance().getApplDateFormat());
									  System.out.println("exprDate : "+date);
									  valueXmlString.append("<expr_date><![CDATA[").append(date).append("]]></expr_date>");
								
									// pstmt is closed and reused for the project lookup, which
									// uses the proj_code just read; a missing project gives an
									// empty project_descr, and an exception is only logged.
									String sql3="SELECT descr FROM PROJECT WHERE PROJ_CODE = ?  ";
									System.out.println("sql : "+sql3);
									pstmt.close();
									pstmt = conn.prepareStatement(sql3);
									pstmt.setString(1, projCode);
									ResultSet rs3   = pstmt.executeQuery();
									try{
										if(rs3.next())
										{
										valueXmlString.append("<project_descr><![CDATA[").append(rs3.getString(1)==null?"":rs3.getString(1)).append("]]></project_descr>");
										System.out.println("===after   PROJECT CODE" + "=>");
										}
										else{
											System.out.println("===inside idf=FOR PROJECT CODE =>");
											valueXmlString.append("<project_descr><![CDATA[").append("").append("]]></project_descr>");
										}
									}catch(Exception e)
									{
									System.out.println("Exception in proj_code"+e);	
									}
									}
									
								
								}catch(Exception e){
									System.out.println("Exception in expr_code"+e);
								}
							
						}else
						{
							 // These blanks replace any values left over from an earlier
							 // experiment on the form.
							 valueXmlString.append("<expr_type><![CDATA[").append("").append("]]></expr_type>");
							 valueXmlString.append("<expr_subtype><![CDATA[").append("").append("]]></expr_subtype>");
							 valueXmlString.append("<proj_code><![CDATA[").append("").append("]]></proj_code>");
							 valueXmlString.append("<ref_no><![CDATA[").append("").append("]]></ref_no>");
							 valueXmlString.append("<lot_no><![CDATA[").append("").append("]]></lot_no>");
							 valueXmlString.append("<quantity><![CDATA[").append("").append("]]></quantity>");
							 valueXmlString.append("<unit><![CDATA[").append("").append("]]></unit>");
							 valueXmlString.append("<expr_aim><![CDATA[").append("").append("]]></expr_aim>");
							 valueXmlString.append("<project_descr><![CDATA[").append("").append("]]></project_descr>");
							  valueXmlString.append("<expr_date><![CDATA[").append("").append("]]></expr_date>");
							 valueXmlString.append("<experiment_learning protect=\"1\">").append("").append("</experiment_learning>\r\n");
						}
					   
			           }
					
					valueXmlString.append("</Detail1>\r\n");
			      
			    break;
			}

			// Reached only if nothing above threw; otherwise the catch logs the error and the XML
			// built so far is returned without its closing tags.
			valueXmlString.append("</Root>\r\n");
		}catch(Exception e)
		{
			System.out.println("Exception :[ExprLearnEJB]While Getting Date Format"+e.getMessage());
		}
		finally {
            // The cleanup covers only rs, pstmt and conn; the result sets opened under local names
            // inside the branches are not closed here.
            try {
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (pstmt != null) {
                    pstmt.close();
                    pstmt = null;
                }
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (Exception e) {
                System.out.println("Exception ::" + e.getMessage());
                e.printStackTrace();
            }
        }
	
		System.out.println("ErrString ::" + errString);
		// The reply returned is the built XML document; errString is only printed.
		return valueXmlString.toString();
	}

}
