/*
 * Lists the tasks of a project template as Detail rows, leaving out any task code that the screen
 * already holds in its Detail2 rows. actionHandler acts only on the AllRec action type: it parses
 * the XML when it is not blank and passes the DOM to actionAllRecords, and any other type returns
 * null. actionAllRecords serializes the DOM to decide whether getTaskCodes must run, then opens a
 * DriverITM connection and joins proj_template, proj_task_table_det and task on proj_tmplt. For
 * each returned task it rewrites the predecessor line numbers, scaling each by ten, and writes
 * task_code, line_no__predecessor and emp_code__own.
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
import java.sql.Statement;
import java.util.ArrayList;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ProjectRndAllRec extends ActionHandlerEJB implements ProjectRndAllRecRemote, ProjectRndAllRecLocal {

	/**
	 * The no-argument form does no work and returns an empty string.
	 */
	@Override
	public String actionHandler() throws RemoteException, ITMException {
		return "";
	}

	@Override
	public String actionHandler(String actionType, String xmlString, String objContext, String xtraParams) throws RemoteException, ITMException {
		String resultXmlString = null;
		Document dom = null;
		try {
			// The comparison ignores case; any other action type skips all work, and the method
			// returns null.
			if (actionType.equalsIgnoreCase("AllRec")) {
				if (xmlString != null && xmlString.trim().length() != 0) {
					GenericUtility genericUtility = GenericUtility.getInstance();

					System.out.println("\n\ninside actionHandler The Passing Arguments are ");
					System.out.println("\n---------------------------------------------------------------------------");
					System.out.println("XML String :" + xmlString);
					System.out.println("objContext :" + objContext);
					System.out.println("xtraParams :" + xtraParams);
					System.out.println("---------------------------------------------------------------------------\n\n");

					dom = genericUtility.parseString(xmlString);
				}
				// This call is made even when xmlString was blank, in which case dom is null.
				resultXmlString = actionAllRecords(dom, objContext, xtraParams);
			}
		} catch (Exception e) {
			System.out.println("Exception :ProjectRndAllRecEJB :actionHandler(String xmlString):" + e.getMessage() + ":");
			e.printStackTrace();
			throw new ITMException(e);
		}
		System.out.println("ProjectRndAllRecEJB: returning from actionHandler" + resultXmlString);
		return resultXmlString;
	}

	private String actionAllRecords(Document dom, String objContext, String xtraParams) throws RemoteException, ITMException {
		Connection conn = null;
		String projTmplt = "";
		String taskCode = "";
		String empCodOwn = "";
		String lineNoPre = "0";
		String sql = "";
		String formXml = "";
		String lineNoPredecessor = "";
		ResultSet rs = null;
		StringBuffer valueXmlString = new StringBuffer();
		ArrayList taskList = new ArrayList();
		ConnDriver connDriver = new ConnDriver();
		GenericUtility genericUtility = GenericUtility.getInstance();
		ITMDBAccessEJB itmDbAccessEJB = new ITMDBAccessEJB();
		PreparedStatement stmt = null;
		try {
			valueXmlString = new StringBuffer("<?xml version=\"1.0\"?>\r\n").append("<Root>\r\n");
			formXml = genericUtility.serializeDom(dom);
			// A plain substring test on the serialized XML: any occurrence of Detail2 runs
			// getTaskCodes, and otherwise taskList stays empty and no task is filtered out.
			if (formXml.indexOf("Detail2") != -1) {
				taskList = getTaskCodes(dom);
			}
			System.out.println("----------------------------------------");
			System.out.println("Array List values");
			System.out.println("----------------------------------------");
			System.out.println(taskList);
			System.out.println("----------------------------------------");
			conn = connDriver.getConnectDB("DriverITM");
			projTmplt = genericUtility.getColumnValue("proj_tmplt", dom);
			sql = " select c.task_code,b.line_no__predecessor,b.emp_code__own from proj_template a,proj_task_table_det b,task c  where a.proj_tmplt = b.task_table and b.task_code = c.task_code and a.proj_tmplt =?";
			System.out.println("sql:= " + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projTmplt);
			rs = stmt.executeQuery();
			System.out.println("----------------------------------------");
			System.out.println(" Returning Database Values ");
			System.out.println("----------------------------------------");
			while (rs.next()) {
				taskCode = rs.getString(1) == null ? "" : rs.getString(1);
				// A null predecessor defaults to 0, which later becomes an empty field.
				lineNoPredecessor = rs.getString(2) == null ? "0" : rs.getString(2);
				empCodOwn = rs.getString(3) == null ? "" : rs.getString(3);
				lineNoPre = "";
				// For a comma list, each token is parsed and multiplied by ten, so 1,3 becomes
				// 10,30; a token with spaces or letters, such as ' 3', makes parseInt throw, and
				// that ends in ITMException.
				if (lineNoPredecessor.indexOf(",") != -1) {
					String tokens[] = lineNoPredecessor.split(",");
					StringBuffer pre = new StringBuffer();
					for (int i = 0; i < tokens.length; i++) {
						int predecessor = Integer.parseInt(tokens[i]) * 10;
						pre.append(predecessor + ",");
					}
					String tempString = pre.toString();
					System.out.println("[tempString]=>" + tempString);
					// Drops the trailing comma that the loop leaves.
					lineNoPre = tempString.substring(0, tempString.length() - 1);
					System.out.println("[lineNoPre]=>" + lineNoPre);
				} else {
					// A single value is scaled the same way, so 2 becomes 20; a result of 0 is
					// blanked, so a task without a predecessor sends an empty field.
					lineNoPre = Integer.toString(Integer.parseInt(lineNoPredecessor) * 10);
					if ("0".equals(lineNoPre)) {
						lineNoPre = "";
					}
				}
				System.out.println("taskCode '" + taskCode + "'");
				System.out.println("taskList.contains(taskCode) " + taskList.contains(taskCode.trim()));
				// The match uses the trimmed code, because getTaskCodes stores trimmed values, but
				// the untrimmed code is what gets written out.
				if (!taskList.contains(taskCode.trim())) {
					valueXmlString.append("<Detail>\r\n");
					valueXmlString.append("<task_code>").append("<![CDATA[").append(taskCode).append("]]>").append("</task_code>\r\n");

					valueXmlString.append("<line_no__predecessor>").append("<![CDATA[").append(lineNoPre).append("]]>").append("</line_no__predecessor>\r\n");

					valueXmlString.append("<emp_code__own>").append("<![CDATA[").append(empCodOwn).append("]]>").append("</emp_code__own>\r\n");

					valueXmlString.append("</Detail>\r\n");
				}
			}
			System.out.println("----------------------------------------");
			System.out.println(" E N D ");
			System.out.println("----------------------------------------");
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			valueXmlString.append("</Root>\r\n");
		} catch (SQLException e) {
			System.out.println("Exception : ProjectRndAllRecEJB : actionAllRecords " + e.getMessage());
			throw new ITMException(e);
		} catch (Exception e) {
			System.out.println("Exception : ProjectRndAllRecEJB : actionHandler :(Document dom)" + e.getMessage());
			throw new ITMException(e);
		} finally {
			// Only the connection is closed here, and a null conn from a failure before
			// getConnectDB returned is skipped.
			try {
				System.out.println("Closing Connection........");
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
			}
			conn = null;
		}
		System.out.println("valueXmlString.toString() :" + valueXmlString.toString());
		return valueXmlString.toString();
	}

	// collects the task codes already present in the Detail2 rows of the screen
	private ArrayList getTaskCodes(Document dom) throws Exception {
		NodeList details = null;
		Node field = null;
		String taskCode = null;
		ArrayList taskList = new ArrayList();
		try {
			System.out.println(" inside getTaskCodes method ");
			// The search covers the whole document, so Detail2 elements at any depth are included.
			details = dom.getElementsByTagName("Detail2");
			int detailCount = details.getLength();
			for (int ctr = 0; ctr < detailCount; ctr++) {
				NodeList fields = details.item(ctr).getChildNodes();
				int fieldCount = fields.getLength();
				for (int c = 0; c < fieldCount; c++) {
					field = fields.item(c);
					// Only direct children named task_code, in any case, are read; an empty
					// element has no first child and is skipped.
					if (field.getNodeName().equalsIgnoreCase("task_code")) {
						if (field.getFirstChild() != null) {
							// Only the first child node's value is taken, trimmed, so the stored
							// codes match the trimmed comparison in actionAllRecords.
							taskCode = field.getFirstChild().getNodeValue().trim();
							System.out.println(" existing task code  " + taskCode);
							taskList.add(taskCode);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Rethrows the exception unchanged, so actionAllRecords' generic handler wraps it in
			// ITMException.
			throw ex;
		}
		System.out.println(" exiting getTaskCodes method ");
		return taskList;
	}
}// CLASS END
