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
import java.util.ArrayList;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ExplodeDefaultBom extends ActionHandlerEJB
		implements ExplodeDefaultBomRemote, ExplodeDefaultBomLocal {
	/**
	 * Shared helper used for every XML parse, column read and date conversion in this bean.
	 */
	GenericUtility genericUtility = GenericUtility.getInstance();
	
	/**
	 * The no-argument form does no work and returns an empty string.
	 */
	public String actionHandler() throws RemoteException, ITMException {
		return "";
	}

	/**
	 * objContext carries the form number, and only the action type "Default" is handled; any other
	 * type skips all work and returns null.
	 */
	public String actionHandler(String actionType, String xmlString,
			String objContext, String xtraParams) throws RemoteException,
			ITMException {
	
		System.out.println("ExplodeDefaultBomEJB called ............................ ");
		Document dom = null;
		String retString = null;
		try {
			// A null or blank xmlString leaves dom null, and that null is still passed on to
			// defaultBom.
			if (xmlString != null && xmlString.trim().length() != 0) {
				System.out.println("XML String1 :" + xmlString);
				
				dom = genericUtility.parseString(xmlString);
			}
			
			if (actionType.equalsIgnoreCase("Default")) {
				
				System.out.println("Action Type is ::::::::::::::: "+ actionType);
				
				retString = defaultBom(dom, objContext, xtraParams);
			
			}
		} catch (Exception e) {
			System.out
					.println("Exception :ExplodeDefaultBomEJB :actionHandler(String xmlString):"
							+ e.getMessage() + ":");
			// Every failure, including parse errors and errors from defaultBom, reaches the caller
			// as an ITMException.
			throw new ITMException(e);
		}
		System.out.println("Returning from action[defaultBom] actionHandler" + retString);
		return retString;
	}

	/**
	 * Returns Root XML built from the form's header fields; formNo is the objContext string from
	 * actionHandler, and the connection opened here is closed before returning.
	 */
	private String defaultBom(Document dom, String formNo, String xtraParams)
			throws RemoteException, ITMException {

		Connection conn = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmtUom = null;
		String sql = "";
		String sqlUom = "";
		String dueDate = "";
		String bomCode = "";
		String siteCode = "";
		String lineType = "";
		String itemCode = "";
		String unitAlt = "";
		ResultSet rs = null;
		ResultSet rsUom = null;
		int count = 0;
		double quantityAlt = 0;
		double quantity = 0;
		double convFactor = 0;
		int currentFormNo = 0;
		int operNo = 0;
		StringBuffer valueXmlString = new StringBuffer(
				"<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING
						+ "'?>\r\n<Root>\r\n");

		ConnDriver connDriver = new ConnDriver();
		RNDExplodeBom explodeBom = new RNDExplodeBom();

		try {
			conn = connDriver.getConnectDB("DriverITM");
			
			if (formNo != null && formNo.trim().length() > 0) {
				// A non-numeric form number throws NumberFormatException, which the outer catch
				// rethrows as ITMException.
				currentFormNo = Integer.parseInt(formNo);
			}
			

			System.out.println("[] :currentFormNo ....." + currentFormNo);
			

			siteCode = genericUtility.getColumnValue("site_code", dom);
			bomCode = genericUtility.getColumnValue("bom_code", dom);
			itemCode = genericUtility.getColumnValue("item_code", dom);
			String quantityStr = genericUtility.getColumnValue("quantity", dom);
			dueDate = genericUtility.getColumnValue("due_date", dom);
			System.out.println("bomCode :::::::::::::: "+ bomCode);

			// The literal text "null" is treated like a missing value, so no explosion runs for
			// it.
			if (bomCode == null || bomCode.trim().equalsIgnoreCase("null")) {
				bomCode = "";
			}
			if (bomCode.trim().length() > 0) {

				switch (currentFormNo) {

				case 3:

					try {
						count = 0;
						// ACTIVE is read as 'Y' when NULL, so a BOM with no active flag counts as
						// active; only BOM_CODE filters the rows.
						sql = "SELECT COUNT(1) AS COUNT FROM  BOMDET A ,  BOM B WHERE A.BOM_CODE = B.BOM_CODE AND A.BOM_CODE = ? AND CASE WHEN B.ACTIVE IS NULL THEN 'Y' ELSE B.ACTIVE END = 'Y' ";
						pstmt = conn.prepareStatement(sql);
						pstmt.setString(1, bomCode);
						rs = pstmt.executeQuery();
						if (rs.next()) {
							count = rs.getInt("COUNT");
						}
						pstmt.close();
						pstmt = null;
						System.out.println("The No. of records found for Site Code & Bom Code are ::::::::: "+ count);
					} catch (Exception e) {
						System.out.println("Exception : " + e.getMessage());
						e.printStackTrace();
						throw new ITMException(e);
					}

					if (count > 0) {
						// The due date is converted from the application date format to the
						// database format before it goes into the explosion request.
						dueDate = genericUtility.getValidDateString(dueDate,
								genericUtility.getApplDateFormat(),
								genericUtility.getDBDateFormat());
						valueXmlString.append("<Detail>");
						valueXmlString.append("<site_code>").append("<![CDATA[")
								.append(siteCode).append("]]>")
								.append("</site_code>");
						valueXmlString.append("<bom_code>").append("<![CDATA[")
								.append(bomCode).append("]]>")
								.append("</bom_code>");
						valueXmlString.append("<item_code>").append("<![CDATA[")
								.append(itemCode).append("]]>")
								.append("</item_code>");
						valueXmlString.append("<quantity>").append("<![CDATA[")
								.append(quantityStr).append("]]>")
								.append("</quantity>");
						valueXmlString.append("<due_date>").append("<![CDATA[")
								.append(dueDate).append("]]>")
								.append("</due_date>");
						// The request always asks for line type B with both lead times set to 0;
						// only the header values vary.
						valueXmlString.append("<line_type>").append("<![CDATA[")
								.append("B").append("]]>")
								.append("</line_type>");
						valueXmlString.append("<mfg_lead_time>").append("<![CDATA[")
								.append("0").append("]]>")
								.append("</mfg_lead_time>");
						valueXmlString.append("<qc_lead_time>").append("<![CDATA[")
								.append("0").append("]]>")
								.append("</qc_lead_time>");
						valueXmlString.append("</Detail>");
						// Root is closed here because this buffer is complete input for
						// rndExplodeBom; valueXmlString is replaced just below.
						valueXmlString.append("</Root>\r\n");
						String xmlString = valueXmlString.toString();
						System.out.println("xmlString to RNDExplodeBom  @@@@@@@@@@@@@@@" + xmlString);
						// The same connection is passed on, so the explosion runs inside this
						// method's connection, which is closed in the finally block.
						xmlString = explodeBom.rndExplodeBom(xmlString, conn);
						System.out.println("xmlString from RNDExplodeBom ################ " + xmlString);
						
						dom = null;
						dom = genericUtility.parseString(xmlString);
				
						String item_code = "";
						String unit = "";
						NodeList detailList = dom.getElementsByTagName("Detail");
						int detailListLength = detailList.getLength();

						// The buffer restarts without the XML declaration; its closing Root tag is
						// appended after the try block.
						valueXmlString = new StringBuffer("<Root>\r\n");
						RndIssue rndIssue = new RndIssue();
						String formatedQuantity = "";
						String formatedQuantityAlt = "";
						String formatedConvFactor = "";
						ArrayList arrayList = new ArrayList();

						for (int selectedRow = 0; selectedRow < detailListLength; selectedRow++) {
							Node detailListNode = detailList.item(selectedRow);
							NodeList detailChildNodes = detailListNode
									.getChildNodes();
							int childNodeCount = detailChildNodes
									.getLength();

							
							for (int childIndex = 0; childIndex < childNodeCount; childIndex++) {
								Node currentNode = detailChildNodes
										.item(childIndex);
								String currentNodeName = currentNode.getNodeName();

								
								// Values are read from each element's first child, so an element
								// with no text child causes a NullPointerException, which ends the
								// call as ITMException.
								if (currentNodeName.equals("line_type")) {
									lineType = currentNode.getFirstChild()
											.getNodeValue();
								}
								if (currentNodeName.equals("operation")) {
									String opr = currentNode.getFirstChild().getNodeValue();
									try {
										operNo = Integer.parseInt(opr);
									} catch (Exception e) {
										// An operation that is not a number is written out as
										// 99999, for example "OP1" becomes 99999.
										operNo = 99999;
									}
								}
								if (currentNodeName.equals("item_code")) {
									item_code = currentNode.getFirstChild().getNodeValue();
								}
								if (currentNodeName.equals("unit__alt")) {
									unitAlt = currentNode.getFirstChild().getNodeValue();
								}
								if (currentNodeName.equals("quantity")) {
									String qty = currentNode.getFirstChild().getNodeValue();
									try {
										quantity = Double.parseDouble(qty);
									} catch (Exception e) {
										// An unparseable quantity becomes 0 and is still passed to
										// the conversion.
										quantity = 0D;
									}
								}
							}

							
							if (lineType.trim().equalsIgnoreCase("I")) {

								sqlUom = "SELECT UNIT FROM ITEM WHERE ITEM_CODE = ?";
								pstmtUom = conn.prepareStatement(sqlUom);
								pstmtUom.setString(1, item_code);
								rsUom = pstmtUom.executeQuery();
								if (rsUom.next()) {
									unit = rsUom.getString(1);
								}
								pstmtUom.close();
								pstmtUom = null;
								// An empty unit__alt falls back to the item's base unit, so the
								// conversion runs from the unit to itself.
								if (unitAlt.trim().length() == 0) {
									unitAlt = unit;
								}
								arrayList = rndIssue.getConvQuantityFact(unit,unitAlt, item_code, quantity, 0D, conn);

								// Both list entries are Strings: index 0 is parsed as the
								// conversion factor and index 1 as the alternate quantity.
								convFactor = Double.parseDouble((String) arrayList.get(0));
								quantityAlt = Double.parseDouble((String) arrayList.get(1));

								// The three numbers go through RndIssue.getFormatedValue with 6 as
								// the second argument before being written.
								formatedQuantity = rndIssue.getFormatedValue(quantity,6);
								formatedQuantityAlt = rndIssue.getFormatedValue(quantityAlt,6);
								formatedConvFactor = rndIssue.getFormatedValue(convFactor, 6);

								valueXmlString.append("<Detail>\r\n");
								valueXmlString.append("<item_code isSrvCallOnChg='1'>")
										.append("<![CDATA[").append(item_code)
										.append("]]>").append("</item_code>\r\n");
								valueXmlString.append("<operation isSrvCallOnChg='1'>").append("<![CDATA[")
										.append(operNo).append("]]>").append("</operation>\r\n");
								valueXmlString.append("<unit__alt isSrvCallOnChg='1'>").append("<![CDATA[")
										.append(unitAlt).append("]]>").append("</unit__alt>\r\n");
								valueXmlString.append("<unit isSrvCallOnChg='1'>").append("<![CDATA[")
										.append(unit).append("]]>").append("</unit>\r\n");
								valueXmlString.append("<quantity__alt isSrvCallOnChg='1'>").append("<![CDATA[")
										.append(formatedQuantityAlt).append("]]>").append("</quantity__alt>\r\n");
								valueXmlString.append("<conv__qty__alt isSrvCallOnChg='1'>").append("<![CDATA[")
										.append(formatedConvFactor).append("]]>").append("</conv__qty__alt>\r\n");
								valueXmlString.append("<quantity isSrvCallOnChg='1'>").append("<![CDATA[")
										.append(formatedQuantity).append("]]>").append("</quantity>\r\n");
								valueXmlString.append("</Detail>\r\n");
							}

						} // end of for loop
					}
				}
			}
		} catch (Exception e) {
			System.out.println("Exception : " + e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			try {
				// The connection is closed whether or not an exception occurred; any error from
				// close is ignored.
				conn.close();
				conn = null;
			} catch (Exception d) {
			}
		}
		// Root is closed on every path that returns normally, so a blank bom_code, a form other
		// than 3 or a zero count returns the declaration plus an empty Root.
		valueXmlString.append("</Root>\r\n");
		String returnString = valueXmlString.toString();
		System.out.println("Return String :::::::::::::::::::::"
				+ returnString);
		return returnString;

	}

}
