/*
 * Validates an experiment status change, applies it to the experiment header and writes the latest
 * receipt's result, all in one transaction. The string overload parses the XML arguments into DOM
 * documents and hands them to the DOM overload. The DOM overload opens its own connection with
 * auto-commit off. It checks the experiment number against confirmed EXPR_HDR rows of type FOR,
 * then checks the status against GENCODES, before any update runs. The returned string is an
 * ITMDBAccessEJB error string, or empty when no branch set one.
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
public class Exprstatusprocess extends ProcessEJB implements  ExprstatusprocessRemote,ExprstatusprocessLocal
{
	@Override
	public String process() throws RemoteException, ITMException {
		// The no-argument form does no work and always returns an empty string.
		return "";
	}
	
	GenericUtility genericUtility = GenericUtility.getInstance();
	/**
	 * Builds the error strings the DOM overload returns; its status errors are built with userId
	 * below, which starts empty.
	 */
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	String userId = "";
	public String process(String xmlString,String xmlString2,String objContext,String xtraParams)
			throws RemoteException, ITMException {
		
		String errString = "";
		Document header = null;
		Document detailRcp = null;
		System.out.println("xmlString2--------------*>"+xmlString2);
	try{
		// A null or blank string leaves its document null, and null documents are passed on
		// unchanged to the DOM overload.
		if(xmlString!=null && xmlString.trim().length() != 0){
		     header= genericUtility.parseString(xmlString);
		}
		if(xmlString2 != null && xmlString2.trim().length() != 0){
			detailRcp = genericUtility.parseString(xmlString2);
		}
			errString = process(header, detailRcp,objContext,xtraParams);
		}
		
		catch(Exception e){
			System.out.println("Exception :CloseExprEJB"+e.getMessage()+":");
			e.printStackTrace();
			// Any failure is wrapped in a new ITMException, including an ITMException thrown by
			// the DOM overload.
			throw new ITMException(e);
		}
		return errString;
	}
	
	
	public String process(Document headerDom, Document detailDom, String objContext,String xtraParams)throws RemoteException, ITMException 
	{
		String sql = "";
		String errString = "";
		String modName = "";
		int count = 0;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pStmt = null;
		String experimentLearning = "";
		int statusCodeCnt = 0;
		int statusMatchCnt = 0;
		int lineNo = 0;
		GenericUtility genericUtility = GenericUtility.getInstance();
		try
		{
			
			ConnDriver connDriver = new ConnDriver();
			conn = connDriver.getConnectDB("DriverITM");
			// Auto-commit is off so both updates are committed together at the end; an exception
			// rolls them back.
			conn.setAutoCommit(false);
			// All values, including the receipt ones, are read from the header document
			String experimentNo = genericUtility.getColumnValue("expr_no",headerDom );
			String experimentStatus = genericUtility.getColumnValue("experiment_status",headerDom );
			experimentLearning = genericUtility.getColumnValue("experiment_learning",headerDom );
			String exprRcpProcResult = genericUtility.getColumnValue("expr_rcp_proc_result",headerDom );
			String exprRcpExprConclusion = genericUtility.getColumnValue("expr_rcp_expr_conclusion",headerDom );
			
				if(experimentNo != null)
				{
					// Counts EXPR_HDR rows with CONFIRMED='Y', this number and EXPR_TYPE 'FOR'. A
					// zero here rejects the number with VTEXCL004 and skips the status checks,
					// including a zero that comes from a swallowed query error.
					count = getCountFromTable(experimentNo,"FOR",conn);
					if (count == 0)
					{
						System.out.println("the expr_no is invalid or type of expr_no is not 'FOR'");						
						errString = itmDBAccessEJB.getErrorString("expr_no","VTEXCL004","","",conn);
					}
					else
					{
						if(experimentStatus == null)
						{
							experimentStatus = "";
							errString = itmDBAccessEJB.getErrorString("experiment_status","VTEXCL003",userId);
						}
						else
						{
							modName = "W_RND_EXPR_STATUS";
							String sql2Gencodes = "SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? AND MOD_NAME = ? ";

							System.out.println("Checking first Count inside status");
							// With an empty value the helper binds only field and module, so this
							// counts every EXPERIMENT_STATUS code defined for W_RND_EXPR_STATUS
							// rather than looking for a match.
							statusCodeCnt = checkValueInGencodes(modName,"EXPERIMENT_STATUS","",sql2Gencodes,conn);
							if(statusCodeCnt > 0)
							{
								// When the module defines codes, the status must be one of them; a
								// status missing from the module's rows gives 0 and VTEXCL003.
								statusMatchCnt = checkValueInGencodes(modName,"EXPERIMENT_STATUS",experimentStatus,"SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? " + "AND MOD_NAME = ?  AND FLD_VALUE = ? ",conn);
								if(statusMatchCnt ==0)
								{
									errString = itmDBAccessEJB.getErrorString("experiment_status","VTEXCL003",userId);
								}
							}
							else if(statusCodeCnt == 0)
							{
								// No status codes defined for the module, fall back to the default module "X"
								modName = "X";
								statusMatchCnt = checkValueInGencodes(modName,"EXPERIMENT_STATUS",experimentStatus,"SELECT COUNT(1) as count FROM GENCODES WHERE  FLD_NAME = ? " + "AND MOD_NAME = ?  AND FLD_VALUE = ? ",conn);
								if(statusMatchCnt ==0)
								{
									errString = itmDBAccessEJB.getErrorString("experiment_status","VTEXCL003",userId);
								}
							}
						}
					}
					if(experimentLearning ==null)
					{
						experimentLearning = "";	
					}
					if(exprRcpProcResult ==null)
					{
						exprRcpProcResult = "";	
					}
					if(exprRcpExprConclusion ==null)
					{
						exprRcpExprConclusion = "";	
					}
					// Updates run only when exactly one GENCODES row matched. Every error branch
					// leaves statusMatchCnt at 0, so nothing is written; a count of 2 writes
					// nothing and also sets no error string.
					if(statusMatchCnt == 1)
					{
						int rcpCount = 0;
						sql = "UPDATE EXPR_HDR SET experiment_status=? , experiment_learning=? WHERE EXPR_NO  = ?";
						
						PreparedStatement preparedStmt = conn.prepareStatement(sql);
						preparedStmt.setString(1, experimentStatus);
						
						preparedStmt.setString(2,experimentLearning);
						preparedStmt.setString(3, experimentNo);
						// count now holds the number of EXPR_HDR rows updated, replacing the
						// validation count.
						count = preparedStmt.executeUpdate();
						preparedStmt.close();
						preparedStmt = null;
						System.out.println("\ncount before updating receipt: " + rcpCount);
						
						//These lines get the last line_no to update the receipt
						
						String selSql = "select max(line_no) as max from expr_rcp where expr_no= ? ";
						System.out.println("select sql is called:::"+selSql);
						pStmt = conn.prepareStatement(selSql);
						pStmt.setString(1, experimentNo);
						// MAX over no rows still returns one row holding SQL NULL, which getInt
						// reads as 0, so an experiment without receipts leaves lineNo at 0.
						rs = pStmt.executeQuery();
						if(rs.next())
						{
							lineNo = rs.getInt("max"); 
						System.out.println("lineNo:::"+lineNo);
						}
						rs.close();
						rs = null;
						pStmt.close();
						pStmt = null;
						if(lineNo > 0)
						{
							// lineNo is written into the SQL text as a quoted literal, so only
							// three placeholders are bound below.
							String updSql = "update expr_rcp set proc_result=? , expr_conclusion=? where expr_no = ? and line_no = '"+lineNo+"' ";
							System.out.println("updSql is called:: "+updSql);
							PreparedStatement preparedStmt2 = conn.prepareStatement(updSql);
							preparedStmt2.setString(1, exprRcpProcResult);
							preparedStmt2.setString(2,exprRcpExprConclusion);
							preparedStmt2.setString(3, experimentNo);
							rcpCount = preparedStmt2.executeUpdate();
							System.out.println("\ncount after updating receipt: " + rcpCount);
							preparedStmt2.close();
							preparedStmt2 = null;
							// The receipt outcome is only logged; it changes neither errString nor
							// the transaction.
							if(rcpCount == 1)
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
							System.out.println("There is no record in Receipt"+", So you cannot update receipt");
						}
						
						System.out.println("updSql is called:::::::::::::::::: "+sql);
						if(count == 1)
						{
							System.out.println("\n\n===== Status updated ====");
							// VTEXCL002 is returned when exactly one header row changed, whatever
							// happened to the receipt.
							errString = itmDBAccessEJB.getErrorString("","VTEXCL002","","",conn);
						}
						else
						{
							System.out.println("\n\n===== Table not updated ====");
						}
					}	
				}
				else
				{
					System.out.println("expr_no is null");
					errString = itmDBAccessEJB.getErrorString("expr_no","VTEXCL005","","",conn);
				}
			// The commit also runs on validation failures, where no statement has written
			// anything.
			conn.commit();

		}
		catch(Exception e)
		{
			System.out.println("Exception [ExprstatusprocessEJB]::"+e.getMessage());
			e.printStackTrace();
			try
			{
				// If no connection was obtained, conn is null here; the resulting
				// NullPointerException is caught by the inner catch before the original exception
				// is rethrown.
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
			// Closes the connection this method opened, after either the commit or the rollback.
			if(conn != null)
			{		
				try{
					conn.close();
					conn = null;
				}
				catch (Exception d)
				{
					System.out.println("Exception ==>"+ d.getMessage());
				}
			}
		}
		return errString;
	}
	/**
	 * Counts confirmed experiment headers with the given number and type. Any exception is printed
	 * and the method returns 0 rather than throwing.
	 */
	private int getCountFromTable(String experimentNo,String experimentType,Connection conn)
			{
				PreparedStatement pStmt = null;
				ResultSet rs = null;
				int cnt = 0;
				
				try{
					String checkSql = "SELECT COUNT(1) as count FROM EXPR_HDR WHERE CONFIRMED='Y' AND EXPR_NO = ? AND EXPR_TYPE = ?";
					pStmt = conn.prepareStatement(checkSql);
					pStmt.setString(1, experimentNo);
					pStmt.setString(2, experimentType);
					rs = pStmt.executeQuery();
					if(rs.next()) 
					{
						cnt = rs.getInt("count");
						System.out.println("************* COUNT IN  EXPR_HDR ********"+cnt);
					}
					rs.close();
					pStmt.close();
				}
				catch (Exception e)
				{
					System.out.println("Inside getCountFromRefTable Exception *******"+e.getMessage());
				}
				return cnt;	
			}
	//Returns the number of GENCODES rows for the field name and module name,
		//also matching the field value when one is given
		private int checkValueInGencodes(String modName, String column_name,String value, String sql, Connection conn)throws ITMException 
		{
			PreparedStatement pStmt = null;
			ResultSet rs = null;
			int cnt = 0;
			System.out.println("exprStatus" + value);
			try
			{
				System.out.println(sql);
				pStmt = conn.prepareStatement(sql);
				// An empty value binds only field and module, for a two-placeholder query; any
				// other value is also bound as the third parameter. The sql text must therefore
				// carry the matching number of placeholders. A null value throws
				// NullPointerException, which is rethrown wrapped in ITMException.
				if(value.equals(""))
				{
					pStmt.setString(1,column_name);
					pStmt.setString(2,modName);
					
				}
				else
				{
					pStmt.setString(1,column_name);
					pStmt.setString(2,modName);
					pStmt.setString(3,value);
				}	
				rs = pStmt.executeQuery();
				if(rs.next())
				{
					// The query is a COUNT, so it yields one row, read here through its alias
					// count.
					cnt = rs.getInt("count");
									
				}
				if(pStmt!= null)
				{
					pStmt.close();
					pStmt = null;
				}
				
				if(rs!= null)
				{
					rs.close();
					rs = null;
				}
				
			}
			catch(Exception e)
			{
				System.out.println("Exception ::"+e.getMessage()+":");
				e.printStackTrace();
				throw new ITMException(e);
			}
			return cnt;
		}

}
