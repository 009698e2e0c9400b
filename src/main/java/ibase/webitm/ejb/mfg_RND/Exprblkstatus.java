/*
 * Stateless bean that answers a field change on form 1 by looking up a confirmed experiment and
 * returning its details as an XML reply. The string overload parses its three XML inputs into DOM
 * Documents and delegates to the Document overload. That overload reads the changed column's value
 * from Detail1, queries expr_hdr joined with project, then reads the highest-numbered expr_rcp
 * line to fill the result and conclusion fields. The Document overload opens the shared conn field
 * at its start and closes it in its finally block, so each call owns the connection for its whole
 * run.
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
public class Exprblkstatus extends ValidatorEJB implements 
		ExprblkstatusRemote, ExprblkstatusLocal {

	GenericUtility genericUtility = GenericUtility.getInstance();
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	/**
	 * Set by getConnection() at the start of the Document itemChanged, then closed and reset to
	 * null in that method's finally block.
	 */
	Connection conn = null;
	/**
	 * The no-argument form does no work and always returns an empty string.
	 */
	@Override
	public String itemChanged() throws RemoteException, ITMException {
		System.out.println("inside first::::::::::::::");
		return "";
	}
	/**
	 * Parses the current, header and detail XML and hands the Documents to the Document overload.
	 * Any exception, including a parse failure or a null xmlString2, is only logged, so the caller
	 * then receives an empty string.
	 */
	@Override
	public String itemChanged(String xmlString, String xmlString1,
			String xmlString2, String objContext, String currentColumn,
			String editFlag, String xtraParams) throws RemoteException,
			ITMException {
		Document currDocument = null;
		Document headerDocument =null;
		Document detailDocument=null;
		String errString="";
		try
		{

			System.out.println("xmlString :::::::::::::::::::::::: "
					+ xmlString);
			System.out.println("xmlString1 :::::::::::::::::::::::: "
					+ xmlString1);
			System.out.println("xmlString2 :::::::::::::::::::::::: "
					+ xmlString2);
			currDocument = parseString(xmlString);
			headerDocument = parseString(xmlString1);

			// The detail XML may hold several sibling elements, so it is wrapped in a Root element
			// to form one document. A blank string leaves detailDocument null.
			if (xmlString2.trim().length() > 0) {
				detailDocument = parseString("<Root>" + xmlString2 + "</Root>");
			}
			

			errString = itemChanged(currDocument, headerDocument,
					detailDocument, objContext, currentColumn, editFlag,
					xtraParams);
		} catch (Exception e) {
			System.out.println("Exception : [RandDEJB][itemChanged(String,String)] :==>\n" + e.getMessage());

		}
		return errString;
	}

	/**
	 * Builds the reply as an XML string: a header echoing editFlag, then, for form 1 and column
	 * expr_no, a Detail element with the looked-up values. Exceptions are logged and whatever was
	 * appended so far is returned.
	 */
	@Override
	public String itemChanged(Document currDocument, Document headerDocument,
			Document detailDocument, String objContext, String currentColumn,
			String editFlag, String xtraParams) throws RemoteException,
			ITMException {
		StringBuffer valueXmlString = new StringBuffer();
		PreparedStatement ps = null;
		ResultSet rs=null;
		ResultSet rs1=null;
		ResultSet rs2=null;
		String strsql="";
		String exprNo="";
		String procResult="";
		String expr_conclusion="";
		String strsql2="";
		int lineno=0;
		
		// Opened before the try, so the finally block below closes it however the try ends.
		conn = getConnection();

		String applDateFormatString="";
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node currentNode = null;
		Node parentNode = null;
		int currentFormNo = 0;
		int childNodeListLength;
		try{
			applDateFormatString=getApplDateFormat();
			SimpleDateFormat formatter=new SimpleDateFormat(applDateFormatString);
			String newDate="";

			// the form number arrives in objContext
			if (objContext != null && objContext.trim().length() > 0) {
				// A non-numeric objContext throws NumberFormatException, which is caught below.
				// valueXmlString is still empty at that point, so an empty string is returned.
				currentFormNo = Integer.parseInt(objContext);
			}
			System.out.println("[RandDEJB] [itemChanged] :currentFormNo ....."+ currentFormNo);
	 

				// Replaces the empty buffer with the XML prolog and opening Root. From here on, an
				// exception still returns a partly built document.
				valueXmlString = new StringBuffer("<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING + "'?>\r\n<Root>\r\n");

				valueXmlString

				.append("<header>\r\n").append("<editFlag>")
						.append(editFlag).append("</editFlag>\r\n")
						.append("</header>\r\n");
				// Only form 1 adds a Detail section; for any other form number the reply holds
				// just the header.
				switch (currentFormNo) {
				case 1:

					System.out.println("XXXXXXXXXXXX\tI N S I D E  C A S E -> 1\t\tXXXXXXXXXXXX");
					// Only the first Detail1 element of the current document is read.
					parentNodeList = currDocument.getElementsByTagName("Detail1");
					parentNode = parentNodeList.item(0); 
					childNodeList = parentNode.getChildNodes();
					int k=0;
					childNodeListLength = childNodeList.getLength();
					String currentColumnName = "";
				
					// Scans the Detail1 children until the one named currentColumn is found. The
					// node's value, an experiment number, is kept in exprNo.
					do
					{					
					   	currentNode = childNodeList.item(k);
				   		currentColumnName = currentNode.getNodeName();

				   		if(currentColumnName.equals(currentColumn))
				   		{
				   			exprNo = (currentNode.getFirstChild() == null) ? "" : currentNode.getFirstChild().getNodeValue();
				   		}
				   		

				   		// k advances after the check, so the loop stops right after the first
				   		// child named currentColumn. With no match, every child is visited and
				   		// exprNo stays empty.
				   		k++;

					}while(k<childNodeListLength && !(currentColumnName.equals(currentColumn)) );

					valueXmlString.append("<Detail>\r\n");

						// The lookup runs only when the changed column is expr_no. exprNo is never
						// null here, so an unmatched column sends an empty string to the query,
						// which then finds no row.
						if (currentColumn.trim().equals("expr_no") && exprNo != null)
						{
							// Only confirmed experiments (confirmed='Y') are returned, and the
							// inner join drops any experiment whose proj_code has no project row.
							strsql="SELECT a.expr_date,a.proj_code,b.descr,a.lot_no,a.quantity,a.experiment_status,a.experiment_learning  from expr_hdr A,project B WHERE  a.proj_code=b.proj_code and a.expr_no = ? and a.confirmed='Y'";
							ps=conn.prepareStatement(strsql);
							ps.setString(1, exprNo);
							rs = ps.executeQuery();
								if(rs.next())
								{

									Date exprDate=rs.getDate(1);
									newDate=formatter.format(exprDate);
									String projCode = rs.getString(2);
									String projDesc = rs.getString(3);
									String lotNo = rs.getString(4);
									double qty = rs.getDouble(5);
									// Null status and learning text become empty strings, whereas
									// the code, project and lot values are appended as read.
									String exprStatus = rs.getString(6)==null?"":rs.getString(6);
									String exprLearn = rs.getString(7)==null?"":rs.getString(7);
									System.out.println("date is "+exprDate);
									
									valueXmlString.append("<expr_date>").append("<![CDATA[").append(newDate)
									.append("]]>").append("</expr_date>\r\n");
									valueXmlString.append("<proj_code>").append("<![CDATA[").append(projCode)
									.append("]]>").append("</proj_code>\r\n");
									valueXmlString.append("<project_descr>").append("<![CDATA[").append(projDesc)
									.append("]]>").append("</project_descr>\r\n");
									valueXmlString.append("<lot_no>").append("<![CDATA[").append(lotNo)
									.append("]]>").append("</lot_no>\r\n");
									// qty is appended as a double, so a stored quantity of 5
									// appears as 5.0.
									valueXmlString.append("<quantity>").append("<![CDATA[").append(qty)
									.append("]]>").append("</quantity>\r\n");
									valueXmlString.append("<experiment_status>").append("<![CDATA[").append(exprStatus)
									.append("]]>").append("</experiment_status>\r\n");
									valueXmlString.append("<experiment_learning>").append("<![CDATA[").append(exprLearn)
									.append("]]>").append("</experiment_learning>\r\n");
									
									// The header statement is closed here because ps is reused for
									// the receipt queries.
									rs.close();
									rs = null;
									ps.close();
									ps = null;
									// MAX(line_no) finds the latest receipt line. With no expr_rcp
									// rows it returns one row holding NULL, which getInt reads as
									// 0.
									strsql2="select max(line_no) as max from expr_rcp where expr_no= ? ";
									System.out.println("select sql is called:::"+strsql2);
									ps=conn.prepareStatement(strsql2);
									ps.setString(1, exprNo);
									rs1 = ps.executeQuery();
									if(rs1.next())
									{
										lineno=rs1.getInt("max");
										System.out.println("lineNo:::"+lineno);
									}
									if(rs1 != null)
									{
										rs1.close();
										rs1 = null;
									}
									if(ps != null)
									{
										ps.close();
										ps = null;
									}
									
									// A lineno of 0 means no receipt line exists, so the else
									// branch sends empty result fields marked protect='1'.
									if(lineno>0)
									{
										// The line number is placed in the SQL as a quoted literal
										// while only the experiment number is bound; for example,
										// a maximum of 3 yields line_no = '3'.
										strsql2="select  proc_result,expr_conclusion from expr_rcp where expr_no=? and line_no = '"+lineno+"' ";
										System.out.println("select sql is called:::"+strsql2);
										ps=conn.prepareStatement(strsql2);
										ps.setString(1, exprNo);
										rs2 = ps.executeQuery();
										if(rs2.next())
										{
											procResult=rs2.getString(1);
											expr_conclusion=rs2.getString(2);
											
										}
										
										// protect='0' is sent with the latest line's values. A
										// value stays empty if the row was not found or its column
										// is null.
										valueXmlString.append("<expr_rcp_proc_result protect = '0'>").append("<![CDATA[").append((procResult==null)?"":procResult)
										.append("]]>").append("</expr_rcp_proc_result>\r\n");
										valueXmlString.append("<expr_rcp_expr_conclusion protect = '0'>").append("<![CDATA[").append((expr_conclusion==null)?"":expr_conclusion)
										.append("]]>").append("</expr_rcp_expr_conclusion>\r\n");
										
										if(rs2 != null)
										{
											rs2.close();
											rs2 = null;
										}
										if(ps != null)
										{
											ps.close();
											ps = null;
										}
										
										System.out.println("control checking --> 1");
									}
									else
									{
										System.out.println("control checking --> 2");
										valueXmlString.append("<expr_rcp_proc_result protect = '1'>").append("<![CDATA[").append("")
										.append("]]>").append("</expr_rcp_proc_result>\r\n");
										valueXmlString.append("<expr_rcp_expr_conclusion protect = '1'>").append("<![CDATA[").append("")
										.append("]]>").append("</expr_rcp_expr_conclusion>\r\n");
										System.out.println("There is no record in Receipt, So you cannot update receipt");
									}
								}
								else
								{
									// No confirmed experiment matched, so every field is cleared.
									// Here the receipt fields get protect='0', unlike the
									// no-receipt case above.
									valueXmlString.append("<expr_date>").append("</expr_date>\r\n");
									valueXmlString.append("<proj_code>").append("<![CDATA[").append("")
									.append("]]>").append("</proj_code>\r\n");
									valueXmlString.append("<project_descr>").append("<![CDATA[").append("")
									.append("]]>").append("</project_descr>\r\n");
									valueXmlString.append("<lot_no>").append("<![CDATA[").append("")
									.append("]]>").append("</lot_no>\r\n");
									valueXmlString.append("<quantity>").append("<![CDATA[").append("")
									.append("]]>").append("</quantity>\r\n");
									valueXmlString.append("<experiment_status>").append("<![CDATA[").append("")
									.append("]]>").append("</experiment_status>\r\n");
									valueXmlString.append("<experiment_learning>").append("<![CDATA[").append("")
									.append("]]>").append("</experiment_learning>\r\n");
								
									valueXmlString.append("<expr_rcp_proc_result protect = '0'>").append("<![CDATA[").append("")
									.append("]]>").append("</expr_rcp_proc_result>\r\n");
									valueXmlString.append("<expr_rcp_expr_conclusion protect = '0'>").append("<![CDATA[").append("")
									.append("]]>").append("</expr_rcp_expr_conclusion>\r\n");
								}

							// Detail and Root are closed only inside the expr_no branch.
							valueXmlString.append("</Detail>\r\n");

							valueXmlString.append("</Root>\r\n");
	
							// On the found path ps is already null. When no row matched, this
							// closes the header statement.
							if (ps != null)
							{
								ps.close();
								ps = null;
							}	
						} 
						break;


				}
			}
			catch(Exception e)
			{
				System.out.println("Exception ::::::::::: "+e.getMessage());
				e.printStackTrace();

			}
			finally
			{
				try
				{
					// A failure while closing is only logged, and the field is left null only
					// after a successful close.
					if(conn != null)
		        	{
		        		System.out.println("The connection has been closed on itemchanged!....");
		        		conn.close();
		        		conn = null;
		        	}
				}
				catch(Exception e)
		        {
					System.out.println("Exception to close conn on itemchanged!...."+e.getMessage());
		        }
			}
		
			// The buffer is returned even after a caught exception, so callers may receive a
			// partial document.
			return valueXmlString.toString();
	}


}
