/*
 * Confirms one experiment, identified by tranId, after a chain of checks against its header,
 * receipts, amendments and bill lines. confirm is the entry point and wraps any failure from
 * confirmExpr in ITMException. confirmExpr reads EXPR_HDR, then counts EXPR_RCP rows and open
 * EXPR_HDR_AMD rows. It returns the message for the first check that fails, and only when all pass
 * sets CONFIRMED to 'Y' with today's date and the login employee as approver. The connection is
 * held in a field, opened inside confirmExpr and closed in its finally block.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.ejb.Stateless;

@Stateless
public class ConfirmExpr extends ActionHandlerEJB implements ConfirmExprRemote,ConfirmExprLocal 
{
    /**
     * Set on each confirmExpr call and nulled after closing, so it holds no connection between
     * calls.
     */
    Connection conn                  =  null;
    String userId                    =  "";
    GenericUtility genericUtility    =  GenericUtility.getInstance();
    ITMDBAccessEJB itmDBAccess       =  new ITMDBAccessEJB();
    
    /**
     * Returns the message text produced by confirmExpr, so a caller sees exactly one error or
     * success message per call.
     */
    @Override
    public String confirm(String tranId, String xtraParams, String forcedFlag)throws RemoteException, ITMException 
    {
        String retValue="";
        try
        {
            System.out.println("Confirming RNDExperiment ...........................");
            retValue = confirmExpr(tranId,xtraParams);
        }catch(Exception exp){
            System.out.println("Exception [01]::"+exp.getMessage());
            throw new ITMException(exp);
        }
        System.out.println("Returning Result ::"+retValue);
        return retValue;
    }
    private String confirmExpr(String tranId, String xtraParams)throws RemoteException, ITMException 
    {
        String retString                    =  ""; 
        java.sql.Timestamp sysDate          =  new java.sql.Timestamp(System.currentTimeMillis());
        
        PreparedStatement pstmt             =  null;
        ResultSet rs                        =  null;
        String updSql                       =  "";
        String loginEmpCode                 =  "";
        // This local userId hides the field of the same name.
        String userId 						= 	"";
        String sql 							= 	"";
        String confirmed 					= 	"";
        String conclusion					=	"";
        int openAmdCnt						=	0;
        int rcpCnt							=	0;
        String exprStatus					=	"";
        String exprType						=	"";
        ConnDriver connDriver               =   new ConnDriver();
        loginEmpCode 						= 	genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
        userId 								= 	genericUtility.getValueFromXTRA_PARAMS(xtraParams, "userId");
        System.out.println("loginEmpCode :::::"+ loginEmpCode);
        System.out.println("userId :::::"+ userId);
        try{
            // Truncates the current time to midnight. The timestamp text starts with its date
            // part, which the DB date format parses; reformatting and adding " 00:00:00.0" drops
            // the time. Timestamp.valueOf accepts the result only when the DB date format writes
            // year-month-day with dashes.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(genericUtility.getDBDateFormat());
            java.util.Date  currentDateF=simpleDateFormat.parse(sysDate.toString());
            sysDate =  java.sql.Timestamp.valueOf(simpleDateFormat.format(currentDateF)+" 00:00:00.0");
                        
            System.out.println("CONFIRMED DATE ::::::"+sysDate);
            conn =connDriver.getConnectDB("DriverITM");
        }catch (Exception e) 
        {
            System.out.println("[Exception :][]"+ e);
            e.printStackTrace();
            throw new ITMException(e);
        }
        try
        {
            System.out.println("Check conclussion field!");
            sql="SELECT expr_conclusion FROM EXPR_HDR WHERE EXPR_NO = ?";
            System.out.println("sql [expr_conclusion] "+sql);
            PreparedStatement stmt=conn.prepareStatement(sql);
            stmt.setString(1, tranId);
            ResultSet rs1=stmt.executeQuery();
            if(rs1!=null && rs1.next())
            {
                conclusion	= rs1.getString("expr_conclusion");
                System.out.println("conclussion :  "+conclusion);
                if(conclusion == null) conclusion = "";
            }
            stmt.close();
            stmt = null;
            rs1 = null;
            System.out.println("Check other fields!");
            sql="SELECT CONFIRMED,EXPR_STATUS,EXPR_TYPE FROM EXPR_HDR WHERE EXPR_NO = ?";
            System.out.println("sql [CONFIRMED,EXPR_STATUS,EXPR_TYPE] "+sql);
            stmt=conn.prepareStatement(sql);
            stmt.setString(1, tranId);
            rs1=stmt.executeQuery();
            if(rs1!=null && rs1.next())
            {
                confirmed	= rs1.getString("CONFIRMED");
                exprStatus = rs1.getString("EXPR_STATUS");
                exprType   = rs1.getString("EXPR_TYPE");
            }
            stmt.close();
            stmt = null;
            rs1 = null;
            
            // count(*) without grouping always returns one row, so rcpCnt and openAmdCnt hold the
            // actual counts for the checks below.
            sql="SELECT count(*) as count FROM EXPR_RCP WHERE EXPR_NO = ?";
            System.out.println("sql [count] "+sql);
            stmt=conn.prepareStatement(sql);
            stmt.setString(1, tranId);
            rs1=stmt.executeQuery();
            if(rs1!=null && rs1.next())
            {
                rcpCnt	= rs1.getInt("count");
            }
            stmt.close();
            rs1.close();
            stmt = null;
            rs1 = null;
            
            sql="SELECT count(*) as count FROM EXPR_HDR_AMD A WHERE  A.STATUS = 'O' AND A.EXPR_NO = ?";
            System.out.println("sql [count] "+sql);
            stmt=conn.prepareStatement(sql);
            stmt.setString(1, tranId);
            rs1=stmt.executeQuery();
            if(rs1!=null && rs1.next())
            {
                openAmdCnt	= rs1.getInt("count");
            }
            if(stmt!=null){
                stmt.close();
                stmt = null;
            }
            if(rs1!=null){
                rs1.close();
                rs1 = null;
            }
            // Null columns are made empty so the comparisons cannot throw. For a tranId with no
            // header row, all three stay empty, and the chain below stops at the blank-conclusion
            // message VTEXPRCONL.
            if (confirmed == null) confirmed = "";
            if (exprStatus == null) exprStatus = "";
            // The checks run in a fixed order and the first one that fails decides the message:
            // already confirmed, then status X, blank conclusion, no receipts and open amendments.
            if (confirmed.trim().equalsIgnoreCase("Y"))
            {
                System.out.println("confirmed == y");
                retString = itmDBAccess.getErrorString("", "VTRNCONF02", "", "", conn);
            }
            else if (exprStatus.trim().equalsIgnoreCase("X"))
            {
                System.out.println("expr_status == y");
                retString = itmDBAccess.getErrorString("", "VTINVSTATU  ", "", "", conn);
            }
            else if (conclusion.trim().length() == 0)
            {
                System.out.println("conclusion.length == 0 ");
                retString = itmDBAccess.getErrorString("", "VTEXPRCONL ", "", "", conn);
            }
            else if(rcpCnt==0)
            {
                System.out.println("no records in receipt detail ");
                retString = itmDBAccess.getErrorString("", "VTINVCNF ", "", "", conn);
            }
            else if(openAmdCnt != 0){
                // an open amendment exists for this experiment
                System.out.println("SELECTED EXPR NO IS NI EXPR HDR AMD WITH STATUS O"+openAmdCnt);
                retString = itmDBAccess.getErrorString("", "VTINVSTA01 ", "", "", conn);
            }
            else
            {
                // Every bill line needs a lot number. The first line with a null or blank LOT_NO
                // returns VTLOTN before any update, and the finally block still closes the
                // connection.
                sql="SELECT LOT_NO,ACTUAL_QTY FROM EXPR_BILL WHERE EXPR_NO = ?";
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, tranId);
                rs=pstmt.executeQuery();
                while(rs.next())
                {
                    String lotNo 	= rs.getString(1);
                    double actualQty	= rs.getDouble(2);
                    if(lotNo==null  || lotNo.trim().length()==0)
                    {
                       return (itmDBAccess.getErrorString("", "VTLOTN", "", "", conn));
                    }
                }
                pstmt.close();
                pstmt 			= null;
                // Only type FOR also needs a bill line with a positive qty_per_proc. nvl counts a
                // null quantity as 0, so a bill whose lines are all null or zero returns
                // VTINVPROSZ. A null EXPR_TYPE makes equals throw, and the call ends with
                // ITMException.
                if (exprType.equals("FOR"))
                {
                    String sql1 = "select count(*) as count from expr_bill where expr_no = ? and nvl(qty_per_proc,0) >  0";						
                    pstmt = conn.prepareStatement(sql1);
                    pstmt.setString(1, tranId);
                    rs=pstmt.executeQuery();
                    int procQtyCnt=0;
                    if(rs.next()){
                        procQtyCnt = rs.getInt("count");
                    }
                    if(procQtyCnt==0){
                        return itmDBAccess.getErrorString("", "VTINVPROSZ", "", "", conn);
                    }
                    pstmt.close();
                    pstmt = null;
                }
                
                // Stamps the midnight date computed above and the login employee as approver.
                // VTRNCONF01 reports success; VTRNCONF00 comes back when no EXPR_HDR row matched
                // tranId.
                updSql = "UPDATE EXPR_HDR SET CONFIRMED = 'Y', CONF_DATE = ? ,EMP_CODE__APRV = ? WHERE EXPR_NO = ?";
                System.out.println("Confirm update SQL ::" + updSql);
                pstmt  = conn.prepareStatement(updSql);
                pstmt.setTimestamp(1, sysDate);
                pstmt.setString(2, loginEmpCode);
                pstmt.setString(3, tranId);
                int updCnt= pstmt.executeUpdate();
                System.out.println("No of EXPR_HDR records updated :::::> "+updCnt);        
                if(updCnt > 0)
                {
                    retString = itmDBAccess.getErrorString("", "VTRNCONF01", "", "", conn);
                }
                else
                {
                    retString = itmDBAccess.getErrorString("", "VTRNCONF00", "", "", conn);
                }
            }
            System.out.println("retString ::"+retString);
        }catch (SQLException e) 
        {
            System.out.println("SQLException [][Excuting Query Failed]"+updSql+e.getMessage());
            e.printStackTrace();
            throw new ITMException(e);
        }catch (Exception e) 
        {
            System.out.println("Exception []::"+e.getMessage());
            e.printStackTrace();
            throw new ITMException(e);
        } finally 
        {
            // Closing errors are ignored so they cannot mask the message or the exception being
            // returned.
            try {
                System.out.println("Closing Connection......");
                conn.close();
                conn = null;
            } catch (SQLException ex2) {
            }
        }
        return (retString);
    }
}
