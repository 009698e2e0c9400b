/*
 * Rejects an experiment amendment identified by a transaction id. confirm hands off to rejectAmd,
 * which reads the login employee, user and terminal from the extra-params string, then looks up
 * the database access bean and opens a connection. It then reads the amendment's status and
 * experiment number, and the experiment header's confirmed flag and status. If none of the
 * blocking conditions match, it marks the amendment row 'X'. The result is always a message string
 * fetched by code through the database access bean, and every failure is rethrown as ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.AppConnectParm;
import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessLocal;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.ejb.Stateless;
import javax.naming.InitialContext;

@Stateless
public class RndExprAmdReject extends ActionHandlerEJB implements
		RndExprAmdRejectRemote, RndExprAmdRejectLocal {

    /**
     * Assigned in rejectAmd and closed and reset to null in its finally block, so it only holds a
     * live connection during one call.
     */
    Connection conn = null;
    String userId = "";
    GenericUtility genericUtility = GenericUtility.getInstance();
    /**
     * Looked up through JNDI on each rejectAmd call and used both to turn message codes into the
     * returned string and, with conn, as the connection for that lookup.
     */
    ITMDBAccessLocal itmDBAccess = null;

    /**
     * Returns whatever message string rejectAmd produces; every exception, including an
     * ITMException from rejectAmd, is wrapped in a new ITMException.
     */
    @Override
    public String confirm(String tranId, String xtraParams, String forcedFlag)
            throws RemoteException, ITMException {
        String resultStr = "";
        try {
            System.out.println("Confirming RndExprAmdRejectEJB ...........................");
            resultStr = rejectAmd(tranId, xtraParams);
        } catch (Exception ex) {
            System.out.println("Exception [01]::" + ex.getMessage());
            throw new ITMException(ex);
        }
        System.out.println("Returning Result ::" + resultStr);
        return resultStr;
    }

    private String rejectAmd(String tranId, String xtraParams)
            throws RemoteException, ITMException {
        // Starts as the current instant and is cut down to midnight of the same day before being
        // stored as the status date.
        Timestamp statusDate = new Timestamp(System.currentTimeMillis());

        String retString = "";
        String sql = "", sql1 = "";
        String expr_no = "";
        String confirmed = "", expr_status = "";
        String loginEmpCode = "", loginUserId="", loginTermId="";
        String status="";
        java.sql.PreparedStatement pStmt = null;
        java.sql.PreparedStatement stmt = null;
        java.sql.ResultSet rs;
        SimpleDateFormat dFormat;
        Date dt;
        ConnDriver connDriver = new ConnDriver();

        // Each value is pulled by key out of the single xtraParams string.
        loginEmpCode = genericUtility.getValueFromXTRA_PARAMS( xtraParams, "loginEmpCode" );
        loginUserId = genericUtility.getValueFromXTRA_PARAMS( xtraParams, "userId" );
        loginTermId = genericUtility.getValueFromXTRA_PARAMS( xtraParams, "termId" );

        System.out.println("loginEmpCode :::::" + loginEmpCode);
        System.out.println("userId :::::" + loginUserId);
        try {
            AppConnectParm appConnect = new AppConnectParm();
            Properties props = appConnect.getProperty();

            InitialContext ic = new InitialContext(props);
            itmDBAccess = (ITMDBAccessLocal) ic.lookup("ibase/ITMDBAccessEJB/local");

            dFormat = new SimpleDateFormat(genericUtility.getDBDateFormat());
            // Timestamp.toString yields yyyy-mm-dd hh:mm:ss.fffffffff, which is parsed with the
            // database date pattern and formatted back so only the date part remains;
            // Timestamp.valueOf then accepts the result only if that pattern produces yyyy-mm-dd,
            // otherwise it throws and the call fails.
            dt = dFormat.parse(statusDate.toString());
            statusDate = Timestamp.valueOf(dFormat.format(dt) + " 00:00:00.0");
            System.out.println("CONFIRMED DATE ::::::" + statusDate);

            // If this lookup or the date parse throws, the error is rethrown as an ITMException.
            conn = connDriver.getConnectDB("DriverITM");

        } catch (Exception e) {
            System.out.println("[Exception :][]" + e);
            e.printStackTrace();
            throw new ITMException(e);
        }
        try {

            String statusSql = "SELECT STATUS FROM EXPR_HDR_AMD WHERE TRAN_ID = ?";
            stmt = conn.prepareStatement(statusSql);
            stmt.setString(1, tranId);
            rs = stmt.executeQuery();
            // If no amendment row matches, status stays empty and, unless the header checks block
            // it, the update path is taken.
            if (rs.next()) {
                status = rs.getString("STATUS");
            }
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
            System.out.println("status=========" + status);
            sql1 = "SELECT EXPR_NO FROM EXPR_HDR_AMD WHERE TRAN_ID = ?";
            pStmt = conn.prepareStatement(sql1);
            pStmt.setString(1, tranId);
            rs = pStmt.executeQuery();

            // With several rows the last one wins; with none, expr_no stays empty and the header
            // query below finds nothing.
            while(rs.next()) {
                expr_no = rs.getString(1);
            }
            if (rs !=null) {
                rs.close();
                rs = null;
            }
            if (pStmt !=null) {
                pStmt.close();
                pStmt = null;
            }
            System.out.println("exprNo=========" + expr_no);
            String sql2 = "SELECT CONFIRMED,EXPR_STATUS FROM EXPR_HDR WHERE EXPR_NO = ?";
            pStmt = conn.prepareStatement(sql2);
            pStmt.setString(1, expr_no);
            rs = pStmt.executeQuery();

            // As above, the last header row wins; with no row both values stay empty and pass
            // every header check.
            while(rs.next()) {
                confirmed = rs.getString(1);
                expr_status = rs.getString(2);
            }
            if (rs !=null) {
                rs.close();
                rs = null;
            }
            if (pStmt !=null) {
                pStmt.close();
                pStmt = null;
            }
            System.out.println("confirmed=========" + confirmed);


            // getString returns null for SQL NULL, so each value is replaced with an empty string
            // before trim is called on it.
            if (status == null) {status = "";}
            if (confirmed == null) {confirmed = "";}
            if (expr_status == null) {expr_status = "";}

            // The checks run in this order and the first match picks the message code, so an
            // amendment status of C with header confirmed Y yields VTRNRJCT04. The update only
            // runs when the amendment status is neither X nor C, the header status is neither C
            // nor X, and confirmed is not Y.
            if (status.trim().equalsIgnoreCase("X")) {
                retString = itmDBAccess.getErrorString("", "VTRNRJCT02", "", "", conn);
            }else if (status.trim().equalsIgnoreCase("C")){
                retString = itmDBAccess.getErrorString("", "VTRNRJCT04", "", "", conn);
            }else if (expr_status.trim().equalsIgnoreCase("C")){                                               
                retString = itmDBAccess.getErrorString("", "VTRNCONF06", "", "", conn);
            }else if (confirmed.trim().equalsIgnoreCase("Y")){                                              
                retString = itmDBAccess.getErrorString("", "VTRNCONF03", "", "", conn);
            }else if (expr_status.trim().equalsIgnoreCase("X")){                                               
                retString = itmDBAccess.getErrorString("", "VTRNCONF07", "", "", conn);
            }else {
                // Records the rejection on the amendment row only; the experiment header itself is
                // not changed here.
                sql = "UPDATE EXPR_HDR_AMD SET status = 'X', STATUS_DATE = ? ,EMP_CODE__APRV = ?,CHG_TERM__STAT=? WHERE TRAN_ID = ?";
                System.out.println("Confirm update SQL ::" + sql);
                pStmt = conn.prepareStatement(sql);
                pStmt.setTimestamp(1, statusDate);
                pStmt.setString(2, loginEmpCode);
                pStmt.setString(3, loginTermId);
                pStmt.setString(4, tranId);
                int count = pStmt.executeUpdate();
                System.out.println("No of EXPR_HDR_AMD records updated :::::> " + count);
                // A count of 0 means no amendment row had this TRAN_ID, giving VTRNRJCT00 rather
                // than the success code VTRNRJCT01.
                if (count > 0) {
                    retString = itmDBAccess.getErrorString("", "VTRNRJCT01", "", "", conn);
                } else {
                    retString = itmDBAccess.getErrorString("", "VTRNRJCT00", "", "", conn);
                }
            }
            System.out.println("retString ::" + retString);
        }catch(SQLException e){
            // sql still holds the UPDATE text only when the failure came from the update branch;
            // for the earlier reads it is empty.
            System.out.println("SQLException [][Excuting Query Failed]" + sql + e.getMessage());
            e.printStackTrace();
            throw new ITMException(e);
        }catch (Exception ex) {
            System.out.println("Exception []::" + ex.getMessage());
            ex.printStackTrace();
            throw new ITMException(ex);
        }finally {
            // A failure while closing is only logged, so it neither replaces retString nor hides
            // an ITMException already being thrown.
            try {
                System.out.println("Closing Connection......");
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (SQLException se) {
                System.out.println("Closing Connection fail......se" + se);
            }
        }
        return retString;

    }
}
