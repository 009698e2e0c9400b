/*
 * Builds detail-row XML for a QC order form from the lines of a QC table. The action handler
 * parses the incoming XML context into a DOM and, only for the "Default" action type, passes it to
 * actionDefault. actionDefault reads qc_tableno from the DOM, opens its own database connection
 * and, for form 2, writes one Detail element per joined QC_TABLES/QC_TABLEDET row. Errors at
 * either level are wrapped in ITMException, and actionDefault closes its connection in its finally
 * block.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ActionHandlerEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.Stateless;

import org.w3c.dom.Document;

@Stateless
public class RndQcOrderArDefault extends ActionHandlerEJB implements RndQcOrderArDefaultRemote, RndQcOrderArDefaultLocal
{
	/**
	 * No-argument variant declared by both views; it returns an empty string and does no work.
	 */
	@Override
	public String actionHandler() throws RemoteException, ITMException {
		return "";
	}
	
	@Override
	public String actionHandler(String actionType, String objContext, String xtraParams, String objName)
			throws RemoteException, ITMException {
		
		System.out.println("QcOrderArDefault EJB called");		
		Connection conn = null;
		Document dom = null;
		String retString = null;

		try {
			if (objContext != null && objContext.trim().length() != 0) 
			{
				GenericUtility genericUtility = GenericUtility.getInstance();	
				System.out.println("XML String1 :" + objContext);
				dom = genericUtility.parseString(objContext);
			}
			System.out.println("actionType:" + actionType + ":");
			if (actionType.equalsIgnoreCase("Default")) {
				// xtraParams is passed into the parameter named formNo, so the form number is
				// parsed from xtraParams.
				retString = actionDefault(dom,xtraParams,objName);
			}
		} 
		catch (Exception e) {
			System.out.println("Exception :QcOrderArDefault :actionHandler(String xmlString):" + e.getMessage() + ":");
			throw new ITMException(e);
		}
		System.out.println("returning from QcOrderArDefault actionHandler" + retString);
		return retString;
	}
	
	/**
	 * formNo selects which detail form to fill; objName is not read here.
	 */
	private String actionDefault(Document dom,String formNo,String objName) 
			throws RemoteException, ITMException {
	Connection conn = null;
	ResultSet rs = null;
	StringBuffer detailBuff = new StringBuffer();
	String value = "";
	String sql="";
	
	int currentFormNo = 0;
	ConnDriver connDriver = new ConnDriver();
	try {
		GenericUtility genericUtility = GenericUtility.getInstance();

		conn = connDriver.getConnectDB("DriverITM");
		// A null or blank form number leaves currentFormNo at 0, which matches no case. A
		// non-numeric value makes parseInt throw, and the outer catch wraps that in ITMException.
		if (formNo != null && formNo.trim().length() > 0) {
			currentFormNo = Integer.parseInt(formNo);
		}

		System.out.println("[] :currentFormNo ....." + currentFormNo);

		String qcTableNo = genericUtility.getColumnValue("qc_tableno", dom);
		System.out.println("qctableno :::::::::::::: "+qcTableNo);

		// The literal text "null" coming from the DOM is treated the same as a missing table
		// number.
		if (qcTableNo == null || qcTableNo.trim().equalsIgnoreCase("null") )
		       qcTableNo = "";

		if(qcTableNo.trim().length()>0)
		{
			detailBuff = new StringBuffer("<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING + "'?>\r\n<Root>\r\n");
			// Only form 2 has rows to fill; any other form number gets the Root wrapper with no
			// Detail elements.
			switch (currentFormNo)
			{
				case 2:

					try 
					{		
		     	    // The join is keyed on the table number, so only detail lines of the chosen QC
		     	    // table come back, one result row per line.
		     	    sql = "SELECT SPEC_CODE,EXPECTED_RESULT,LINE_NO FROM QC_TABLES A, QC_TABLEDET B "
		     			+ "WHERE A.QC_TABLENO = ? "
		     			+ "AND A.QC_TABLENO = B.QC_TABLENO";
		     	    System.out.println("sql is "+sql);
					PreparedStatement pstmt = conn.prepareStatement(sql);
					pstmt.setString(1, qcTableNo);
					rs = pstmt.executeQuery();
					}
					catch(Exception e){
						System.out.println("Exception QcOrderArDefault : "+e.getMessage());
						e.printStackTrace();
						throw new ITMException(e);
					}

					while (rs.next()) 
					{
						detailBuff.append("<Detail>");
						value = rs.getString("spec_code");
						String expresult = rs.getString("expected_result");
						String lineno = rs.getString("line_no");
						
						detailBuff.append("<spec_code>").append("<![CDATA[").append((value == null ? "" : value)).append("]]>").append("</spec_code>");
						detailBuff.append("<expected_result>").append("<![CDATA[").append((expresult == null ? "" : expresult)).append("]]>").append("</expected_result>");
						detailBuff.append("<seq_no>").append("<![CDATA[").append((lineno)).append("]]>").append("</seq_no>");
						detailBuff.append("<operation>").append("<![CDATA[").append(("1")).append("]]>").append("</operation>");
						detailBuff.append("</Detail>");
					}
					break;
			}
			  
		}
		detailBuff.append("</Root>\r\n");
		}
		catch (Exception e) {
			System.out.println("Exception : " + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			// Runs on both the success and error paths, so the connection is released either way.
			// A failure while closing is ignored so it cannot replace the result or the original
			// exception.
			try {
				conn.close();
				conn = null;
			} catch (Exception e) {
			}
		}
		String Return_string = detailBuff.toString();
		System.out.println("Return String :::::::::::::::::::::"+Return_string);
		return Return_string;
	}
}
