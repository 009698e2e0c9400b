/*
 * Turns a confirmed R&D experiment into a bill of materials. confirm checks the experiment's
 * EXPR_HDR row and gets a new BOM code from generateTranId. It then inserts one BOM header from
 * the experiment, adds one BOMDET line per EXPR_BILL line, writes the code into
 * EXPR_HDR.BOM_CODE__RND and commits. Finally it returns a message looked up by error code.
 * generateTranId reads the TRANSETUP entry for a window and hands it to TransIDGenerator on the
 * connection confirm passes in. confirm keeps its connection, statements, result sets, SQL text
 * and returned message in instance fields rather than locals.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.TransIDGenerator;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import javax.ejb.SessionContext;
import javax.ejb.Stateless;

@Stateless
public class MultiBom extends ActionHandlerEJB implements
        MultiBomRemote, MultiBomLocal {
    /**
     * Supplies the DB and application date formats and the xtraParams parser that confirm uses.
     */
    GenericUtility genericUtility = GenericUtility.getInstance();
    /**
     * Used only for getErrorString, which turns a message code into the string confirm returns.
     */
    ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
    CommonConstants commonConstants = new CommonConstants();
    /**
     * Opened by confirm and handed to generateTranId; it is set back to null after every close, so
     * the outer catch closes it only while it is still open.
     */
    Connection conn = null;
    /**
     * The container's session context is accepted and not kept.
     */
    public void setSessionContext(SessionContext sctx) {
    }
    /**
     * rs and pstmt serve the header queries, the BOM insert and the EXPR_HDR update; rs1 and
     * pstmt1 serve first the EXPR_BILL cursor and then each BOMDET insert.
     */
    ResultSet rs = null;
    ResultSet rs1 = null;
    PreparedStatement pstmt = null;
    PreparedStatement pstmt1 = null;
    /**
     * Holds the latest SQL text assigned to it, which the inner SQLException handler prints; the
     * bill query and the BOMDET insert use their own locals, so a failure there prints the BOM
     * insert or EXPR_HDR update text instead.
     */
    String sql = null;
    /**
     * The value confirm returns: a message looked up by code on the normal paths, or an
     * exception's message from the outer catch.
     */
    String errString = null;
    /**
     * Builds one BOM and its BOMDET lines from an experiment and returns an error-string message:
     * VTCANC1 for a cancelled experiment, VTBOMG0 once the BOM is generated (a failed generation is
     * rolled back and answers the exception's message), VTBOMG1 when
     * the experiment is unconfirmed or already has an R&D BOM code. TranId is the experiment
     * number, not XML.
     */
    public String confirm(String TranId, String xtraParams, String forcedFlag)
            throws RemoteException, ITMException {
        ITMDBAccessEJB itmDbAccessEJB = new ITMDBAccessEJB();
        System.out.println("Transaction IDS=====> [" + TranId + "]");
        System.out.println("xtraParams =======> [" + xtraParams + "]");
        System.out.println("forcedFlag =======> [" + forcedFlag + "]");
        // TranId.length() runs before the try, so a null experiment number throws a
        // NullPointerException out of confirm instead of becoming a returned message.
        System.out.println("LENGTH OF TRAN ID =======> [" + TranId.length()
                + "]");
        System.out.println(" <========  MULTIBOM  START  =====>");
        ConnDriver connDriver = new ConnDriver();

        //tab bomdet
        String bomCode = null;
        String itemCode = null;
        String itemRef = null;
        String qtyPer = null;
        java.sql.Date effFrom = null;
        java.sql.Date date = null;
        String reqType = null;
        String minQty = null;
        String operation = null;
        String reqLt = null;
        String critItem = null;

        String autoOrd = null;
        String appMinQty = null;
        String appMaxQty = null;
        String effCost = null;
        String nature = null;
        String matchPotency = null;

        String minPotencyPerc = null;
        String minReqQty = null;
        String manualAlt = null;
        String potencyFormula = null;
        String remarks = null;
        String unit = null;
        String suppCodeMfg = null;

        String issVaranceType = null;
        String issVarance = null;
        String issVaranceTypeO = null;
        String unitalt = null;
        String convQtyStdUom = null;
        String qtyPerAlt = null;
        String qtyPerUnit = null;
        String bkFlushType = null;

        String locCodeWip = null;
        String rbfFormula = null;
        String usageType = null;
        String consderPartialAlt = null;
        String locUsagetype = null;
        String considerLotNoIssue = null;
        String dimension = null;
        String methodInput = null;

        String locUsageType = null;
        String SiteCOde = null;
        String pendStk = null;
        String potencyInput = null;

        String BomCodeRnd = " ";

        //expr_HDR--
        String descr = null;
        String type = null;
        String batchQty = null;
        String deptCode = null;
        String stdqty = null;
        String lotNo = null;
        String batchOPT = null;
        String uomBasis = null;
        String finalForumla = null;
        String trType = null;
        String trDate = null;
        String sorderNo = null;
        String workorder = null;
        String plantCode = null;

        String bomcodeold = null;
        String subType = null;

        String exprNo = null;
        String itemDescr = null;
        String tranID = null;

        String exprSubtype = null;
        String exprType = null;
        String unitStd = null;
        String grade = null;
        String stdQty = null;
        String grdLf = null;
        Date dateStd = null;
        String exprStatus = null;
        String exprRemarks = null;
        String processCode = null;
        String qualCode = null;
        String specifId = null;
        String batchNo = null;
        double optQty = 0;
        String confirmPhys = null;

        String round = null;
        String roundTo = null;
        String exprConfirmed = null;
        //For EXPR_BILL
        String quantity = null;
        String adjPotency = null;
        String unit1 = null;
        String unitAlt = null;
        String quantityALT = null;
        String methodInputBill = null;
        String confirm = null;
        String lineNo = null;
        Timestamp vEffFrom = null;

        try {
            System.out.println("PROCESS START  =====>");

            String UserId = null;
            String empCode = "";
            String SiteCode = "";
            Timestamp confDate = new Timestamp(System.currentTimeMillis());
            Timestamp chgDate = new Timestamp(System.currentTimeMillis());
            String ChgUser = "";
            String ChgTerm = "";

            String bomCode1 = "";

            exprNo = TranId;
            System.out.println("ExprNo (TRANID)  Before BOM Code ===========> "
                    + exprNo);

            // applDate is only logged; the parse reads Timestamp text with the DB date format, and
            // a ParseException here ends in the outer catch before any connection is opened.
            java.util.Date crntDate = new SimpleDateFormat(genericUtility
                    .getDBDateFormat()).parse(chgDate.toString());
            String applDate = new SimpleDateFormat(genericUtility
                    .getApplDateFormat()).format(crntDate);
            System.out.println("Tran Date :::::::::::: " + applDate);

            // Of these values only SiteCode, ChgUser and ChgTerm reach the database: the site code
            // keys the BOM code generation, and the other two fill CHG_USER and CHG_TERM of the
            // header; UserId is only logged and empCode goes no further.
            UserId = genericUtility
                    .getValueFromXTRA_PARAMS(xtraParams, "loginCode");
            ChgUser = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
                    "CHG_USER");
            ChgTerm = genericUtility
                    .getValueFromXTRA_PARAMS(xtraParams, "termId");
            empCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
                    "loginEmpCode");
            SiteCode = genericUtility.getValueFromXTRA_PARAMS(xtraParams,
                    "loginSiteCode");
            conn = connDriver.getConnectDB("DriverITM");
            // Auto-commit is off, so the BOM header and detail rows become permanent only through
            // the commit made after the bill loop.
            conn.setAutoCommit(false);

            System.out.println("Expr No  =====> FROM Dom:::::[" + exprNo + "]");

            System.out.println("user Id  =====> FROM Dom:::::[" + UserId + "]");

            System.out.println("chg Term =====> FROM Dom:::::[" + ChgTerm
                    + "]");
            System.out.println("Chg User =====> FROM Dom:::::[" + ChgUser + "]");
            System.out.println("SITE CODE =====> FROM Dom:::::[" + SiteCode
                    + "]");

            // nvl turns a null BOM_CODE__RND into blanks, so the trimmed length tested below is
            // zero exactly when the experiment has no R&D BOM yet.
            sql = "select CONFIRMED,nvl(bom_code__rnd,'  '),EXPR_STATUS from expr_hdr where expr_no=?";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, exprNo);
            rs = pstmt.executeQuery();
            // When no experiment row matches, exprStatus stays null and the status check below
            // throws, so the call ends in the outer catch and returns that exception's message.
            if (rs.next()) {
                confirm = rs.getString(1);
                BomCodeRnd = rs.getString(2);
                exprStatus = rs.getString(3);
            }
            System.out.println("confirm1  =====> [" + confirm);
            rs.close();
            rs = null;
            pstmt.close();
            pstmt = null;
            // cancelled experiments get no BOM
            if (exprStatus.equals("X")) {
                // This path closes the connection itself and returns before anything has been
                // written.
                errString = itmDBAccess.getErrorString("", "VTCANC1  ", "", "",
                        conn);
                conn.close();
                conn = null;
                return errString;
            }
            // After a run commits, BOM_CODE__RND holds the new code, so a later call for the same
            // experiment takes the else branch and answers VTBOMG1. When no R&D code exists, a
            // null CONFIRMED value throws here into the outer catch.
            if ((BomCodeRnd.trim().length() == 0) && confirm.trim().equals("Y")) {
                // Re-reads the header for the BOM's own fields: EXPR_TYPE becomes TYPE, STD_QTY
                // becomes BATCH_QTY and UNIT__STD becomes UNIT. The trimmed item code keys both
                // the code generation and BOM.ITEM_CODE.
                sql = "select EXPR_TYPE,STD_QTY,UNIT__STD,ITEM_CODE,EXPR_SUBTYPE,DEPT_CODE,CONFIRMED from EXPR_HDR where EXPR_NO=?";
                System.out.println("sql= GENERAL  ======> [" + sql + "]");
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, exprNo);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    exprType = rs.getString(1);
                    stdQty = rs.getString(2);
                    unitStd = rs.getString(3);
                    itemCode = rs.getString(4).trim();
                    subType = rs.getString(5);
                    deptCode = rs.getString(6);
                    exprConfirmed = rs.getString(7);
                }
                System.out.println("Type  =====> [" + exprType + "]");
                System.out.println("StdQty  =====> [" + stdQty + "]");
                System.out.println("UnitStd =====> [" + unitStd + "]");
                System.out.println("ItemCode  =====> [" + itemCode + "]");
                System.out.println("SubType   =====> [" + subType + "]");
                System.out.println("DeptCode   =====> [" + deptCode + "]");
                System.out.println("CONFIRMED   =====> [" + exprConfirmed + "]");
                rs.close();
                rs = null;
                pstmt.close();
                pstmt = null;

                // The item's ITEM.DESCR becomes BOM.DESCR; if the item has no ITEM row, itemDescr
                // stays null and the trim at the insert throws inside the inner try, which rolls
                // back.
                sql = "select DESCR from ITEM,EXPR_HDR WHERE (EXPR_HDR.item_code = ITEM.item_code) AND (EXPR_HDR.EXPR_NO=?)";
                System.out.println("Sql DESCRIPTION =======>" + sql);
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, exprNo);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    itemDescr = rs.getString(1);
                }
                System.out.println("ItemDesc   =====> [" + itemDescr + "]");
                rs.close();
                rs = null;
                pstmt.close();
                pstmt = null;

                System.out.println("ITEM DESCRIPTION ======>[" + itemDescr + "]");

                sql = "select ROUND,ROUND_TO from UOM where UNIT=?";
                System.out.println("sql= FOR BOMDET  ======> [" + sql + "]");
                pstmt = conn.prepareStatement(sql);
                // The rounding of the experiment's standard unit (the BOM's unit) feeds ROUND and
                // ROUND_TO on every BOMDET row; they stay null when the unit has no UOM row.
                pstmt.setString(1, unitStd);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    round = rs.getString(1);
                    roundTo = rs.getString(2);
                }
                System.out.println("round1  =====> [" + round + "]");
                System.out.println("roundTo  =====> [" + roundTo + "]");
                rs.close();
                rs = null;
                pstmt.close();
                pstmt = null;

                sql = "select BOM_CODE from EXPR_HDR where EXPR_NO=?";
                System.out.println("sql= FOR BOMDET  ======> [" + sql + "]");
                pstmt = conn.prepareStatement(sql);
                pstmt.setString(1, exprNo);
                rs = pstmt.executeQuery();
                System.out.println("BOMCODE  =====> [" + bomCode + "]");
                rs.close();
                rs = null;
                pstmt.close();
                pstmt = null;

                java.sql.Date updateDate = null;
                int cntr = 0;
                int ii = 0;
                int hcntr = 0;
                // fDate is now on the JVM clock; formatted with the DB date format and given
                // 00:00:00, it yields vFDate, the midnight written to EFF_FROM, CHG_DATE and
                // CONF_DATE.
                Timestamp fDate = new Timestamp(System.currentTimeMillis());
                System.out.println(genericUtility.getDBDateFormat());
                SimpleDateFormat sf = new SimpleDateFormat(genericUtility
                        .getDBDateFormat());
                SimpleDateFormat sdf = new SimpleDateFormat(genericUtility
                        .getDBDateFormat());
                System.out.println("THERE IS CURSER FOR CHECHINGF-dbDATE ======>"
                        + sdf);
                System.out.println("THERE IS CURSER FOR CHECHINGF-dbDATE ======>"
                        + sf);
                java.util.Date dbDate = sf.parse(fDate.toString());
                // The end date comes from the database clock through Oracle's add_months on
                // sysdate, while the start date comes from the JVM clock, so the two differ if the
                // clocks do.
                sql = "select add_months(sysdate,36)  from dual";
                System.out.println("date..............omar........." + sql);
                pstmt = conn.prepareStatement(sql);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    date = rs.getDate(1);
                    System.out.println("date....ddddd.........." + date);
                }
                rs.close();
                rs = null;
                pstmt.close();
                pstmt = null;

                // valid-upto is three years ahead, effective-from is today
                Timestamp uDate = Timestamp.valueOf(sf.format(date)
                        + " " + "00:00:00");
                // Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss text, so both conversions
                // work only when the DB date format prints a bare yyyy-MM-dd date; any other
                // pattern throws IllegalArgumentException into the outer catch.
                Timestamp vFDate = Timestamp.valueOf(sf.format(dbDate)
                        + " " + "00:00:00");
                System.out.println("F-DATE ======>[" + vFDate + "]");

                // Every failure from here to the commit, SQL or other, rolls back the open
                // transaction and is rethrown as ITMException.
                try {
                    System.out.println("WE ARE IN IF BLOCK ==========> ");
                    tranID = "";

                    // The code is drawn for the w_bom window, keyed by the login site and the
                    // experiment's item. generateTranId answers an empty string when it fails, and
                    // the insert below still goes ahead with that value.
                    tranID = generateTranId("w_bom", SiteCode,
                            itemCode, conn);

                    bomCode1 = tranID;
                    bomCode = bomCode1;
                    int seqNo = 0;
                    System.out.println("BOM CODE IN MAIN ==========> "
                            + bomCode1);
                    // The header takes the experiment's type, standard quantity, unit, item and
                    // department, with today's midnight as both CHG_DATE and CONF_DATE, ACTIVE 'Y'
                    // and CONFIRMED 'N'; the remaining columns get empty strings, which Oracle
                    // stores as NULL.
                    sql = "INSERT INTO BOM "
                            + "	(BOM_CODE," + "DESCR," + "TYPE,"
                            + "BATCH_QTY," + "UNIT," + "BATCH_OPT,"
                            + "CHG_DATE," + "CHG_USER," + "CHG_TERM,"
                            + "ACTIVE," + "CONFIRMED," + "CONF_DATE,"
                            + "ITEM_CODE," + "EMP_CODE__APRV,"
                            + "USAGE_TYPE," + "MIN_BATCH_QTY,"
                            + "MAX_BATCH_QTY," + "UNIT__POTENCY,"
                            + "DEPT_CODE," + "BOM_CODE__OLD,"
                            + "SUB_TYPE," + "REMARKS," + "MIN_QTY,"
                            + "MAX_QTY," + "APPLY_PRICE," + "PRICE_VAR,"
                            + "SITE_CODE," + "YIELD_PERC) "
                            + "" + "VALUES (" + "?,?,?,?,?,?,?,?,?,?,"
                            + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
                    System.out.println("INSERT SQL ==========> " + sql);
                    pstmt = conn.prepareStatement(sql);
                    // Each trim throws on a null source value, for example an experiment without
                    // DEPT_CODE, so such a header is rolled back rather than inserted.
                    pstmt.setString(1, bomCode1.trim());
                    pstmt.setString(2, itemDescr.trim());
                    pstmt.setString(3, exprType.trim());
                    pstmt.setString(4, stdQty.trim());
                    pstmt.setString(5, unitStd.trim());
                    pstmt.setString(6, "");
                    pstmt.setTimestamp(7, vFDate);
                    pstmt.setString(8, ChgUser.trim());
                    pstmt.setString(9, ChgTerm.trim());
                    pstmt.setString(10, "Y");
                    pstmt.setString(11, "N");
                    pstmt.setTimestamp(12, vFDate);
                    pstmt.setString(13, itemCode.trim());
                    pstmt.setString(14, "");
                    pstmt.setString(15, "");
                    pstmt.setString(16, "");
                    pstmt.setString(17, "");
                    pstmt.setString(18, "");
                    pstmt.setString(19, deptCode.trim());
                    pstmt.setString(21, "");
                    pstmt.setString(20, "");
                    pstmt.setString(22, "");
                    pstmt.setString(23, "");
                    pstmt.setString(24, "");
                    pstmt.setString(25, "");
                    pstmt.setString(26, "");
                    pstmt.setString(27, "");
                    pstmt.setString(28, "");

                    int m = pstmt.executeUpdate();
                    System.out.println(" AFTER INSERTION  ==========> "
                            + m);
                    // Any count other than one skips the bill loop and the commit, yet the method
                    // still goes on to answer VTBOMG0.
                    if (m == 1) {
                        System.out.println("Record inserted  upd:" + m);

                        pstmt.close();
                        pstmt = null;
                        System.out.println("  CONNECTION CLOSE ");

                        // Sorting by OPERATION keeps each operation's lines together, which the
                        // letter sequence relies on; the order of lines inside one operation is
                        // left to the database.
                        String billSql = "select ITEM_CODE, QUANTITY ,operation,ADJ_POTENCY,UNIT,UNIT__ALT , quantity__alt, mathod_input,LINE_NO  from EXPR_BILL where EXPR_NO=?"
                                + " " + "ORDER BY OPERATION ";

                        System.out.println("sql= FOR BOMDET  ======> [" + billSql
                                + "]");
                        pstmt1 = conn.prepareStatement(billSql);
                        pstmt1.setString(1, exprNo);
                        rs1 = pstmt1.executeQuery();
                        // suffixIndex counts lines within the current operation. prevOperation
                        // starts empty, so a first line whose operation is blank counts as a
                        // continuation and gets ref 'B' rather than 'A'.
                        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                        String suffix = "";
                        String prevOperation = "";
                        int suffixIndex = 0;
                        // Each pass reads one bill line into the method's variables, derives its
                        // ref, inserts its BOMDET row and writes the code into the experiment
                        // again; nothing is committed until the loop ends.
                        while (rs1.next()) {
                            // itemCode now holds the component item; the header's item code has
                            // already been written.
                            itemCode = rs1.getString(1);

                            qtyPer = rs1.getString(2);
                            operation = rs1.getString(3);
                            adjPotency = rs1.getString(4);
                            unit1 = rs1.getString(5);
                            unitAlt = rs1.getString(6);
                            quantityALT = rs1.getString(7);
                            methodInputBill = rs1.getString(8);
                            lineNo = rs1.getString(9);

                            System.out
                                    .println("while [" + operation + ":"
                                            + prevOperation + "]");

                            // item ref is the operation followed by a letter counting the items within it
                            if (operation.trim().equals(prevOperation.trim()) == false) {
                                //OPERATION CHANGED
                                prevOperation = operation;
                                suffixIndex = 0;
                                System.out.println("sifix_cntr if =====> ["
                                        + suffixIndex + "]");
                                // substring(0, 1) is always 'A', so every new operation restarts
                                // the letters.
                                suffix = alphabet.substring(suffixIndex, 1);
                                // The comparison trims, but the ref is built from the operation
                                // text as read, so an operation with trailing blanks keeps them
                                // before the letter.
                                itemRef = prevOperation + suffix;
                            } else {
                                // Operations 10, 10, 20 give refs 10A, 10B and 20A. A 27th line in
                                // one operation asks for substring(26, 27) of the 26-letter
                                // alphabet, which throws StringIndexOutOfBoundsException and rolls
                                // back the whole BOM.
                                suffixIndex = suffixIndex + 1;
                                System.out.println("sifix_cntr  =====> ["
                                        + suffixIndex + "]");
                                suffix = alphabet.substring(suffixIndex,
                                        suffixIndex + 1);
                                itemRef = prevOperation + suffix;
                            }
                            System.out.println("itemRef  =====> [" + itemRef
                                    + "]");
                            System.out.println("ITEMCODE  =====> [" + itemCode
                                    + "]");
                            System.out.println("qtyPer  =====> [" + qtyPer
                                    + "]");
                            System.out.println("operation =====> [" + operation
                                    + "]");
                            System.out.println("adjPotency  =====> [" + adjPotency
                                    + "]");
                            System.out.println("unit1   =====> [" + unit1
                                    + "]");
                            System.out.println("unitAlt   =====> [" + unitAlt
                                    + "]");
                            System.out.println("qtyPerALT   =====> ["
                                    + quantityALT + "]");
                            System.out.println("methodInput   =====> ["
                                    + methodInputBill + "]");
                            System.out.println("LINENO   =====> [" + lineNo
                                    + "]");

                            System.out.println("itemRef   =====> [" + itemRef
                                    + "]");
                            pstmt1 = null;

                            System.out.println(" YOU ARE IN BOMDET  ");

                            int n = 0;
                            // Each bill line becomes one BOMDET row under the new code. The item,
                            // ref, operation, quantity, adjusted potency, unit, alternate unit and
                            // alternate quantity come from the bill line, and ROUND and ROUND_TO
                            // from the BOM unit's UOM row. Every line shares the same start and
                            // end dates, and the remaining columns get fixed defaults or empty
                            // strings.
                            String bomDetSql = "INSERT INTO BOMDET "
                                    + "	(BOM_CODE,"
                                    + "ITEM_CODE,"
                                    + "ITEM_REF,"
                                    + "QTY_PER,"
                                    + "EFF_FROM, "
                                    + "VALID_UPTO,"
                                    + "REQ_TYPE,"
                                    + "MIN_QTY,"
                                    + "operation,"
                                    + "REQ_LT,"
                                    + "CRIT_ITEM,"
                                    + "AUTO_ORD,"
                                    + "APP_MIN_QTY, "
                                    + "APP_MAX_QTY,"
                                    + "EFF_COST,"
                                    + "NATURE,"
                                    + "MATCH_POTENCY,"
                                    + "MIN_POTENCY_PERC ,"
                                    + "ADJ_POTENCY ,"
                                    + "ROUND,"
                                    + "ROUND_TO,"
                                    + "USAGE_TYPE,"
                                    + "ALLOCATE_TYPE,"
                                    + "CONSIDER_PARTIAL_ALT,"
                                    + "LOC_USAGE_TYPE, "
                                    + "CONSIDER_LOT_NO__ISSUE,"
                                    + "USE_INVSTATUS,"
                                    + "DIMENSION,"
                                    + "MIN_REQ_QTY,"
                                    + "MANUAL_ALT ,"
                                    + "POTENCY_FORMULA,"
                                    + "REMARKS,UNIT,"
                                    + "SUPP_CODE__MFG,"
                                    + "ISS_VARIENCE_TYPE__O,"
                                    + "ISS_VARIENCE ,"
                                    + "ISS_VARIENCE_TYPE,"
                                    + "UNIT__ALT,"
                                    + "CONV__QTY_STDUOM,"
                                    + "QTY_PER__ALT,"
                                    + "QTY_PER__UNIT, "
                                    + "PRNT_FLG,"
                                    + "BACKFLUSH_TYPE,"
                                    + "LOC_CODE__WIP,"
                                    + "RBF_FORMULA,"
                                    + "PEND_STK,"
                                    + "POTENCY_INPUT,"
                                    + "		ISS_VAR_VALTYPE)"
                                    + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";

                            System.out.println("INSERT SQL ==========> " + bomDetSql);
                            pstmt1 = conn
                                    .prepareStatement(bomDetSql);

                            pstmt1.setString(1, bomCode1.trim());
                            pstmt1.setString(2, itemCode.trim());
                            pstmt1.setString(3, itemRef.trim());
                            pstmt1.setString(4, qtyPer);
                            pstmt1.setTimestamp(5, vFDate);
                            pstmt1.setTimestamp(6, uDate);
                            pstmt1.setString(7, "P");
                            pstmt1.setString(8, "0");
                            pstmt1.setString(9, operation);
                            pstmt1.setString(10, "");
                            pstmt1.setString(11, "Y");
                            pstmt1.setString(12, "N");
                            pstmt1.setString(13, "");
                            pstmt1.setString(14, "");
                            pstmt1.setString(15, "");
                            pstmt1.setString(16, "");
                            // MATCH_POTENCY is 'Y' whenever the bill line's mathod_input is
                            // non-null, whatever its value, and empty otherwise; MIN_POTENCY_PERC
                            // is fixed at 95 for every line.
                            if (methodInputBill == null) {
                                pstmt1.setString(17, "");
                            } else {
                                pstmt1.setString(17, "Y");
                            }
                            pstmt1.setString(18, "95");
                            pstmt1.setString(19, adjPotency);
                            pstmt1.setString(20, round);
                            pstmt1.setString(21, roundTo);
                            pstmt1.setString(22, "R");
                            pstmt1.setString(23, "Y");
                            pstmt1.setString(24, "Y");
                            pstmt1.setString(25, "N");
                            pstmt1.setString(26, "N");
                            pstmt1.setString(27, "U");
                            pstmt1.setString(28, "");
                            pstmt1.setString(29, "0");
                            pstmt1.setString(30, "N");
                            pstmt1.setString(31, "");
                            pstmt1.setString(32, "");
                            pstmt1.setString(33, unit1);
                            pstmt1.setString(34, "");
                            pstmt1.setString(35, "");
                            pstmt1.setString(36, "0");
                            pstmt1.setString(37, "N");
                            pstmt1.setString(38, unitAlt);
                            // CONV__QTY_STDUOM is fixed at 1 for every line, while QTY_PER__ALT is
                            // the bill's alternate quantity as stored rather than a value derived
                            // from QTY_PER.
                            pstmt1.setString(39, "1");
                            pstmt1.setString(40, quantityALT);
                            pstmt1.setString(41, "");
                            pstmt1.setString(42, "N");
                            pstmt1.setString(43, "");
                            pstmt1.setString(44, "");
                            pstmt1.setString(45, "");
                            pstmt1.setString(46, "");
                            pstmt1.setString(47, "");
                            pstmt1.setString(48, "P");

                            n = pstmt1.executeUpdate();
                            System.out.println(" AFTER INSERTION  ==========> "
                                    + m);
                            if (n == 1) {
                                System.out
                                        .println("Record inserted  in bomdet:"
                                        + n);
                                int no_of_bom = 0;

                                // The experiment is stamped with the new BOM code; the work is
                                // committed once every detail row is in, so a later failure rolls
                                // back the header, the earlier rows and the stamp.
                                sql = "update EXPR_HDR SET BOM_CODE__RND=? WHERE EXPR_NO=?";
                                // This update repeats after each inserted line with the same code
                                // and experiment, so the value written is the same however many
                                // lines there are; its row count d is only logged.
                                pstmt = conn.prepareStatement(sql);
                                pstmt.setString(1, bomCode);
                                pstmt.setString(2, exprNo);
                                int d = pstmt.executeUpdate();
                                if (d == 1) {
                                    System.out.println("Record  Updated in expr_bom:"
                                            + d);

                                }
                            }
                            System.out.println(" MAIN CONNECTION CLOSE ");
                        }
                        // If the bill has no lines, pstmt is already null here, so the close
                        // throws and the catch rolls back the uncommitted BOM header.
                        rs1.close();
                        pstmt1.close();

                        pstmt.close();

                        pstmt = null;
                        conn.commit();
                    }

                } catch (SQLException e) {
                    System.out.println("Exception ::" + sql + e.getMessage()
                            + ":");
                    e.printStackTrace();
                    // The rollback covers the header, any BOMDET rows and any EXPR_HDR update made
                    // on this connection since auto-commit was turned off.
                    conn.rollback();
                    throw new ITMException(e);
                } catch (Exception e) {
                    System.out.println("Exception ::" + e.getMessage() + ":");
                    e.printStackTrace();
                    conn.rollback();
                    throw new ITMException(e);
                }
                System.out.println("WE ARE IN if BLOCK ==========> ");
                // Reached when the inner block ends without throwing; the code is looked up on the
                // still-open connection, which the close below then releases.
                errString = itmDBAccess.getErrorString("", "VTBOMG0", "", "",
                        conn);
            } else {
                System.out.println("WE ARE IN ELSE BLOCK ==========> ");
                // Covers both an unconfirmed experiment and one that already has an R&D BOM code;
                // nothing is written on this path.
                errString = itmDBAccess.getErrorString("", "VTBOMG1", "", "",
                        conn);
            }
            // On an exception in the outer block errString holds the raw exception message and
            // the catch closes the connection.
            conn.close();
            conn = null;
        }
        catch (Exception e) {
            System.out.println("Exception ::" + e);
            e.printStackTrace();
            errString = e.getMessage();
            try {
                if (conn != null) {
                    conn.close();
                    conn = null;
                }
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }
        System.out.println("ErrString ::" + errString);
        return errString;
    }

    /**
     * Looks up KEY_STRING, TRAN_ID_COL and REF_SER for the window in TRANSETUP, wraps the site
     * code and key (here the item code) in a Detail1 XML record, and asks TransIDGenerator for the
     * next id on the caller's connection. Any exception is printed, and the caller gets an empty
     * string instead of an exception.
     */
    private String generateTranId(String tranWindow,String codePara, String keyStr, Connection connection) 
	{
		System.out.println("<===== In Generate TranId =======>");
		System.out.println(" ITEM CODE ==========> " + keyStr);
		Statement stmt1 = null;
		ResultSet rsTranID = null;
		String sql = "";
		String tranId = "";
		String tranSer1 = "RS";
		String msgXmlStr = "";
		try 
		{
			// Only the first TRANSETUP row for the window is read; with no row, the series, column
			// and key string stay empty and are passed on as they are.
			sql = "SELECT KEY_STRING,TRAN_ID_COL,REF_SER FROM TRANSETUP WHERE TRAN_WINDOW= '" +tranWindow + "'";
			System.out.println(" GENERATE TRANID SQL ==========> " + sql);
			stmt1 = connection.createStatement();
			rsTranID = stmt1.executeQuery(sql);
			System.out.println("KEYSTRING =======> " + rsTranID.toString());
			String tranSer = "";
			String keyString = "";
			String keyCol = "";
			if (rsTranID.next()) 
			{
				keyString = rsTranID.getString(1);
				keyCol = rsTranID.getString(2);
				tranSer = rsTranID.getString(3);
			}
			System.out.println("keyString =======>" + keyString);
			System.out.println("keyCol =======>" + keyCol);
			System.out.println("tranSer1 =======>" + tranSer);
			String valueXmlString = "";
			valueXmlString = "<?xml version=\"1.0\" encoding='"
						+ CommonConstants.ENCODING + "'?><Root>";
			valueXmlString = valueXmlString + "<Header></Header>";
			valueXmlString = valueXmlString + "<Detail1>";

			// Detail1 carries an empty tran_id plus the site code and key passed in, placed into
			// the XML as given.
			valueXmlString = valueXmlString + "<tran_id>" + "</tran_id>";
			valueXmlString = valueXmlString + "<site_code>" + codePara+ "</site_code>";
			valueXmlString = valueXmlString + "<item_code>" + keyStr+ "</item_code>";

			valueXmlString = valueXmlString + "</Detail1></Root>";
			System.out.println("xmlValues  :[" + valueXmlString + "]");
			// The generator is built from this XML with "BASE" and the configured DB name, and
			// generateTranSeqID then receives REF_SER, TRAN_ID_COL and KEY_STRING in that order.
			TransIDGenerator tranIdGen = new TransIDGenerator(valueXmlString,"BASE", CommonConstants.DB_NAME);
			tranId = tranIdGen.generateTranSeqID(tranSer, keyCol, keyString,connection);
			System.out.println("GENERATED BOM CODE ===============> :" + tranId);
			rsTranID.close();
			rsTranID = null;
			stmt1.close();
			stmt1 = null;
		} catch (SQLException e) {
			System.out.println("Exception ::" + sql + e.getMessage() + ":");
			e.printStackTrace();
		} catch (Exception e) {
			System.out.println("Exception ::" + e.getMessage() + ":");
			e.printStackTrace();
		}
		return tranId;
	}
}
