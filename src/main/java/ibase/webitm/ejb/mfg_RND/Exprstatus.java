/*
 * Supplies field values when the experiment number changes on form 1. The string overload parses
 * the three XML strings and calls the Document overload. That overload reads the changed column
 * from Detail1 and loads the confirmed experiment's header, project description and latest
 * EXPR_RCP line. It returns an XML reply with the edit flag in a header and the values in a Detail
 * element. Receipt fields come back with protect '0' when a receipt line exists and blank with
 * protect '1' when none does; an unknown experiment returns blank fields. The connection is a
 * field: each Document-overload call opens it at the start and closes it in its finally block.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class Exprstatus extends ValidatorEJB implements ExprstatusRemote, ExprstatusLocal 
{

		GenericUtility genericUtility = GenericUtility.getInstance();
		
		ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	
		/**
		 * Shared by all calls on this bean instance; it is set at the start of each
		 * Document-overload call and closed and nulled in that call's finally block.
		 */
		Connection conn = null;

		  /**
		   * Only prints a trace line and returns an empty string.
		   */
		  public String itemChanged() throws RemoteException, ITMException
			{
			  System.out.println("inside first::::::::::::::");
			  
			 return "";
			}

		/**
		 * The first string becomes dom and the second dom1. A non-blank third string is wrapped in
		 * a Root element before parsing; a blank one leaves dom2 null. A null third string or any
		 * other failure is printed, and "" is returned instead of being thrown.
		 */
		public String itemChanged(String xmlString, String xmlString1,
				String xmlString2, String objContext, String currentColumn,
				String editFlag, String xtraParams) throws RemoteException, ITMException 
		{
			String errString = "";
			
			Document domHdr = null;
			Document dom = null;
			Document domHdrFirst = null;
			try 
			{
				System.out.println("xmlString :::::::::::::::::::::::: "+xmlString);
				System.out.println("xmlString1 :::::::::::::::::::::::: "+xmlString1);
				System.out.println("xmlString2 :::::::::::::::::::::::: "+xmlString2);
				
				domHdr = parseString(xmlString);
				dom = parseString(xmlString1);
				if (xmlString2.trim().length() > 0) 
				{
					domHdrFirst = parseString("<Root>"+xmlString2+"</Root>");
				
				}
				errString =itemChanged(domHdr,dom,domHdrFirst,objContext,currentColumn, editFlag, xtraParams);
				
				} 
				catch (Exception e) 
				{
					System.out.println("Exception : [RandDEJB][itemChanged(String,String)] :==>\n" + e.getMessage());
				}
			return errString;

		}
		public String itemChanged(Document dom,Document dom1,Document dom2, String objContext, String currentColumn, String editFlag,String xtraParams) throws RemoteException,ITMException 
		
			{
			
			String exprDateStr = "";
			String expr_no = "";
				 StringBuffer valueXmlString = new StringBuffer();
				  
				 PreparedStatement pstmt = null;
					ResultSet rs = null;
					int currentFormNo = 0;
					String sql = "",exprStatus="",exprLearn ="" ;
					int lineNo=0;
					String procResult = "";
					String expr_conclu="";

					// The connection is opened before the try block, so a failure here propagates
					// to the caller instead of being caught below.
					conn = getConnection();
					
				try 
				{
					
					// The application date format is used only to format expr_date in the reply.
					String dateformat = getApplDateFormat();
					SimpleDateFormat sdf1 = new SimpleDateFormat(dateformat);

				if (objContext != null && objContext.trim().length() > 0) 
				{
					// objContext holds the form number. A non-numeric value throws before the
					// reply is started, so the catch below leaves the buffer empty and "" is
					// returned.
					currentFormNo = Integer.parseInt(objContext);
				}

				System.out.println("[RandDEJB] [itemChanged] :currentFormNo ....." + currentFormNo);
				
				valueXmlString = new StringBuffer(	"<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING + "'?>\r\n<Root>\r\n<header>\r\n<editFlag>");

				valueXmlString.append(editFlag).append("</editFlag>\r\n</header>\r\n");
				
				switch (currentFormNo) 
				{
				case 1:
					System.out.println("XXXXXXXXXXXX\tI N S I D E  C A S E -> 1\t\tXXXXXXXXXXXX");

					Node detailNode = dom.getElementsByTagName("Detail1").item(0);

					NodeList nList = detailNode.getChildNodes();// total no. of child in Detail[i]

					int colSize = 0;

					// colSize = rowCount of each detail[no]
					colSize = nList.getLength();

					Node child = null;

					String nodeName = "";
					int rcount = 0;
					boolean found = false;

					// read the value of the current column from the detail
					do
					 {
						// The scan runs in document order and stops at the first node named after
						// the current column, whatever that column is. An element with no text
						// keeps expr_no at "", so the lookup runs and finds no row.
						child = nList.item(rcount);

						nodeName = child.getNodeName();

						if (nodeName.equals(currentColumn))
						{
							found = true;
							if (child.getFirstChild() != null) 
							{
								expr_no = child.getFirstChild().getNodeValue();
							}
						}
						rcount++;

					} while ((!found) && (rcount < colSize));
					valueXmlString.append("<Detail>\r\n");

					// Only a change to expr_no fills the Detail; for other columns the Detail
					// holds no values.
					if (currentColumn.trim().equals("expr_no")) 
					{
								
						if (expr_no != null)
						{
							// The inner join with PROJECT means that an experiment without a
							// matching project row is treated as not found.
							sql = "SELECT a.expr_date,a.proj_code,b.descr,a.lot_no,a.quantity,a.experiment_status,a.experiment_learning  from expr_hdr A,project B WHERE  a.proj_code=b.proj_code and a.expr_no = ? and a.confirmed='Y'";
						
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, expr_no);
							rs = pstmt.executeQuery();
						
							if(rs.next())
							{
								Date exprdate = rs.getDate(1);
								exprDateStr  = sdf1.format(exprdate);
								String projCode = rs.getString(2);
								String projDesc = rs.getString(3);
								String lotNo = rs.getString(4);
								double qty =rs.getDouble(5);
								exprStatus = rs.getString(6) == null ? "" : rs.getString(6);
								exprLearn = rs.getString(7) == null ? "" : rs.getString(7);
								System.out.println("date is "+exprdate);
							
								valueXmlString.append("<expr_date>").append("<![CDATA[").append(exprDateStr == null ? "" : exprDateStr).append("]]>").append("</expr_date>\r\n");
								valueXmlString.append("<proj_code>").append("<![CDATA[").append(projCode == null ? "" : projCode).append("]]>").append("</proj_code>\r\n");
								valueXmlString.append("<project_descr>").append("<![CDATA[").append(projDesc == null ? "" : projDesc).append("]]>").append("</project_descr>\r\n");
								valueXmlString.append("<lot_no>").append("<![CDATA[").append(lotNo == null ? "" : lotNo).append("]]>").append("</lot_no>\r\n");
								// The quantity is appended as a double, so a stored 5 is sent as
								// 5.0.
								valueXmlString.append("<quantity>").append("<![CDATA[").append(qty).append("]]>").append("</quantity>\r\n");
								valueXmlString.append("<experiment_status>").append("<![CDATA[").append(exprStatus == null ? "" : exprStatus).append("]]>").append("</experiment_status>\r\n");
								valueXmlString.append("<experiment_learning>").append("<![CDATA[").append(exprLearn == null ? "" : exprLearn).append("]]>").append("</experiment_learning>\r\n");
								
								
								rs.close();
								rs = null;
								pstmt.close();
								pstmt = null;
								String sql_lineNo = "select max(line_no) as max from expr_rcp where expr_no= ? ";
								System.out.println("select sql is called:::"+sql_lineNo);	
								pstmt = conn.prepareStatement(sql_lineNo);
								pstmt.setString(1, expr_no);
								rs = pstmt.executeQuery();
								if (rs.next()) 
								{
									 // A NULL MAX, when there are no receipt lines, becomes 0 and
									 // takes the no-receipt branch.
									 lineNo = rs.getInt("max");
									 System.out.println("lineNo:::"+lineNo);
								 }
								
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
								
								if (lineNo > 0) // latest receipt line
								{
									// Reads the result and conclusion of that line. Null columns
									// are sent as empty text, still with protect '0'.
									String select_sql = "select  proc_result,expr_conclusion from expr_rcp where expr_no=? and line_no = '"+lineNo+"' ";
									System.out.println("select sql is called:::"+select_sql);	
									pstmt = conn.prepareStatement(select_sql);
									pstmt.setString(1, expr_no);
									rs = pstmt.executeQuery();
									
									if (rs.next()) 
									{
										
										procResult = rs.getString(1);
										expr_conclu = rs.getString(2);
									}
									
									valueXmlString.append("<expr_rcp_proc_result protect = '0'>").append("<![CDATA[").append(procResult == null ? "" : procResult).append("]]>").append("</expr_rcp_proc_result>\r\n");
									valueXmlString.append("<expr_rcp_expr_conclusion protect = '0'>").append("<![CDATA[").append(expr_conclu == null ? "" : expr_conclu).append("]]>").append("</expr_rcp_expr_conclusion>\r\n");
								    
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
									System.out.println("control checking --> 1");
									 
								}
								else // no receipt line
								{
									System.out.println("control checking --> 2");
									valueXmlString.append("<expr_rcp_proc_result protect = '1'>").append("<![CDATA[").append("").append("]]>").append("</expr_rcp_proc_result>\r\n");
									valueXmlString.append("<expr_rcp_expr_conclusion protect = '1'>").append("<![CDATA[").append("").append("]]>").append("</expr_rcp_expr_conclusion>\r\n");
									System.out.println("There is no record in Receipt, So you cannot update receipt");
								}
								
							}
							
                          else
                          {
                        	  System.out.println("control inside else");
								// Not-found branch: expr_date is sent empty without CDATA and with
								// protect '1', while the receipt fields keep protect '0'.
								valueXmlString.append("<expr_date protect = '1'>").append("</expr_date>\r\n");
								valueXmlString.append("<proj_code>").append("<![CDATA[").append("").append("]]>").append("</proj_code>\r\n");
								valueXmlString.append("<project_descr>").append("<![CDATA[").append("").append("]]>").append("</project_descr>\r\n");
								valueXmlString.append("<lot_no>").append("<![CDATA[").append("").append("]]>").append("</lot_no>\r\n");
								valueXmlString.append("<quantity>").append("<![CDATA[").append("").append("]]>").append("</quantity>\r\n");
								valueXmlString.append("<experiment_status>").append("<![CDATA[").append("").append("]]>").append("</experiment_status>\r\n");
								valueXmlString.append("<experiment_learning>").append("<![CDATA[").append("").append("]]>").append("</experiment_learning>\r\n");
								valueXmlString.append("<expr_rcp_proc_result protect = '0'>").append("<![CDATA[").append("").append("]]>").append("</expr_rcp_proc_result>\r\n");
								valueXmlString.append("<expr_rcp_expr_conclusion protect = '0'>").append("<![CDATA[").append("").append("]]>").append("</expr_rcp_expr_conclusion>\r\n");
							}

										
							valueXmlString.append("</Detail>\r\n");
							valueXmlString.append("</Root>\r\n");

							if (pstmt != null) 
							{
								pstmt.close();
								pstmt = null;
							}
					}
				}
					break;
			}
						
			
		}
		
		catch (Exception e) 
		{
			// Errors are printed and not rethrown, so the reply holds whatever was appended before
			// the failure, possibly with unclosed elements.
			System.out.println("Exception ::::::::::: " + e.getMessage());
			e.printStackTrace();
		}
		finally 
		{
			try
			{
				// Closes the shared field connection, so the next call must open a new one.
				if (conn != null) 
				{
					System.out.println("The connection has been closed on itemchanged!....");
					conn.close();
					conn = null;
				}
			} 
			catch (Exception e) 
			{
				System.out.println("Exception to close conn on itemchanged!...."+ e.getMessage());
			}
		}
				
			return valueXmlString.toString();
		}

}
