/*
 * Stateless EJB that answers field-change events on a form by returning an XML reply of values to
 * set. The string overload parses up to three XML payloads into DOM documents and passes them to
 * the Document overload. That overload opens a connection through a JNDI lookup and picks a branch
 * from the form number and the changed column. It then fills site, item and QC-table values with
 * single-value lookups through getValueFromRefTable. Errors are caught and turned into
 * GenericUtility error strings, and the connection is closed in finally.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.AppConnectParm;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ITMDBAccessLocal;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

import org.w3c.dom.Document;

@Stateless
public class RndTr extends ValidatorEJB implements RndTrRemote,RndTrLocal
{

	public RndTr()
	{
	}

	/**
	 * Satisfies the no-argument interface method; it does no work and returns an empty string.
	 */
	public String itemChanged() throws RemoteException, ITMException
	{
		return "";
	}
	
	 /**
	  * Each non-blank XML string is parsed into a DOM, while a null or blank string leaves its
	  * document null. objContext is passed on as the form number (currentForm) of the Document
	  * overload, whose XML is returned. A parse or other failure returns GenericUtility's error
	  * string instead.
	  */
	 public String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException
     {
		 Document doc = null;
		 Document doc1 = null;
		 Document doc2 = null;		
		 String errString = "";
		 GenericUtility genericUtility = GenericUtility.getInstance();
		
		 try
		 {
			 if(xmlString != null && xmlString.trim().length() != 0)
	         {
				 doc = genericUtility.parseString(xmlString);
				 System.out.println(" xmlString -- itemChanged ====> "+xmlString);
	         }
			 if(xmlString1 != null && xmlString1.trim().length() != 0)
	         {
				 doc1 = genericUtility.parseString(xmlString1);
				 System.out.println("xmlString 1 ----item =====> "+xmlString1);		

	         }
	         if(xmlString2 != null && xmlString2.trim().length() != 0)
	         {
	        	 doc2 = genericUtility.parseString(xmlString2);
	        	 System.out.println(" xmlString 2 ----itemChanged ===> "+xmlString2);
	         }	        
	         
	         errString = itemChanged(doc, doc1,doc2, objContext, currentColumn, editFlag, xtraParams);
	         System.out.println(" ErrString : "+ errString);
			
		 }
		 catch(Exception exception)
		 {
		 System.out.println(" Exception : RndTrEJB : itemChanged(String, String): "+exception.getMessage()+":");
		 errString = genericUtility.createErrorString(exception);
		 }
		 System.out.println(" RETURNING from RndTrEJB ITEMCHANGED ");
		 return errString;

        
    }

	 public String itemChanged(Document docExpr, Document docExprRcp, Document docExprTes, String currentForm, String currentColumn, String editMode, String xtraParams) throws RemoteException, ITMException
	 {
			Connection connection = null;
			Statement statement = null;
			ResultSet resultset = null;		
			String exprNo = "";
			String lineNo = "";
			String siteCode = "";
			String siteDescr = "";
			int caseNo = 0;
			StringBuffer valueXmlString = new StringBuffer();
			GenericUtility genericUtility = GenericUtility.getInstance();

		
			try
			{
				AppConnectParm appConnectParm = new AppConnectParm();
				Properties properties = appConnectParm.getProperty();
				InitialContext initialContext = new InitialContext(properties);
				// The connection comes from the ITMDBAccessEJB bean bound under this local JNDI
				// name, with lookup properties from AppConnectParm, and the finally block below
				// closes it.
				ITMDBAccessLocal itmDbAccessLocal = (ITMDBAccessLocal) initialContext.lookup("ibase/ITMDBAccessEJB/local");
				connection = itmDbAccessLocal.getConnection();
				
				// The statement created here is never used (it is closed in finally); the two login
				// lookups below also discard their results.
				statement = connection.createStatement();				
				genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginCode");
				genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
				// Of the extra parameters, only the login site code feeds the reply, as the
				// site_code set for the itm_default column.
				String loginSiteCode = this.getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
				System.out.println(" XTRA PARAMS IN RND TR GEN. "+xtraParams);
				System.out.println("Site Code: "+loginSiteCode);				

				// A null or blank form leaves caseNo at 0, which matches no case. A non-numeric
				// form throws NumberFormatException, caught below, and because the buffer is still
				// empty the reply is only the error string.
				if(currentForm!= null && currentForm.trim().length() > 0)
				{
					caseNo = Integer.parseInt(currentForm);
				}
	
	
				// The reply opens with a header that echoes editMode. Each branch adds its values
				// inside Detail1, and Root is closed after the switch.
				valueXmlString = new StringBuffer(
				"<?xml version=\"1.0\" encoding='"+CommonConstants.ENCODING+"'?>\r\n<Root>\r\n" +
				"<header>\r\n" +
				"<editFlag>").append(editMode).append("</editFlag>\r\n" +
					  "</header>\r\n");               

				// Only form 1 has handlers. Any other number, e.g. 2, yields just the header and
				// the closing Root tag.
				switch(caseNo)
				{
			
							case 1:	
								System.out.println(" Case1 ");						 
								valueXmlString.append(" <Detail1>\r\n ");
								// currentColumn is trimmed before matching, and a null column
								// throws and ends in the error reply. A column that matches no
								// branch still yields an empty Detail1 element.
								if(currentColumn.trim().equals("itm_default"))
								{
									System.out.println("Itm default");
									 // For itm_default, the site is set to the login site and its
									 // SITE.DESCR.
									 valueXmlString.append("<site_code  >").append(loginSiteCode).append("</site_code\r\n>");
									 siteDescr = getValueFromRefTable("SITE", "SITE_CODE", loginSiteCode, "DESCR",connection);
									 valueXmlString.append("<site_descr>").append(siteDescr).append("</site_descr\r\n>");
								}
								else
								if(currentColumn.trim().equals("site_code"))
								{
									siteCode = genericUtility.getColumnValue("site_code", docExpr);
									siteDescr = getValueFromRefTable("SITE", "SITE_CODE", siteCode, "DESCR",connection);						
									valueXmlString.append("<site_descr>").append(siteDescr).append("</site_descr\r\n>");
								}	
								else
								if(currentColumn.trim().equals("expr_no"))
								{
									exprNo = genericUtility.getColumnValue("expr_no", docExpr);
									System.out.println(" ****EXPR NO FROM  DOM  ====> "+exprNo);
									// The site is taken from the EXPR_HDR row of the chosen
									// expr_no, not from the form. It is sent with protect='1',
									// followed by its SITE.DESCR.
									siteCode = getValueFromRefTable("EXPR_HDR", "EXPR_NO",exprNo, "SITE_CODE",connection);
									valueXmlString.append("<site_code protect = '1' >").append(siteCode).append("</site_code\r\n>");
									siteDescr = getValueFromRefTable("SITE", "SITE_CODE", siteCode, "DESCR",connection);
									valueXmlString.append("<site_descr>").append(siteDescr).append("</site_descr\r\n>");		
								} 
								else
								if(currentColumn.trim().equals("qc_tableno"))
								{
									String qcTableNo = "";
									String qcTableNoDescr = "";
									qcTableNo = genericUtility.getColumnValue("qc_tableno", docExpr);
									System.out.println(" ****qcTableNo FROM  DOM  ====> "+qcTableNo);
									// Only the description of the entered QC table is sent back;
									// the table number stays as typed.
									qcTableNoDescr = getValueFromRefTable("QC_TABLES", "QC_TABLENO",qcTableNo, "TABLE_DESCR",connection);
									System.out.println(" ****************  qcTableNoDescr ====> "+qcTableNoDescr);
									valueXmlString.append("<qc_tableno_descr>").append(qcTableNoDescr).append("</qc_tableno_descr\r\n>");
								}
								else
								if(currentColumn.trim().equals("line_no"))
								{
									String sql = "";
									String itemCode = "";
									String orderNo = "";
									String sqlOrderNo = "";
									String qcTableNo = "";
									String qcTableNoDescr = "";
									String itemDescr = ""; 
									
									exprNo = genericUtility.getColumnValue("expr_no", docExpr);
									System.out.println(" ****EXPR NO FROM  DOM  ==183==> "+exprNo);
									lineNo = genericUtility.getColumnValue("line_no", docExpr);
									System.out.println(" ****lineNo FROM  DOM  ==182==> "+lineNo);
									
									// When line_no changes, the QC order, item and QC table come
									// from the EXPR_RCP row for this expr_no and line_no, falling
									// back to EXPR_HDR and ITEM. The branch runs only when both
									// form values are non-null.
									if(exprNo != null && lineNo != null)
									{
										sqlOrderNo = " SELECT COUNT(*) AS COUNT FROM EXPR_RCP  WHERE EXPR_NO =  ?  AND LINE_NO = ? " ;						
										System.out.println(" SQL ORDER NO ::::::192::::::: "+sqlOrderNo);						
										PreparedStatement stmtOrder = connection.prepareStatement(sqlOrderNo);
										stmtOrder.setString(1, exprNo);
										stmtOrder.setString(2, lineNo);
										ResultSet rsOrder = stmtOrder.executeQuery();
										int rcpLineCnt = 0;
										if(rsOrder.next())
										{
											// The COUNT alias can be read as "count" because JDBC
											// matches column labels without regard to case.
											rcpLineCnt = rsOrder.getInt("count");
											
										}
										rsOrder.close();
										rsOrder = null;
										stmtOrder.close();
										stmtOrder = null;			
										
										// With no EXPR_RCP row for this expr/line pair, all five
										// fields are sent blank. The item and QC-table tags after
										// this if/else are then appended again, with empty values
										// and empty lookups.
										if(rcpLineCnt == 0)
										{
											valueXmlString.append("<item_code>").append("").append("</item_code\r\n>");
											valueXmlString.append("<item_descr>").append("").append("</item_descr\r\n>");
											valueXmlString.append("<qorder_no>").append("").append("</qorder_no\r\n>");
											valueXmlString.append("<qc_tableno>").append("").append("</qc_tableno\r\n>");
											valueXmlString.append("<qc_tableno_descr>").append("").append("</qc_tableno_descr\r\n>");
										}
										else
										{
											sqlOrderNo = " SELECT QORDER_NO FROM EXPR_RCP  WHERE EXPR_NO =  ?  AND LINE_NO = ? " ;						
											System.out.println(" SQL ORDER NO ::::::182:::::::: "+sqlOrderNo);						
											stmtOrder = connection.prepareStatement(sqlOrderNo);
											stmtOrder.setString(1, exprNo);
											stmtOrder.setString(2, lineNo);
											rsOrder = stmtOrder.executeQuery();
											orderNo = "";
											if(rsOrder.next())
											{
												// A null QORDER_NO is sent as an empty string.
												orderNo = rsOrder.getString(1) == null ? "" : rsOrder.getString(1);
												
											}
											rsOrder.close();
											rsOrder = null;
											stmtOrder.close();
											stmtOrder = null;						
											System.out.println(" QC ORDER NO ::::::197:::::::: "+orderNo);	
											valueXmlString.append("<qorder_no>").append(orderNo).append("</qorder_no\r\n>");									
		
											// Get Item Code
											sql = " SELECT ITEM_CODE,SPEC_REF FROM EXPR_RCP  WHERE EXPR_NO =  ?  AND LINE_NO = ? " ;						
											System.out.println(" SQL ORDER NO ::::::199:::::::: "+sql);						
											// SPEC_REF on the receipt line serves as the QC table
											// number, and null ITEM_CODE or SPEC_REF values become
											// empty strings.
											PreparedStatement stmt = connection.prepareStatement(sql);
											stmt.setString(1, exprNo);
											stmt.setString(2, lineNo);
											resultset = stmt.executeQuery();						
											if(resultset.next())
											{
												itemCode = resultset.getString(1) == null ?"" : resultset.getString(1);
												qcTableNo = resultset.getString(2) == null ?"" : resultset.getString(2);
												
											}
											// A blank item code on the line falls back to the
											// experiment header. For example, a line of expr E1
											// with ITEM_CODE null takes EXPR_HDR.ITEM_CODE of E1.
											if(itemCode.trim().length() == 0 || itemCode == null)
											{
												 sql = " SELECT ITEM_CODE FROM EXPR_HDR  WHERE EXPR_NO =  ?   " ;						
												 System.out.println(" SQL ORDER NO :::::214:::::::: "+sql);						
												 stmt = connection.prepareStatement(sql);
												 stmt.setString(1, exprNo);
												 resultset = stmt.executeQuery();
												 if(resultset.next())
												 {
													 // A null item code from the header is sent as "".
													 itemCode = resultset.getString(1) == null ? "" : resultset.getString(1);
												 }
											}	
											resultset.close();
											resultset = null;
											stmt.close();
											stmt = null;									
										} 
										System.out.println(" QC ORDER NO ::::::210:::::::: "+itemCode);	 
										// The item description is ITEM.DESCR of whichever code was
										// chosen, and an empty or unknown code gives an empty
										// description.
										valueXmlString.append("<item_code>").append(itemCode).append("</item_code\r\n>");
										itemDescr = getValueFromRefTable("ITEM", "ITEM_CODE", itemCode, "DESCR",	connection);
										valueXmlString.append("<item_descr>").append(itemDescr).append("</item_descr\r\n>");		
										// Without a SPEC_REF, the QC table defaults to
										// ITEM.QC_TABLE of the chosen item. Its TABLE_DESCR is
										// then looked up from the final value.
										if(qcTableNo.trim().length() == 0 || qcTableNo == null)
										{
											qcTableNo = getValueFromRefTable("ITEM", "ITEM_CODE", itemCode, "QC_TABLE",connection);
										}
										System.out.println(" ****************  qcTableNo ====> "+qcTableNo);
										valueXmlString.append("<qc_tableno>").append(qcTableNo).append("</qc_tableno\r\n>");	
										qcTableNoDescr = getValueFromRefTable("QC_TABLES", "QC_TABLENO",qcTableNo, "TABLE_DESCR",connection);
										System.out.println(" ****************  qcTableNoDescr ====> "+qcTableNoDescr);
										valueXmlString.append("<qc_tableno_descr>").append(qcTableNoDescr).append("</qc_tableno_descr\r\n>");									
									}
								 }	
								 valueXmlString.append("</Detail1>\r\n");	
								 break;
						}
			
			
						valueXmlString.append("</Root>\r\n");				
						System.out.println("\n ValueXmlString: "+valueXmlString+ " ::: ");
			
			   }catch(Exception exception)
			   {
				    System.out.println("Exception : RndTrEJB : itemChanged (Document,String) : "+exception.getMessage());
					// The error string is appended to whatever XML was built so far, so a late
					// failure returns a partial document followed by the error.
					valueXmlString = valueXmlString.append(genericUtility.createErrorString(exception));
			   }
				finally
			    {
					
			    	// Close failures are ignored, so the reply already built is still returned.
			    	try
				    {
			    		System.out.println(" =====> Closing Connection <====");		
			    		if(statement != null)
			    		{
			    			statement.close();
			    			statement = null;
			    		}
			    		if(connection != null)
			    		{
			    			connection.close();
			    			connection = null;
			    		}	
				    }
			    	catch(Exception d)
				    {
				    	
				    }
					
					
			    }		
			return valueXmlString.toString();			
		
	 }

	/**
	 * Returns one column of the first row whose key column equals keyValue. Table and column names
	 * are concatenated into the SQL text and only the key is bound, and every call here passes
	 * literal names. Errors are printed and swallowed, so no row, a null value or a failure all
	 * give an empty string.
	 */
	private String getValueFromRefTable(String tableName, String keyColumn,String keyValue, String valueColumn,Connection connection)
	 {
		 ResultSet resultset = null;
		 PreparedStatement stmt = null;
		 String query = "";
		 String value = "";
		 try 
		 {
			 // A null key is bound as an empty string rather than as SQL NULL.
			 if(keyValue == null)
			 {
				 keyValue = "";
			 }
			 query =" SELECT "+valueColumn+" FROM "+tableName+" WHERE "+keyColumn+" = ? ";
			 stmt = connection.prepareStatement(query);
			 stmt.setString(1, keyValue);
			 System.out.println(" ***** getValueFromRefTable ******* DESCR QUERY IS  "+query);
	
			 resultset = stmt.executeQuery();
	
			 if(resultset.next())
			 {
				 value = resultset.getString(1);
				 System.out.println(" ***** VALUE IN  "+tableName +"  IS **"+value);
			 }
			 resultset.close();
			 resultset = null;
			 stmt.close();
			 stmt = null;
		 }
		 catch (Exception e) 
		 {
			System.out.println(" <==== Inside getValueFromRefTable Exception =====> "+e.getMessage());			
		 }
		 if(value == null)
		 {
			 value = "";
		 }
		 return  value;
	 }
}
