/*
 * Validates the header form of the expr_aim master and returns an error string, which is empty
 * when no check fails. The string overload parses its XML inputs into DOM documents and passes
 * them to the Document overload. That overload opens a connection, reads the user id from
 * xtraParams and, for form 1, walks the children of the Detail1 element, checking aim_code, descr
 * and det_descr. getCount runs a COUNT query on the caller's connection to tell whether a new aim
 * code already exists. The connection and statement opened by the Document overload are closed in
 * its finally block on every exit, including early returns.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorEJB;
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
 * <h3>Validator bean for the expr_aim master</h3>
 */

@Stateless
public class RndExprAim extends ValidatorEJB implements  RndExprAimRemote, RndExprAimLocal
{
  
	/**
	 * <p>
	 * Validation without input; always returns an empty error string.
	 * </p>
	 */	
		@Override
		public String wfValData() throws RemoteException ,ITMException
		{
			return "";
		}

		@Override
		public String wfValData(String xmlString, String xmlString1,
				String xmlString2, String objContext,String editFlag,String xtraParams) throws RemoteException,ITMException 
				{
					Document dom = null;
					Document dom1 = null;
					Document dom2 = null;
					String errString = null;
					try
					{
						//converting xml data to dom object
						dom = this.parseString(xmlString);
						dom1 = this.parseString(xmlString1);
						// xmlString2 is optional: when blank, dom2 stays null. Wrapping it in a
						// Root element lets several sibling elements parse as one document. A null
						// xmlString2 throws on trim, and the catch below raises that as
						// ITMException.
						if(xmlString2.trim().length() > 0)
						{
							dom2 = this.parseString( "<Root>"+xmlString2+"</Root>" );
						}
						// The returned error string comes entirely from the Document overload;
						// this method only parses and converts exceptions.
						errString = wfValData(dom,dom1,dom2,objContext,editFlag,xtraParams);
						
					}
					catch(Exception e)
					{
						// Any parse or validation exception is logged and raised as ITMException.
						System.out.println("Exception : RndExprAimEJB : wfValData(String xmlString) : ==>\n"+e.getMessage());
						throw new ITMException(e);
					}
					return errString;

					
				}
		
		
		
