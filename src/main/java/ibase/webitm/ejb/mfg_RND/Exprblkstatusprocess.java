/*
 * Validates and applies a status change for a confirmed experiment of type BLK. The string
 * overload parses the header and detail XML and hands both Documents to the Document overload.
 * That overload opens its own connection with auto-commit off and reads the experiment number,
 * status, learning and receipt values from the header. It checks the experiment in EXPR_HDR, then
 * checks the status against GENCODES for module W_RND_EXPR_BLK_STATUS, or module X when that
 * module has no status codes. Only on a single match does it update the header and the latest
 * EXPR_RCP line, then commit. The returned string is message text from ITMDBAccessEJB, or empty
 * when none was set.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ProcessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.Stateless;

import org.w3c.dom.Document;

@Stateless
public class Exprblkstatusprocess extends ProcessEJB implements ExprblkstatusprocessRemote, ExprblkstatusprocessLocal
{

	GenericUtility genericUtility = GenericUtility.getInstance();
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	/**
	 * Passed to the three-argument getErrorString calls for status errors; nothing in this class
	 * assigns it, so those calls always get "".
	 */
	String userId = "";

	/**
	 * Does no work and returns an empty string.
	 */
	public String process() throws RemoteException, ITMException {
		return "";
	}

	/**
	 * A null or blank string leaves its Document null. Any exception, including one from the
	 * Document overload, is printed and rethrown wrapped in ITMException.
	 */
	public String process(String xmlString, String xmlString2, String objContext,String xtraParams) throws RemoteException,ITMException 
	{
		Document dom = null;
		Document domHdr = null;
		
		System.out.println("xmlString2--------------*>"+xmlString2);
		
		GenericUtility genericUtility = GenericUtility.getInstance();
		try 
		{

			if ((xmlString != null) && (xmlString.trim().length() != 0)) 
			{
				domHdr = genericUtility.parseString(xmlString);
			}
			if ((xmlString2 != null) && (xmlString2.trim().length() != 0))
			{
				dom = genericUtility.parseString(xmlString2);
			}
			
			return  process(domHdr, dom, objContext, xtraParams);

		} 
		catch (Exception e) 
		{
			System.out.println("Exception :CloseExprEJB" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}

	}

	public String process(Document domHdr, Document dom,
			   String objContext, String xtraParams) 
			   throws RemoteException, ITMException
			   {
		String errString = "";
		int statusCnt = 0;

		Connection conn = null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String select_sql="";
		int count=0,lineNo=0;
		String exprStatus="",expr_no="";
		
		GenericUtility genericUtility = GenericUtility.getInstance();
		try 
			{
			conn = new ConnDriver().getConnectDB("DriverITM");
			// With auto-commit off, the header and receipt updates become permanent together at
			// the commit below, or are rolled back together when an exception occurs.
			conn.setAutoCommit(false);
			expr_no=genericUtility.getColumnValue("expr_no",domHdr);
			exprStatus = genericUtility.getColumnValue("experiment_status",domHdr);
			String exprLearning = genericUtility.getColumnValue("experiment_learning",domHdr);
			
			String modName = "W_RND_EXPR_BLK_STATUS";
			String defaultModName = "";
			statusCnt = 0;
			String  proc_result = genericUtility.getColumnValue("expr_rcp_proc_result",domHdr);
			String expr_conclu = genericUtility.getColumnValue("expr_rcp_expr_conclusion",domHdr);
			
			// A null experiment number gets the VTEXCL005 message, and nothing is updated.
			if (expr_no!=null)
			{
				
				// A result of 0 means there is no confirmed EXPR_HDR row of type BLK with this
				// number. A query failure inside getCountFromTable is only printed and also yields
				// 0, so it is reported as VTEXCL004 instead of being thrown.
				int exprCount = getCountFromTable(expr_no, "BLK", conn);	
			if (exprCount == 0)		
			{
				System.out.println("the expr_no is invalid or type of expr_no is not 'BLK'");
				errString = itmDBAccessEJB.getErrorString("expr_no","VTEXCL004",  "", "",conn);
				
				
			}
			else
			{
				// A missing status gets VTEXCL003 and leaves statusCnt at 0, so the update block
				// below is skipped.
				if(exprStatus == null)
				{
					
					exprStatus = "";
					errString = itmDBAccessEJB.getErrorString("experiment_status","VTEXCL003",userId);
				}
				else
				{
					select_sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ? ";
					System.out.println("Checking first Count inside status");
					// With an empty status the helper binds only two parameters, so this counts
					// every EXPERIMENT_STATUS code configured for the module.
					statusCnt = checkValueInGencodes(modName,"EXPERIMENT_STATUS","",select_sql,conn);
					
					if (statusCnt > 0)
					{
						select_sql ="SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
						// The module has codes of its own, so the status must be one of them; the
						// count of exact matches replaces statusCnt and decides whether the update
						// runs.
						statusCnt = checkValueInGencodes(modName,"EXPERIMENT_STATUS",exprStatus,select_sql,conn);
						if (statusCnt == 0)
						{
							errString = itmDBAccessEJB.getErrorString("experiment_status","VTEXCL003",userId);
						}
					}
					else
					{
						// Always true here, since this branch is reached only when statusCnt is not
						// greater than zero.
						if (statusCnt == 0)
						{
							// no status codes under this module: fall back to the default module "X"
							defaultModName="X";
							select_sql = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ?  AND FLD_VALUE = ? ";
							statusCnt = checkValueInGencodes(defaultModName,"EXPERIMENT_STATUS",exprStatus,select_sql,conn);
							if (statusCnt == 0)
							{
								errString = itmDBAccessEJB.getErrorString("experiment_status","VTEXCL003",userId);
							} 
						} 
					} 
					
				}

				// Null values become "", so the updates bind empty strings and never nulls.
				if(exprLearning == null)
				{
					exprLearning = "";
				}
				if(proc_result == null)
				{
					proc_result = "";
				}
				if(expr_conclu == null)
				{
					expr_conclu = "";
				}
	             // The update runs only when exactly one GENCODES row matched. A count of 0 has
	             // already set an error message, and a count of 2 also skips the update.
	             if( statusCnt == 1)
	             {
	            	 String updSql3 = "UPDATE EXPR_HDR SET experiment_status=? , experiment_learning=? WHERE EXPR_NO =  ?";
						pstmt = conn.prepareStatement(updSql3);
						pstmt.setString(1, exprStatus);
						pstmt.setString(2, exprLearning);
						pstmt.setString(3, expr_no);
						count = 0;
						// The number of header rows changed is kept in count and decides the
						// success message further down.
						count = pstmt.executeUpdate();
						pstmt.close();
						pstmt = null;
							
						
						System.out.println("\ncount before updating receipt: 0");
						//UPDATE EXPR_RECEIPT TABLE START								
						
						 String sql_lineNo = "select max(line_no) as max from expr_rcp where expr_no= ? ";
						 System.out.println("select sql is called:::"+sql_lineNo);	
						 pstmt = conn.prepareStatement(sql_lineNo);
						 pstmt.setString(1, expr_no);
						 // MAX over no rows returns one row holding NULL. getInt turns that into
						 // 0, so lineNo stays 0 and the receipt update is skipped.
						 rs = pstmt.executeQuery();	
						 if (rs.next())
						 {
							 lineNo = rs.getInt("max");
							 System.out.println("lineNo:::"+lineNo);
						 }
						 rs.close();
						 rs = null;
						 pstmt.close();
						 pstmt = null;
						 if (lineNo>0)
						 {
							 // Only the receipt line with the highest line_no for the experiment
							 // is changed.
							 String updSql2 = "update expr_rcp set proc_result=? , expr_conclusion=? where expr_no = ? and line_no = '"+lineNo+"' ";
							 System.out.println("updSql is called:: " + updSql2);
							 pstmt = conn.prepareStatement(updSql2);
							 pstmt.setString(1, proc_result);
							 pstmt.setString(2, expr_conclu);
							 pstmt.setString(3, expr_no);
							 int countRec = 0;
							 countRec = pstmt.executeUpdate();
							 System.out.println("\ncount after updating receipt: " + countRec);
							 pstmt.close();
							 pstmt = null;
							 // The receipt row count is only logged; it affects neither the
							 // returned text nor the commit.
							 if (countRec == 1) 
							 {
								 System.out.println("\n\n===== Receipt updated ====");
							 } 
							 else 
							 {
								 System.out.println("\n\n===== Receipt not updated ====");
							 }
						 }
						 else
						 {
							 System.out.println("There is no record in Receipt, So you cannot update receipt");
						 }
						 //UPDATE EXPR_RECEIPT TABLE END
						
							
						System.out.println("updSql is called:::::::::::::::::: " + updSql3);
						// VTEXCL002 is returned only when exactly one header row changed. On this
						// path no error was set, so any other count returns "".
						if (count == 1) 
						{
							System.out.println("\n\n===== Status updated ====");
							errString = itmDBAccessEJB.getErrorString("","VTEXCL002","","",conn);
						} 
						else 
						{
							System.out.println("\n\n===== Table not updated ====");
						}
						
	             }

			}
		}//main if
		else
		{
			System.out.println("expr_no is null");
			errString = itmDBAccessEJB.getErrorString("expr_no","VTEXCL005","","",conn);
		}
			// The commit is also reached on the validation-error paths, where nothing has been
			// written.
			conn.commit();	
			
		}catch (Exception e) 
		{
			System.out.println("Exception [ExprstatusprocessEJB]::"+e.getMessage());
			e.printStackTrace();
			try
			{
				// If connecting failed, conn is null and this call throws; that error, like any
				// rollback failure, is only printed, and the original exception is still rethrown.
				conn.rollback();
			}
			catch (Exception d)
			{
				System.out.println("Exception ==>"+ d.getMessage());
			}
			throw new ITMException(e);
		} 
		finally
		{
			// The connection is closed on every path, so each call uses a fresh one.
			if (conn != null)
			{
				try 
				{
					 
					conn.close();
					conn = null;
				} 
				catch (Exception e) 
				{

					System.out.println("Exception ==>" + e.getMessage());
				}
			}
		}
		
		return errString;
	}
	
	
	/**
	 * Counts EXPR_HDR rows that are confirmed and match both the number and the type. On any
	 * exception it prints the message and returns 0 instead of throwing.
	 */
	private int getCountFromTable(String exprNo, String exprType, Connection conn)
	{
		PreparedStatement pstmt = null;             
		ResultSet rs = null;        
		int count = 0;
		try
		{   
			pstmt = conn.prepareStatement("SELECT COUNT(1) as count FROM EXPR_HDR WHERE CONFIRMED='Y' AND EXPR_NO = ? AND EXPR_TYPE = ?");
			pstmt.setString(1, exprNo);
			pstmt.setString(2, exprType);
            rs = pstmt.executeQuery();
			if(rs.next()) 
			{
				count = rs.getInt("count");									
				System.out.println("************* COUNT IN  EXPR_HDR ********"+count);
			}	
			rs.close();
			pstmt.close();
		}  
	   catch(Exception e) 
		{
		  System.out.println("Inside getCountFromRefTable Exception *******"+e.getMessage());
		}

		return count;
	}

	/**
	 * The SQL must have two placeholders when exprStatus is empty and three otherwise, and
	 * exprStatus must not be null. It returns the count column of the first row; any failure is
	 * wrapped in ITMException.
	 */
	private int checkValueInGencodes(String mod_name, String fld_name, String exprStatus, String sql,Connection conn)throws ITMException 
	{
		
		PreparedStatement pstmt1 = null;
		ResultSet rs1 = null;
		
		int cnt=0;
		
		System.out.println("exprStatus"+exprStatus);
		

		try 
		{
			
			System.out.println(sql);
			pstmt1 = conn.prepareStatement(sql);
			// an empty status only checks whether the module has any codes
			if (exprStatus.equals(""))
			{
				pstmt1.setString(1, fld_name );
				pstmt1.setString(2, mod_name);
			}
			
			else
			{
	 		pstmt1.setString(1,fld_name);
			pstmt1.setString(2,mod_name);
			pstmt1.setString(3, exprStatus);
			}
			rs1 = pstmt1.executeQuery();

			if (rs1.next()) 
			{
				cnt =rs1.getInt("count");
			}
			
			if (pstmt1 != null) 
			{
			    pstmt1.close();
			    pstmt1 = null;
			}
			
			if (rs1 != null) 
			{
			    rs1.close();
			    rs1 = null;
			}

			
			return cnt;

		} 
		catch (Exception e) 
		{

			System.out.println("Exception ::" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} 
		
	}
	
}
