/*
 * Explodes a bill of materials into an XML list of component lines for a requested quantity, and
 * recurses into components that are themselves BOM codes. rndExplodeBom parses the header XML and
 * reads the active BOM's detail rows. For each row it scales the quantity, classifies the
 * component against the ITEM and BOM tables, and appends a Detail element. A sub-BOM line triggers
 * a nested call on a fresh instance that shares the same Connection, and that call's Details are
 * spliced in. Working values live in instance fields, not locals, which is why each nesting level
 * needs its own instance. The result is either a Root XML string or error text.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import org.w3c.dom.Document;

public class RNDExplodeBom {

	/**
	 * Holds the error text. Any non-empty value at the end is returned instead of the XML built so
	 * far.
	 */
	String errString = "";
	String siteCode = "", itemCode = "", itemCodeBomDet = "", lineType = "", bomCode = "", bomCodeInner = "", bomCodeItem = "";
	String unit = "", reqType = "", itemRef = "", suppSour = "", suppSourInner = "", suppSourItem = "", lineTypeInner = "";
	String sdueDate = "", sQuantity = "", critItem = "", unitAlt = "";
	double convQtyStduom =0,qtyAlt=0, perQty = 0, refQty = 0, minQty = 0, quantity = 0, quantityUpdate = 0, batchQty = 0, roundTo = 0;
	char round;
	int mfgLeadTime = 0, qcLeadTime = 0, leadTime = 0, count = 0 ,operation=0;
	Timestamp dueDate = null;
	Date tmpDate = null;
	Document dom;
	transient GenericUtility genericUtility = null;
	/**
	 * Supplies the rounding helper and the lookup of error messages by code.
	 */
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();

	/**
	 * Expects XML carrying site_code, item_code, line_type, quantity, bom_code, due_date,
	 * mfg_lead_time and qc_lead_time. The caller owns the Connection: only statements and result
	 * sets are closed here.
	 */
	public String rndExplodeBom(String xmlString, Connection conn) {

		genericUtility = GenericUtility.getInstance();
		StringBuffer retString = new StringBuffer("<Root>");

		PreparedStatement pstmt = null;
		PreparedStatement pstmtInner = null;
		ResultSet rs = null;
		ResultSet rsInner = null;
		try {
			dom = genericUtility.parseString(xmlString);

			siteCode = genericUtility.getColumnValue("site_code", dom);
			itemCode = genericUtility.getColumnValue("item_code", dom);
			lineType = genericUtility.getColumnValue("line_type", dom);
			sQuantity = genericUtility.getColumnValue("quantity", dom);
			// A missing or non-numeric quantity or lead time throws NumberFormatException. The
			// generic catch below turns it into the returned error text.
			quantity = Double.parseDouble(sQuantity);
			bomCode = genericUtility.getColumnValue("bom_code", dom);
			sdueDate = genericUtility.getColumnValue("due_date", dom);
			mfgLeadTime = Integer.parseInt(genericUtility.getColumnValue("mfg_lead_time", dom));
			qcLeadTime = Integer.parseInt(genericUtility.getColumnValue("qc_lead_time", dom));

			// Timestamp.valueOf accepts only a yyyy-[m]m-[d]d date before the appended time. Any
			// other form throws IllegalArgumentException, which is reported as the error.
			dueDate = Timestamp.valueOf(sdueDate + " 00:00:00");

			leadTime = mfgLeadTime + qcLeadTime;

			// ACTIVE is treated as 'Y' when null. An inactive or unknown BOM code therefore yields
			// no rows, and the result is an empty Root element.
			String sql = "SELECT A.ITEM_CODE , A.ITEM_REF, B.UNIT, B.BATCH_QTY, A.QTY_PER, A.REQ_TYPE, A.MIN_QTY,A.OPERATION,A.CRIT_ITEM,CASE WHEN A.ROUND IS NULL THEN 'N' ELSE A.ROUND END,A.ROUND_TO,A.CONV__QTY_STDUOM,A.QTY_PER__ALT,UNIT__ALT FROM  BOMDET A , BOM B "
						 +"WHERE A.BOM_CODE = B.BOM_CODE  AND A.BOM_CODE = ? AND CASE WHEN B.ACTIVE IS NULL THEN 'Y' ELSE B.ACTIVE END = 'Y' ORDER BY A.OPERATION, A.ITEM_REF ";
			System.out.println("SQL ::::::::::::: "+sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, bomCode);


			rs = pstmt.executeQuery();
			
			System.out.println("Exploding " + itemCode + "  " + bomCode + " for " + sQuantity);

			while (rs.next()) {

				itemCodeBomDet = rs.getString(1);
				itemRef = rs.getString(2);
				unit = rs.getString(3);
				batchQty = rs.getDouble(4);
				perQty = rs.getDouble(5);				
				reqType = rs.getString(6);
				minQty = rs.getDouble(7);
				operation = rs.getInt(8);
				critItem = rs.getString(9);
				// The SQL already replaces a null ROUND with 'N', so getString here returns a
				// value for charAt.
				round = (rs.getString(10)).charAt(0);
				roundTo = rs.getDouble(11);
				convQtyStduom = rs.getDouble(12);
				qtyAlt = rs.getDouble(13);
				// Substitutes an empty string so the XML never carries the text null.
				unitAlt = (rs.getString(14)!= null ) ?  rs.getString(14) : "" ;
				
				System.out.println("operation :::::::::::::::: "+operation);
				System.out.println("itemCodeBomDet :::::::::::::::: "+itemCodeBomDet);
				System.out.println("itemRef :::::::::::::::: "+itemRef);
				System.out.println("batchQty :::::::::::::::: "+batchQty);
				System.out.println("minQty :::::::::::::::: "+minQty);
				System.out.println("critItem :::::::::::::::: "+critItem);
				System.out.println("round :::::::::::::::: "+round);
				System.out.println("roundTo :::::::::::::::: "+roundTo);
				System.out.println("unitAlt :::::::::::::::: "+unitAlt);

				// Only a B header line scales by the BOM. For any other line type, every component
				// gets the header quantity unchanged.
				if (lineType.equals("B")) {
					if (reqType.equals("S")) {
						// Example: quantity 50, BATCH_QTY 100, QTY_PER 4 gives (50/100)*4 = 2.0. P
						// computes (4/100)*50, also 2.0, and F gives 4 regardless of quantity. A
						// zero BATCH_QTY makes the double division produce Infinity or NaN rather
						// than throwing.
						quantityUpdate = (quantity / batchQty) * perQty;
					}
					else if (reqType.equals("P")) {
						quantityUpdate = (perQty / batchQty) * quantity;
					}
					else if (reqType.equals("F")) {
						quantityUpdate = perQty;
					}
					// The round flag and round-to step from the row go to getRndamt. Its result is
					// then raised to MIN_QTY, so with MIN_QTY 5 the 2.0 above becomes 5.
					quantityUpdate = itmDBAccessEJB.getRndamt(quantityUpdate, round, roundTo);
					if (quantityUpdate < minQty) {
						quantityUpdate = minQty;
					}
				}
				else {
					quantityUpdate = quantity;
				}
				
				pstmtInner = conn.prepareStatement("SELECT SUPP_SOUR, BOM_CODE FROM  ITEM WHERE ITEM_CODE = ? ");
				pstmtInner.setString(1, itemCodeBomDet);
				rsInner = pstmtInner.executeQuery();
				if (rsInner.next()) {
					suppSourItem = rsInner.getString(1);
					bomCodeItem = rsInner.getString(2);
					
					rsInner.close();
				}
				pstmtInner.close();
				// The ITEM count decides the component's kind: an item code is classified by
				// ITEM_STRU, and otherwise the code is looked up as a BOM.
				pstmtInner = conn.prepareStatement("SELECT COUNT(1) FROM ITEM WHERE ITEM_CODE = ? ");
				pstmtInner.setString(1, itemCodeBomDet);
				rsInner = pstmtInner.executeQuery();
				if (rsInner.next()) {
					count = rsInner.getInt(1);
					rsInner.close();
					 
					if (count == 0) 
					{
						// Not an item, so it must be a BOM code
						pstmtInner.close();						
						pstmtInner = conn.prepareStatement("SELECT COUNT(1) FROM BOM WHERE BOM_CODE = ? ");
						pstmtInner.setString(1, itemCodeBomDet);
						rsInner = pstmtInner.executeQuery();
						if (rsInner.next()) {
							count = rsInner.getInt(1);

							rsInner.close();
							if(count == 0)
							{
								
								// A code found in neither table aborts the whole explosion with
								// the VTITEM1 message, and any Details already built are
								// discarded.
								errString = itmDBAccessEJB.getErrorString("", "VTITEM1", "", "", conn);
								return errString;
												
							}
							else
							{		lineTypeInner = "B";
							}
					   }
						pstmtInner.close();
					}
					else if (count > 0) 
					{
						pstmtInner.close();
						 sql = "SELECT ITEM_STRU FROM ITEM WHERE ITEM_CODE = ?";
						pstmtInner = conn.prepareStatement(sql);
						// The component's structure; anything other than F is reported as I.
						pstmtInner.setString(1, itemCodeBomDet);
						System.out.println("SQL::::::::::::::"+sql);
						rsInner = pstmtInner.executeQuery();
						if (rsInner.next()) {
							lineTypeInner = (rsInner.getString(1)!= null ? rsInner.getString(1) : "");
							System.out.println("lineTypeInner ::::::::::::::::"+lineTypeInner);
							rsInner.close();
							if(!lineTypeInner.equals("F")){
								lineTypeInner = "I";
							}
						}
						pstmtInner.close();
					}
				}
				
				System.out.println(" Item " + itemCodeBomDet + " Qty Per " + decFormat(perQty) + " Req Type " + reqType + " Qty Update :" + decFormat(quantityUpdate));

				// The Detail is written before any recursion, so a sub-BOM line always precedes
				// its own components. StringBuffer.append renders the quantity with
				// Double.toString, e.g. 2.0, not the three-decimal form used in the log line.
				retString.append("<Detail>");
				retString.append("<site_code>").append("<![CDATA[").append(siteCode).append("]]>").append("</site_code>");
				retString.append("<bom_code>").append("<![CDATA[").append(bomCode).append("]]>").append("</bom_code>");
				retString.append("<item_code>").append("<![CDATA[").append(itemCodeBomDet).append("]]>").append("</item_code>");				
				retString.append("<due_date>").append("<![CDATA[").append(sdueDate).append("]]>").append("</due_date>");
				retString.append("<line_type>").append("<![CDATA[").append(lineTypeInner).append("]]>").append("</line_type>");
				retString.append("<unit__alt>").append("<![CDATA[").append(unitAlt).append("]]>").append("</unit__alt>");
				retString.append("<quantity>").append("<![CDATA[").append(quantityUpdate).append("]]>").append("</quantity>");
				retString.append("<unit>").append("<![CDATA[").append(unit).append("]]>").append("</unit>");
				retString.append("<operation>").append("<![CDATA[").append(operation).append("]]>").append("</operation>");
				retString.append("</Detail>");

				// Sub-assembly: explode its BOM recursively and merge the resulting details
				if (lineTypeInner.equals("B")) 
				{
					// The nested call parses due_date with Timestamp.valueOf, so recursion
					// succeeds only when getDBDateFormat produces a yyyy-MM-dd style date.
					String dbDueDate=new SimpleDateFormat(genericUtility.getDBDateFormat()).format(dueDate);
					StringBuffer headerString = new StringBuffer("<Root>");
					headerString.append("<Detail>");
					headerString.append("<site_code>").append("<![CDATA[").append(siteCode).append("]]>").append("</site_code>");
					headerString.append("<item_code>").append("<![CDATA[").append(itemCodeBomDet).append("]]>").append("</item_code>");					
					headerString.append("<unit__alt>").append("<![CDATA[").append(unitAlt).append("]]>").append("</unit__alt>");
					// A B line's code is the sub-BOM's code.
					headerString.append("<bom_code>").append("<![CDATA[").append(itemCodeBomDet).append("]]>").append("</bom_code>");
					headerString.append("<line_type>").append("<![CDATA[").append(lineTypeInner).append("]]>").append("</line_type>");
					headerString.append("<due_date>").append("<![CDATA[").append(dbDueDate).append("]]>").append("</due_date>");
					headerString.append("<mfg_lead_time>").append("<![CDATA[").append(mfgLeadTime).append("]]>").append("</mfg_lead_time>");
					headerString.append("<qc_lead_time>").append("<![CDATA[").append(qcLeadTime).append("]]>").append("</qc_lead_time>");
					// The child gets this line's computed quantity and line type B, so scaling
					// compounds down the levels. Example: 2.0 of a sub-BOM whose component has
					// type S, batch 1 and QTY_PER 3 yields 6.0.
					headerString.append("<quantity>").append("<![CDATA[").append(quantityUpdate).append("]]>").append("</quantity>");
					headerString.append("<unit>").append("<![CDATA[").append(unit).append("]]>").append("</unit>");
					headerString.append("<operation>").append("<![CDATA[").append(operation).append("]]>").append("</operation>");
					headerString.append("</Detail>");
					headerString.append("</Root>");
					
					

					// The nested explosion runs on its own instance, so this one's fields stay as they are.
					errString = new RNDExplodeBom().rndExplodeBom(headerString.toString(), conn);

					if (errString != null && errString.trim().length() > 0) {
						System.out.println("Error While RNDExplodeBom Bom Further:..." + errString);
						// A nested error string (an error reply or an exception message) is
						// returned as this explosion's error.
						if (!errString.startsWith("<Root>") || errString.indexOf("<Errors>") != -1) {
							return errString;
						}
						// Stripping the Root tags splices the nested Details into this result.
						errString = errString.replaceAll("<Root>", "");
						errString = errString.replaceAll("</Root>", "");
						retString.append(errString);
						errString = "";
					}	

				}
				
			}
			// Closes the document only after every row, including spliced nested Details, has been
			// appended.
			retString.append("</Root>");
			rs.close();
			rs = null;

			// A BOM without detail rows never prepares pstmtInner.
			if (pstmtInner != null) {
				pstmtInner.close();
			}
			pstmtInner = null;

			pstmt.close();
			pstmt = null;
			
		}
		catch (SQLException e) {
			System.out.println("SQLException : RNDExplodeBom :rndExplodeBom()" + e.getMessage());
			e.printStackTrace();
			errString = e.getMessage();
		}
		catch (Exception e) {
			System.out.println("Exception :RNDExplodeBom :rndExplodeBom():" + e.getMessage() + ":");
	
			errString = genericUtility.createErrorString(e);
			e.printStackTrace();
			// An exception without a message keeps the error string created above.
			errString = (e.getMessage() != null) ? e.getMessage() : errString;
		}
		finally {

			// Runs on every exit, including the early VTITEM1 and nested-error returns, so
			// statements and result sets are closed either way.
			try {
				if(pstmt !=null){
					pstmt.close();
					pstmt = null;
				}
				if(pstmtInner !=null) {
					pstmtInner.close();
					pstmtInner = null;
				}
				if(rs !=null){
					rs.close();
					rs = null;
				}
				if(rsInner!=null){
					rsInner.close();
					rsInner = null;
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Error text takes precedence, so a caller never receives partial XML alongside an
			// error.
			if (errString != null && errString.length() > 0) {
				return errString;
			}
			return retString.toString();

		}

	}

	/**
	 * Formats with at least one integer digit and exactly three decimals, e.g. 1234.56789 becomes
	 * 1234.568 and 2 becomes 2.000. It is used only for the console trace.
	 */
	private String decFormat(double value) {
		NumberFormat nf = new DecimalFormat("##############0.000");
		nf.setMaximumFractionDigits(3);
		return nf.format(value);
	}

}