		@Override
		public String wfValData(Document dom, Document dom1, Document dom2,String objContext, String editFlag, String xtraParams) throws RemoteException,ITMException
			{
				// Starts empty, so an empty return means every check passed; each failing check
				// replaces it with the message from getErrorString.
				String errString  = "" ;
			    
			    Connection conn = null ;
			    Statement stmt = null;
			    PreparedStatement pstmt=null;
			    ResultSet rs =null;
			    
			    
			    String applDateFormat = "";
			    String dbDateFormat = "";
			    String userId = "";
			    GenericUtility genericUtility = null;
			    int childNodeListLength = 0;
			    int currentFormNo=0;




			    System.out.println("\n\n\n\n\n\n\n\n\n\n RndExprAimEJB[wfValData()]");
			    
			    //getting application and database date formats
			    try
			    {
			    	// A failure here is only logged, and both format strings stay empty for the
			    	// rest of the method.
			    	applDateFormat = getApplDateFormat();
			    	dbDateFormat = getDBDateFormat();
			    }
			    catch(Exception e)
			    {
			    	System.out.println("Exception :[RndExprAimEJB]While Getting Date Format"+e.getMessage());
			    }
			    SimpleDateFormat dbdf = new SimpleDateFormat("dd-MM-yy");
				 Date dbDate = new Date();
				 SimpleDateFormat adf = new SimpleDateFormat(applDateFormat);
				 SimpleDateFormat ddf = new SimpleDateFormat(dbDateFormat);

			    try
			    {
					  conn = getConnection();
					  
					  stmt = conn.createStatement();
					  System.out.println(xtraParams);
					//@Set The User Id Here
					  userId = this.getValueFromXTRA_PARAMS(xtraParams, "userId" ); 	
										System.out.println("userId:::"+userId);
						
					   genericUtility = GenericUtility.getInstance();
						   
					    

					      // A null or blank objContext leaves the form number at 0, which falls to
					      // the default case and validates nothing. A non-numeric value throws and
					      // is raised as ITMException by the catch below.
					      if( objContext!= null && objContext.trim().length()>0 )
							{
					    	  currentFormNo = Integer.parseInt(objContext);
							}
						
						
					   // Only form 1 has checks; form 2 only logs, and any other number, including
					   // the default 0, returns the empty string.
					   switch( currentFormNo )
						{
							case 1 :
									
								NodeList parentNodeListDt =
										dom.getElementsByTagName("Detail1");
							
								// Assumes dom holds a Detail1 element; without one, item(0) is
								// null and the NullPointerException is raised as ITMException
								// below.
								Node parentNodeDt = parentNodeListDt.item(0); 
								// getChildNodes also returns whitespace text nodes between
								// elements; their names (such as #text) match none of the field
								// checks, so they are passed over.
								NodeList childNodeLstDt = parentNodeDt.getChildNodes(); 
								childNodeListLength = childNodeLstDt.getLength();
								System.out.println("childNodeListLength"+childNodeListLength);
								// validate each field of the header; stop at the first error
								for (int ctr =0 ; ctr < childNodeListLength ; ctr++)
								{
									Node childNodeDt = childNodeLstDt.item(ctr);
									System.out.println("childNode"+childNodeDt);
									String childNodeNameDt = childNodeDt.getNodeName();
									if (childNodeNameDt.equals("aim_code"))
									{
										String str_aim_code ="";
										str_aim_code = genericUtility.getColumnValue("aim_code", dom);
										
										System.out.println(":::::: The EDIT FLAG IS ::::: ="+editFlag);
										 try
					       	                {
					       	                        // The blank test uses the document's aim_code value
					       	                        // from getColumnValue, while the duplicate test
					       	                        // below uses this node's own text. A blank code
					       	                        // returns at once; the finally block still closes
					       	                        // the statement and connection.
					       	                        if (  str_aim_code == null || ( str_aim_code.trim().length() == 0 || str_aim_code.equals("")) )
					       	                           {
					       	                                   errString = getErrorString("aim_code","VTEXPAMCOD",userId);
					       	                                   return errString;
					       	                           }
					       	                        else
					       	                        {
					       	                                String fieldValue = "";
									                          
									                          // An aim_code element with no child node has no
									                          // text, so the duplicate lookup is skipped for it.
									                          if(childNodeDt.getFirstChild() != null)
									                          {
					       	                                fieldValue = childNodeDt.getFirstChild().getNodeValue();
											System.out.println("fieldValue::::::=="+fieldValue);
										     		            System.out.println("Edit Flag is :::::::::::::"+editFlag);  
					
					       	                                // a new aim code must not exist yet
					       	                                if (editFlag.equals("A"))
					       	                                {
					       	                                	  // Only add mode ("A") looks for an existing row, so
					       	                                	  // editing a record does not flag its own code. For
					       	                                	  // example, when expr_aim already holds one row with
					       	                                	  // this code, getCount returns 1 and VTEXAMCODP is
					       	                                	  // reported.
					       	                                	  int aimCount = getCount("expr_aim","aim_code",fieldValue,conn);
					       	                                	  System.out.println("Inside aim_code for checking Count Already present  ::::"+aimCount);
					       	                                	  if (aimCount == 1)
										    			             {
										    			                   
										        		   	    	 errString = getErrorString("aim_code","VTEXAMCODP",userId);
										        		   	    	 // This break leaves the field loop, not just the try
										        		   	    	 // block, so descr and det_descr are not checked once
										        		   	    	 // a duplicate is found.
										        		   	    	 break;
										    			             }
					       	                                }
					       	                                
					       	                          }
					       	                        }
					       	                    }
					       	                  catch ( Exception ex )
					       	                    {
					       	                        // Exceptions inside the aim_code check are only
					       	                        // printed; the loop then goes on to the next field.
					       	                        System.out.println( "The Exception == " + ex );
					       	                        
					       	                    }
										
									}
									
									// descr and det_descr are reported only when getColumnValue
									// returns null for them; each check fires when the loop
									// reaches that element.
									if (childNodeNameDt.equals("descr") && genericUtility.getColumnValue("descr", dom) == null)
									{
										errString = getErrorString("DESCR","VTEXPAMDES",userId);
										break;
									}
									if (childNodeNameDt.equals("det_descr") && genericUtility.getColumnValue("det_descr", dom) == null)
									{
										errString = getErrorString("det_descr","VTEXPADDES",userId);
										break;
									}
								}
								break;
							case 2 :
								System.out.println("Case 2 of wfValData()::RndExprAimEJB");
								break;
							default :
								break;
						}
			    }

				
		catch(Exception e)
			{
				// Exceptions are logged and raised as ITMException.
				System.out.println("Exception : RndExprAimEJB : wfValData(String xmlString) : ==>\n"+e.getMessage() );
				throw new ITMException(e);
			}
		finally
		{
			// Closes whatever the try block opened; a failure while closing is printed and does
			// not change the returned error string.
			try
			{
				if(pstmt != null)
					{
					   pstmt.close();
					   pstmt = null;
					}
				if(stmt != null)
					{
					   stmt.close();
					   stmt = null;
					}
				if(conn != null)
					{
						   conn.close();
						   conn = null;
					}	
				if(rs != null)
					{
						   rs.close();
						   rs = null;
					}
				
			}
			catch(Exception e)
			{
				System.out.println("Exception : RndExprAimEJB :closing connection ==>\n");
				e.printStackTrace();
			}
		}
	return errString; 
 }

		/**
		 * Counts the rows of tableName whose fieldName column equals fieldValue, with the value
		 * bound as a statement parameter and a null value bound as an empty string. Any exception
		 * is printed and the method returns 0. The connection belongs to the caller and is left
		 * open.
		 */
		int getCount( String tableName, String fieldName, String fieldValue,
				Connection conn ) {

			PreparedStatement pstmt = null;
			ResultSet rs = null;
			int count = 0;

			try {
				if ( fieldValue == null ) {
					fieldValue = "";
				}
				String sql = ""  
						+ "SELECT COUNT(*) AS COUNT FROM" +" "+ tableName +" "+ "WHERE"  +" "+ fieldName +" "+ "="  +" "+ "?"
						;
				System.out.println( "sql::" + sql );
				pstmt = conn.prepareStatement( sql );
				pstmt.setString( 1, fieldValue );
				rs = pstmt.executeQuery();

				if (rs.next()) {
					System.out.println("inside getCount");
					count = rs.getInt( "COUNT" );
					System.out.println("************* COUNT IN  " + tableName + " ********" + count);
					
				}
				rs.close();
				rs = null;
			
				pstmt.close();
				pstmt = null;
							
			} 
			catch ( Exception e ) {
				System.out.println( "Inside getCount Exception *******" + e.getMessage() );
				
			}

			return count;
			
		}
		

}
