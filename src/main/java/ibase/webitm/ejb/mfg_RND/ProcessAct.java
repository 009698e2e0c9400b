/*
 * Builds, for the route code in the incoming screen XML, one Detail element per PROCROUTE row,
 * holding operation, process and machine data and a process size converted through RndIssue.
 * actionHandler parses the XML string and passes only the Process action on to actionProcess; any
 * other action type returns null. actionProcess opens its own DriverITM connection and runs one
 * PROCROUTE query. For each row it runs three lookups on PROCESS and MACHINES, then calls
 * getConvQuantityFact on that same connection. If any row's process code has no PROCESS row, the
 * result is the text from getErrorString instead of the Detail XML.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.ejb.Stateless;

import org.w3c.dom.Document;

@Stateless
public class ProcessAct extends ActionHandlerEJB implements ProcessActRemote, ProcessActLocal {

	/**
	 * The no-argument form does no work and returns an empty string.
	 */
	@Override
	public String actionHandler() throws RemoteException, ITMException {
		return "";
	}

	public String actionHandler(String actionType, String xmlString, String objContext, String xtraParams) throws RemoteException, ITMException {
		Document dom = null;
		String resultXmlString = null;
		try {
			GenericUtility genericUtility = GenericUtility.getInstance();
			// A blank or null xmlString leaves dom null, and the Process action still goes ahead
			// with that null DOM.
			if (xmlString != null && xmlString.trim().length() != 0) {
				System.out.println("XML String1 :" + xmlString);
				dom = genericUtility.parseString(xmlString);
			}
			System.out.println("actionType:" + actionType);
			// The comparison ignores case, so process in any case matches; a null actionType
			// throws inside the try and reaches the caller as ITMException.
			if (actionType.equalsIgnoreCase("Process")) {
				resultXmlString = actionProcess(dom, objContext, xtraParams);
			}
		} catch (Exception e) {
			System.out.println("Exception :ProcessActEJB :actionHandler(String xmlString):" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}
		System.out.println("returning from action[" + actionType + "] actionHandler" + resultXmlString);
		return resultXmlString;
	}

	private String actionProcess(Document dom, String objContext, String xtraParams) throws RemoteException, ITMException {
		double quantity = 0.00;
		double procSize = 0.00;
		String convItemCode = "";
		String errString = "", unit = "", exprNo = "", routCode = "", convFactExpr = "", prSizeExpr = "", unitExpr = "", itemCode = "";
		int count = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String processdescr = "", machines_descr = "";
		// Every successful result is wrapped in this Root element, whose declaration carries the
		// encoding from CommonConstants.
		StringBuffer valueXmlString = new StringBuffer("<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING + "'?>\r\n").append("<Root>\r\n");
		GenericUtility genericUtility = GenericUtility.getInstance();
		ConnDriver connDriver = new ConnDriver();
		ITMDBAccessEJB itmDbAccessEJB = new ITMDBAccessEJB();
		RndIssue rndIssue = new RndIssue();
		try {
			conn = connDriver.getConnectDB("DriverITM");
			routCode = genericUtility.getColumnValue("route_code", dom);
			System.out.println("routCode:::::::::::::::" + routCode);
			// When the screen carries no route_code, the loop is skipped and an empty Root is
			// returned.
			if (routCode != null) {
				// quantity must be numeric text; a missing or non-numeric value throws, comes back
				// as ITMException, and the connection is still closed in finally.
				quantity = Double.parseDouble(genericUtility.getColumnValue("quantity", dom));
				unit = genericUtility.getColumnValue("unit", dom);
				itemCode = genericUtility.getColumnValue("item_code", dom);
				exprNo = genericUtility.getColumnValue("expr_no", dom);
				// The experiment unit is set equal to the screen unit, so unit__expr and
				// unit__proc below always carry the same value.
				unitExpr = unit;
				String sql = "SELECT OPERATION,PROC_CODE,WORK_CTR,MC_CODE,PROCESS_SIZE FROM PROCROUTE WHERE ROUTE_CODE=?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, routCode);
				rs = pstmt.executeQuery();
				while (rs.next()) {
					valueXmlString.append("<Detail>\r\n");
					int operation = rs.getInt(1);
					String procCode = rs.getString(2);
					String work_ctr = rs.getString(3);
					String mc_code = rs.getString(4);
					procSize = rs.getDouble(5);
					processdescr = "";
					machines_descr = "";
					// process Master
					{
						// COUNT(1) always returns exactly one row, so count holds this process
						// code's PROCESS row total, and zero marks the code as unknown.
						String sql1 = "SELECT COUNT(1) AS COUNT FROM PROCESS  WHERE PROC_CODE=?";
						System.out.println("Process master test" + sql1);
						PreparedStatement pstmt1 = conn.prepareStatement(sql1);
						pstmt1.setString(1, procCode);
						ResultSet rs1 = pstmt1.executeQuery();
						if (rs1.next()) {
							count = rs1.getInt(1);
						}
						pstmt1.close();
						pstmt1 = null;
					}
					// process Master
					{
						String sql1 = "SELECT DESCR FROM PROCESS WHERE PROC_CODE =?";
						System.out.println("Process master test" + sql1);
						PreparedStatement pstmt1 = conn.prepareStatement(sql1);
						pstmt1.setString(1, procCode);
						ResultSet rs1 = pstmt1.executeQuery();
						if (rs1.next()) {
							// A null description becomes an empty string, as does a process with
							// no PROCESS row.
							processdescr = rs1.getString(1) == null ? "" : rs1.getString(1);
						}
						pstmt1.close();
						pstmt1 = null;
					}
					// machine master
					{
						String sql1 = "SELECT DESCR FROM MACHINES WHERE MC_CODE =?";
						System.out.println("Process master test" + sql1);
						PreparedStatement pstmt1 = conn.prepareStatement(sql1);
						pstmt1.setString(1, mc_code);
						ResultSet rs1 = pstmt1.executeQuery();
						if (rs1.next()) {
							// machines_descr can be null here; it stays empty when the machine
							// code has no row.
							machines_descr = rs1.getString(1);
						}
						pstmt1.close();
						pstmt1 = null;
					}
					System.out.println("count::::::::" + count);
					// One unknown process code is enough: errString is never cleared, so the whole
					// result becomes error text even when later rows are valid.
					if (count == 0) {
						errString = "VTPROC02";
					}
					// A zero PROCESS_SIZE, which getDouble also returns for SQL NULL, falls back
					// to the screen quantity; for example quantity 50 with no process size gives
					// proc_size 50.0.
					if (procSize == 0.00) {
						procSize = quantity;
					}
					// conversion factor and process size in the experiment unit
					// Index 0 of the list is taken as the conversion factor and index 1 as the
					// process size in the experiment unit.
					ArrayList listVal = rndIssue.getConvQuantityFact(unit, unitExpr, convItemCode, procSize, 0, conn);
					convFactExpr = listVal.get(0).toString();
					prSizeExpr = listVal.get(1).toString();
					valueXmlString.append("<operation>").append("<![CDATA[").append(operation).append("]]>").append("</operation>\r\n");
					valueXmlString.append("<proc_code>").append("<![CDATA[").append(procCode).append("]]>").append("</proc_code>\r\n");
					valueXmlString.append("<work_ctr>").append("<![CDATA[").append(work_ctr).append("]]>").append("</work_ctr>\r\n");
					valueXmlString.append("<mc_code>").append("<![CDATA[").append(mc_code).append("]]>").append("</mc_code>\r\n");
					valueXmlString.append("<unit__expr>").append("<![CDATA[").append(unit).append("]]>").append("</unit__expr>\r\n");
					valueXmlString.append("<proc_size>").append("<![CDATA[").append(procSize).append("]]>").append("</proc_size>\r\n");
					valueXmlString.append("<unit__proc>").append("<![CDATA[").append(unit).append("]]>").append("</unit__proc>\r\n");
					valueXmlString.append("<conv_fact_expr>").append("<![CDATA[").append(convFactExpr).append("]]>").append("</conv_fact_expr>\r\n");
					valueXmlString.append("<proc_size_expr>").append("<![CDATA[").append(prSizeExpr).append("]]>").append("</proc_size_expr>\r\n");
					valueXmlString.append("<process_descr>").append("<![CDATA[").append(processdescr).append("]]>").append("</process_descr>\r\n");
					valueXmlString.append("<machines_descr>").append("<![CDATA[").append(machines_descr).append("]]>").append("</machines_descr>\r\n");
					valueXmlString.append("</Detail>\r\n");
				}
			}
			valueXmlString.append("</Root>\r\n");
			// This check runs after the XML is complete, so when an error code is set the Detail
			// rows are built and then dropped.
			if (errString != null && errString.trim().length() > 0) {
				errString = itmDbAccessEJB.getErrorString("", errString, "", "", conn);
				conn.close();
				conn = null;
				return errString;
			}
		} catch (Exception e) {
			System.out.println("Exception :ProcessActEJB :" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			// Runs on every exit, including the early error return, so the connection is released
			// however the method ends.
			try {
				System.out.println("Closing Connection.....");
				conn.close();
			} catch (Exception d) {
			}
		}
		System.out.println("valueXmlString.toString() " + valueXmlString.toString());
		return valueXmlString.toString();
	}
}
