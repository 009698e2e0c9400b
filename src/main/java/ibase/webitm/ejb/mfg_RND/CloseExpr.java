/*
 * Lists open, confirmed experiments for a date range and closes the ones a user selects. getData
 * reads a from date and a to date from the first document. It queries EXPR_HDR for experiments on
 * projects whose team includes the login employee and returns them as tab-separated lines. process
 * reads expr_no values from Detail2 elements of the second document and sets EXPR_STATUS to 'C' on
 * each one that has EXPR_RCP rows, committing all updates together. Each String overload parses
 * its non-blank XML and delegates to the Document overload, and each call opens and closes its own
 * connection.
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
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless 
public class CloseExpr extends ProcessEJB implements CloseExprRemote,	CloseExprLocal
{
    GenericUtility genericUtility  =GenericUtility.getInstance();
    ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
    /**
     * Filled from xtraParams at the start of every getData call. empCode becomes the PROJECT_TEAM
     * filter of the query, so both must be set before the statement is built.
     */
    String userId="";
    String empCode="";
    @Override
    public String getData(String xmlString, String xmlString2, String objContext,
            String xtraParams) throws RemoteException, ITMException 
    {
        String retVal = "";
        Document dom = null;
        Document domTran = null;
        try
        {
            // A null or blank string leaves the matching document null instead of parsing it.
            if (xmlString != null && xmlString.trim().length() != 0)
            {
                System.out.println("XML String *.....*:"+xmlString);
                dom  = genericUtility.parseString(xmlString);
            }
            if (xmlString2 != null && xmlString2.trim().length() != 0)
            {
                domTran = genericUtility.parseString(xmlString2);
            }
            retVal = getData(dom,domTran,objContext,xtraParams);
        }catch(Exception e){
            System.out.println("Exception ::::::"+ e.getMessage() + ":");
            throw new ITMException(e);
        }
        return retVal;
    }
    
    /**
     * Returns one tab-separated line per experiment, or an error string when either date is blank.
     * SQL errors in the query are rethrown as ITMException.
     */
    @Override
    public String getData(Document document, Document document2, String objContext,
            String xtraParams) throws RemoteException, ITMException 
    {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        StringBuffer rows = new StringBuffer();
        SimpleDateFormat simpleDateFormat = null;
        SimpleDateFormat appDateFormat=null;
        String sql="";
        String errCode="";
        String exprFrom="";
        String exprTo="";
        
        String retString="";
        try
        {
            // The connection is opened before validation because the error lookup for a blank date
            // needs it. The finally block closes it on every path, including the early returns.
            conn = new ConnDriver().getConnectDB("DriverITM");
            
            userId = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "userId");
            empCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
            simpleDateFormat = new SimpleDateFormat(genericUtility.getDBDateFormat());
	    appDateFormat = new SimpleDateFormat(genericUtility.getApplDateFormat());
            
            // A missing or blank from date stops here with the VTINVDT message and no query runs.
            // The same check follows for the to date.
            exprFrom = genericUtility.getColumnValue( "experiment_date__from", document);
            if (exprFrom==null || exprFrom.trim().length()==0)
            {
               errCode="VTINVDT";
               System.out.println("From Date is Null...");
               return itmDBAccessEJB.getErrorString("", errCode, "", "", conn);
            }
            else
            {
                System.out.println("From Date is  ::::- "+exprFrom);
            }
            exprTo = genericUtility.getColumnValue( "experiment_date__to", document);
            if (exprTo==null || exprTo.trim().length()==0)
            {
                errCode="VTINVDT";
                System.out.println("To Date is Null...");
                return itmDBAccessEJB.getErrorString("", errCode, "", "", conn);
            }
            else
            {
                System.out.println("To Date is  ::::- "+exprTo);
            }
            
            // The date arrives in the application format and is rewritten in the database format.
            // Timestamp.valueOf needs that text as year-month-day with dashes; otherwise it
            // throws, and the outer catch reports ITMException.
            exprFrom=genericUtility.getValidDateString(exprFrom, genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat() );
            System.out.println("Experimenmt Date From : "+exprFrom);
            Timestamp fromDate=Timestamp.valueOf(exprFrom+" 00:00:00");
            
            exprTo=genericUtility.getValidDateString(exprTo, genericUtility.getApplDateFormat(),genericUtility.getDBDateFormat() );
            System.out.println("Experimenmt Date To: "+exprTo);
            // Both bounds sit at midnight. With a to date of the 10th, EXPR_DATE values up to
            // 00:00:00 on the 10th match, and later times that day fall outside the range.
            Timestamp toDate=Timestamp.valueOf(exprTo+" 00:00:00");
            
            try
            {
                // The join keeps experiments whose project lists the login employee on its team.
                // An employee listed more than once on one project's team returns the same
                // experiment once per listing, because no DISTINCT is applied.
                sql="SELECT A.EXPR_NO,A.EXPR_DATE,A.EXPR_TYPE,A.EXPR_STATUS,A.CONFIRMED,A.ITEM_CODE,A.PROJ_CODE "+
                    "FROM EXPR_HDR A,PROJECT_TEAM B,PROJECT C "+
                    "WHERE A.PROJ_CODE = C.PROJ_CODE "+
                    "AND B.PROJ_CODE = C.PROJ_CODE "+
                    "AND A.EXPR_STATUS = 'O' "+
                    "AND A.CONFIRMED = 'Y' "+
                    "AND B.EMP_CODE = ? "+
                    "AND A.EXPR_DATE >= ? "+
                    "AND A.EXPR_DATE <= ? ";
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, empCode);
                pstmt.setTimestamp(2, fromDate);
                pstmt.setTimestamp(3, toDate);
                System.out.println("The getData sql is.................:"+sql);
                rs= pstmt.executeQuery();
                // one tab separated line per open, confirmed experiment
                while (rs.next())
                {
                    rows.append(rs.getString(1)).append("\t");
                    // getDate drops any time part, so the second column shows only the date. A
                    // null column is appended as the text null.
                    rows.append(rs.getDate(2)).append("\t");
                    rows.append(rs.getString(3)).append("\t");
                    rows.append(rs.getString(4)).append("\t");
                    rows.append(rs.getString(5)).append("\t");
                    rows.append(rs.getString(6)).append("\t");
                    rows.append(rs.getString(7)).append("\n");
                }
            }
            catch(SQLException e){
                System.out.println("SQLException :[CloseExprEJB]:"+sql+e.getMessage()+ ":");
                throw new ITMException(e);
            }
            catch(Exception e){
                // Failures other than SQLException are only printed here, so the method goes on to
                // return whatever lines were gathered before the failure.
                System.out.println("Exception []::"+e.getMessage());
                e.printStackTrace();
            }
            // An empty string means no experiment matched.
            retString=rows.toString();
            if (!errCode.equals("")){
                  retString = itmDBAccessEJB.getErrorString("",errCode,"","",conn);
            }
        }
        catch(SQLException e){
            System.out.println("SQLException :CloseExprEJB:"+sql+e.getMessage()+ ":");
            throw new ITMException(e);
        }
        catch(Exception e){
            System.out.println("Exception [CloseExprEJB]::"+e.getMessage());
            e.printStackTrace();
            throw new ITMException(e);
        }
        finally{
            // Closing errors are ignored so they cannot replace the result or an exception already
            // on its way out.
            try{
                conn.close();
                conn = null;
            }
            catch(Exception e){
            }
        }
        return retString;
    }
    
    @Override
    public String process(String xmlString, String xmlString2, String objContext,
    	    String xtraParams) throws RemoteException, ITMException 
    {
        String retVal    =  "";
        Document dom     =  null;
        Document domTran =  null;
        System.out.println("xmlString2--------------*>"+xmlString2);
        // This local instance shadows the field; both come from getInstance.
        GenericUtility genericUtility  =GenericUtility.getInstance();
        try
        {
            if (xmlString != null && xmlString.trim().length() != 0)
            {
                dom  = genericUtility.parseString(xmlString);
            }
            if (xmlString2 != null && xmlString2.trim().length() != 0)
            {
                domTran = genericUtility.parseString(xmlString2);
            }
            retVal = process(dom,domTran,objContext,xtraParams);
        }
        catch(Exception e){
            System.out.println("Exception :CloseExprEJB"+ e.getMessage() + ":");
            e.printStackTrace();
            throw new ITMException(e);
        }
        return retVal;
    }

    /**
     * Expects the selected rows as Detail2 elements of the second document. A null second document
     * makes getElementsByTagName throw, which the catch turns into ITMException.
     */
    @Override
    public String process(Document document, Document document2, String objContext,String xtraParams) throws RemoteException, ITMException 
    {
        String sql                 =  "";
        String errCode             =  "";
        String retString           =  "";
        Connection conn            =  null;
        NodeList detailNoList      =  null;
        Node detailNode            =  null;
        NodeList detailList        =  null;
        Node currDetailNode        =  null;
        String exprNo              =  "";
        String childNodeName       =  null;
        int ctr                    =  0;
        int childNodeListLength    =  0;
        int length                 =  0;
        int updCnt                 =  0;
        int rcpCnt                 =  0;
            
        try
        {
            conn = new ConnDriver().getConnectDB("DriverITM");
            // Auto-commit is off so all status changes land in the single commit after the loop,
            // or in none if the SQL catch rolls back.
            conn.setAutoCommit(false);
            
            detailNoList 		= document2.getElementsByTagName("Detail2");
            length      		= detailNoList.getLength();
                
            // close every selected experiment that already has receipts
            for (int detailCtr = 0 ; detailCtr < length ; detailCtr++)
            {
                currDetailNode 			= detailNoList.item(detailCtr);
                detailList 				= currDetailNode.getChildNodes();
                childNodeListLength 	= detailList.getLength();
                
                for (ctr =0 ; ctr < childNodeListLength ; ctr++)
                {
                    detailNode = detailList.item(ctr);
                    childNodeName = detailNode.getNodeName();
                    
                    // Only the expr_no child is read. If a Detail2 has none, exprNo keeps the
                    // previous row's value. An empty expr_no element has no first child, so
                    // getNodeValue fails and the process ends with ITMException before the commit.
                    if (childNodeName.equals("expr_no"))
                    {
                        exprNo = detailNode.getFirstChild().getNodeValue().trim();
                        System.out.println("expr_no:::::"+exprNo);
                    }
                }
                try
                {
                    // rcpCnt is reset for every row. updCnt is reset only for rows that have
                    // receipts, so a later row without receipts leaves the earlier closed row's
                    // count in place.
                    rcpCnt=0;
                    sql="SELECT count(*) as count FROM EXPR_RCP WHERE EXPR_NO = ?";
                    PreparedStatement stmt=conn.prepareStatement(sql);
                    stmt.setString(1, exprNo);
                    ResultSet rs1=stmt.executeQuery();
                    if(rs1!=null && rs1.next())
                    {
                        rcpCnt	= rs1.getInt("count");
                    }
                    stmt.close();
                    rs1=null;
                    // A row with no receipts is skipped without a message of its own.
                    if(rcpCnt>0)
                    {
                        updCnt=0;
                        sql="UPDATE EXPR_HDR SET EXPR_STATUS = 'C' WHERE EXPR_NO = ?";
                        PreparedStatement stmt1     	= null;
                        stmt1 					= conn.prepareStatement(sql);
                        stmt1.setString(1, exprNo);
                        updCnt 					= stmt1.executeUpdate();
                        System.out.println("updSql :::::::::::::::::: " + sql);
                    }
                }
                catch(SQLException e)
                {
                    System.out.println("SQLException [CloseExprEJB]::"+sql+e.getMessage()+ ":");
                    // A rollback here undoes every update made by earlier rows, not just the
                    // failing one, and the error ends the process, so no selected row is closed.
                    conn.rollback();
                    throw new ITMException(e);
                }
            }
            // Reached only when every row's count and update succeeded.
            conn.commit();
        }
        catch(Exception e)
        {
            System.out.println("Exception [CloseExprEJB]::"+e.getMessage());
            e.printStackTrace();
            throw new ITMException(e);
        }
        finally{
                try{
                    conn.close();
                    conn = null;
                }
                catch(Exception e){
                }
              }
           // rcpCnt holds only the last row's result and updCnt the last closed row's. For example,
           // with rows A (2 receipts, closed) and B (0 receipts), the user gets VTEXCL001.
           if(rcpCnt==0 && updCnt==0)
           {
               errCode="VTINVCLS";
               retString = itmDBAccessEJB.getErrorString("",errCode,"","",conn);
           }
           // If the last row had receipts but its update matched no EXPR_HDR row, neither check
           // fires and an empty string is returned.
           if(updCnt>0)
           {
               errCode="VTEXCL001";
               retString = itmDBAccessEJB.getErrorString("",errCode,"","",conn);
           }
       return retString;
    }    
}
