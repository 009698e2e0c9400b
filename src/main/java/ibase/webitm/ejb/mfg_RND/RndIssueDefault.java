/*
 * Builds default detail rows for a form from database data. The five-argument actionHandler reads
 * the current line and the whole form as XML. When the action is Default and the current line has
 * no line_no value, it hands the form data to actionDefault. actionDefault queries bill, site,
 * stock, item and rate data over its own connection and returns an XML document of Detail
 * elements. getFormatedValue formats the stock rate placed in each Detail, and getRndamt rounds
 * amounts by a code and step, trimming decimals through getRequiredDecimal. The class keeps no
 * fields, so nothing is shared between calls.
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
import java.sql.Statement;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless session bean; with no fields, each call works only on its arguments and on the
 * connection it opens itself.
 */
@Stateless
public class RndIssueDefault extends ActionHandlerEJB implements RndIssueDefaultRemote,RndIssueDefaultLocal
{
	/**
	 * Argument-free overload that does no work and returns an empty string, while the
	 * five-argument form returns at least an empty Root document.
	 */
	public String actionHandler() throws RemoteException, ITMException 
	{
		return "";
	}
	/**
	 * Finds the line_no value of the current line, parses the full form data, and calls
	 * actionDefault only for the Default action on a line without a line_no. Any exception while
	 * parsing or building is wrapped in ITMException and rethrown.
	 */
	public String actionHandler(String actionType,String lineXmlString,String allDataXmlString,String currentFormNo,String xtraParams) throws RemoteException, ITMException 
	{
		System.out.println("RndIssueDefaultEJB EJB called");
		GenericUtility genericUtility 	= null;
		Document 	lineDom				= null;
		Document 	allDataDom				= null;
		NodeList 	parentNodeList		= null;
		NodeList 	childNodeList		= null;
		Node 		parentNode			= null;
		Node 		childNode			= null;
		String 		errString			= "";
		int			childNodeListLength	= 0;
		
		// Stays empty unless the first Detail2 element of the line has a line_no child with text;
		// only an empty value lets the defaults be built.
		String columnValue = "";
		try
		{
		  /*  current line dom */
			if ( lineXmlString != null && lineXmlString.trim().length() != 0 )
			{
				genericUtility = GenericUtility.getInstance();
				System.out.println("XML String :" + lineXmlString);
				// The line fragment is wrapped in a Root element so that it parses as one document
				// even when it holds several top-level elements.
				lineDom = genericUtility.parseString("<Root>" + lineXmlString + "</Root>");
				parentNodeList = lineDom.getElementsByTagName("Detail2");
				
				int parentnodelistlength = parentNodeList.getLength();
				System.out.println("parentnodelistlength is now"+parentnodelistlength );
				System.out.println(" testing parentnodelist of type nodelist"+parentNodeList);
				// Only the first Detail2 element is examined; when there is none, columnValue
				// stays empty and defaults are built.
				parentNode = parentNodeList.item(0);
				if(parentNode != null)
				{
					System.out.println("testing parentnode of type node"+parentNode);
				 childNodeList = parentNode.getChildNodes();
				 System.out.println("testing childnodelist of type nodelist"+childNodeList);
  				 int k = 0;		
  				 childNodeListLength = childNodeList.getLength();
  				 String childNodeName;
  				 System.out.println("length of childnodelistlength is " +childNodeListLength);
  				 // Walks the children of Detail2 in order and stops right after the node named
  				 // line_no or after the last child, whichever comes first. Whitespace text between
  				 // elements also counts as a child, so k may step over text nodes too.
  				 do
  				   {
  					 
  					 childNode = childNodeList.item(k);
  					 System.out.println("childnode is"+childNode);
  					 childNodeName = childNode.getNodeName();
  					 System.out.println("childNodeName is"+childNodeName);
  				     if(childNodeName.equals("line_no"))
  				     {
  				    	 if(childNode.getFirstChild() != null)
  				    	 {
  				    		 // The text is trimmed, so a line_no made only of spaces still counts
  				    		 // as empty.
  				    		 columnValue = childNode.getFirstChild().getNodeValue().trim();
  				    		 System.out.println("columnvalue is"+columnValue);
  				    	 }
  				     }
  				   }while( (++k<childNodeListLength) && (!childNodeName.equals("line_no")));
				}
				
				
			}

			/* all data dom  */
			if ( allDataXmlString != null && allDataXmlString.trim().length() != 0 )
			{
				genericUtility  = GenericUtility.getInstance();
					   System.out.println("XML String1 :" + allDataXmlString);
				// Unlike the line XML, the form data gets no added Root wrapper, so it must
				// already be a complete document.
				allDataDom = genericUtility.parseString(allDataXmlString);
			}
			System.out.println("actionType:"+actionType+":columnValue"+columnValue);
			// Any other action type leaves errString empty, which becomes the empty Root document
			// below.
			if(actionType.equalsIgnoreCase("Default") )
			{
		
				// A line that already carries a line number gets no defaults.
				if(columnValue.trim().length() == 0 )
				{
					// The form number passes through as text; actionDefault parses it.
					errString = actionDefault(allDataDom,currentFormNo,xtraParams);
				}
			}			 
		}
		catch (Exception e)
		{
			System.out.println("Exception :RndIssueDefaultEJB :actionHandler(String xmlString):" + e.getMessage()+ ":");
			throw new ITMException(e);
		}
		System.out.println("returning from RndIssueDefaultEJB actionHandler" + errString);
		// An empty result, from a skipped default or another action, is replaced by an XML
		// declaration with an empty Root element, so the caller gets a document rather than an
		// empty string.
		if(errString.trim().length() == 0 || errString == null)
		{
			errString = "<?xml version=\"1.0\" encoding='"+CommonConstants.ENCODING+"'?><Root></Root>";
		}
		return errString;
	}
	 
	/**
	 * Builds the Detail rows for form 2. For each lot listed for the expr_no and operation, it
	 * tries the form's own site and then each adjustment site from gencodes, emitting a Detail
	 * when available stock covers the bill quantity. The header and Root are opened before the try
	 * and closed after it, so even after an exception, which is printed and not rethrown, the
	 * caller gets the Details built so far inside a closed Root.
	 */
	private String actionDefault(Document dom,String currentFormNo,String xtraParams) throws RemoteException, ITMException 
	{
		GenericUtility genericUtility 	= null;
		ResultSet rs					= null;
		ResultSet rsSite				= null;
		ResultSet rsBill				= null;
		ResultSet rsBillItems			= null;
		ResultSet rsStock					= null;
		ResultSet rsItem					= null;
		Connection conn					= null;
		PreparedStatement pstmt			= null;
		Statement stmt					= null;
		String	sql						= "";
		String result					= "";
		String	lotNo = "";
		String		siteCode = "";
		String	itemCode = "";
		// Counts site rows read for the current lot; zero marks the pass that uses the form's own
		// site.
		int			rowCount = 0;
		
		int			currentFormNoLocal	= 0;
		// Stock rate from ddf_get_stkrate. It is not reset between Details, so when the function
		// gives no row or null, the earlier rate, or 0.0 on the first Detail, is written.
		double		rate = 0.0;
		
		StringBuffer	valueXmlString	= new StringBuffer();
		
		valueXmlString.append("<?xml version=\"1.0\" encoding='" + CommonConstants.ENCODING + "'?>\r\n").append("<Root>\r\n");
		ConnDriver	connDriver	= new ConnDriver();
		try
		{
			genericUtility = GenericUtility.getInstance();
			// The connection opened here is closed in the finally block whether building succeeds
			// or fails.
			conn 	  = connDriver.getConnectDB("DriverITM");
			if(currentFormNo != null && currentFormNo.trim().length() > 0)
			{
				// An empty form number leaves 0, which matches no case; a non-numeric one throws,
				// and the catch below prints it, so both give a Root with no Details.
				currentFormNoLocal = Integer.parseInt(currentFormNo);
			}
			
			System.out.println("[]	:currentFormNo ....."+currentFormNoLocal);
			// operation must be numeric in the form data; its int value is written into the SQL
			// text below rather than bound as a parameter.
			int operationLocal  = Integer.parseInt(genericUtility.getColumnValue("operation",dom));
			String		exprNoLocal = genericUtility.getColumnValue("expr_no",dom);
			
			siteCode = genericUtility.getColumnValue("site_code",dom);			
			
			System.out.println("exprNo :::::::::::::: "+exprNoLocal);
			System.out.println("operation :::::::::::::: "+operationLocal);
			
			// The literal text null is treated as a missing value; with an empty expr_no the site
			// loop builds nothing for any lot.
			if (exprNoLocal == null || exprNoLocal.trim().equalsIgnoreCase("null") )
			{
				exprNoLocal = "";
			}
			
			
			
			// Only form 2 has defaults.
			switch (currentFormNoLocal) 
			{
			case 2:
				
				// Each expr_bill row of this expr_no and operation gives one lot to place; a lot
				// listed on two rows is processed twice.
				sql = "select lot_no from expr_bill where expr_no = ? and operation = "+operationLocal+"";
				System.out.println("sql is "+sql);
				pstmt	=	conn.prepareStatement(sql);
				// The bill quantity is later bound as text, and the database compares it with the
				// stock quantity.
				pstmt.setString(1, exprNoLocal);
				rs	=	pstmt.executeQuery();
				while(rs.next())
				{
				 lotNo = rs.getString("lot_no");
				 // each lot starts again from the form's own site
				 rowCount = 0;
				 siteCode = genericUtility.getColumnValue("site_code",dom);
				// The gencodes rows with field SITE_CODE__ADJ for these module names list the
				// further sites searched for stock.
				sql = "select fld_value from gencodes where fld_name = 'SITE_CODE__ADJ' and mod_name IN ('W_RND_EXPR_ISSUE','X ') ";
				System.out.println("sql is "+sql);			
				// The result set is made scroll-insensitive because the loop below calls
				// previous(), which a forward-only result set does not allow.
				stmt 	=	conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
				rsSite	=	stmt.executeQuery(sql);
				while(rsSite.next())
				{
					// on the very first row the site code of the form is used and the row is read again
					if(rowCount == 0 )
					{
						// Stepping back before the first row makes the next rsSite.next() return
						// that row again, so N site rows give N+1 passes. With sites A and B, the
						// passes use the form's site, then A, then B. With no gencodes rows the
						// body never runs, and not even the form's site is searched.
						rsSite.previous();
						
					}
					else
					{
						// From the second pass on, siteCode is this row's gencodes value, which
						// may equal the form's site if it is in the list.
						siteCode = rsSite.getString("fld_value");
						if(genericUtility.getColumnValue("site_code",dom).trim().equals(siteCode.trim()))
						{
							siteCode = rsSite.getString("fld_value");
						}
						
					}
					rowCount++;
					
									 
					if(exprNoLocal.trim().length() > 0 )
					{
						try
						{
							// Reads the bill rows for this lot; only the first row is used below.
							sql = " SELECT A.ITEM_CODE,A.LOC_CODE,A.LOT_NO,A.LOT_SL,A.EXP_DATE,A.RETEST_DATE,A.QUANTITY,A.QUANTITY__ALT,A.ADJ_POTENCY,A.POTENCY_ADJ,A.UNIT,A.UNIT__ALT,A.CONV__QTY__ALT,A.RATE,A.NET_WEIGHT,A.GROSS_WEIGHT,A.TARE_WEIGHT,A.STK_OPT,A.OPERATION,A.LINE_NO "
								+ " FROM EXPR_BILL A WHERE A.EXPR_NO = ? AND "
							    + " A.OPERATION = "+operationLocal+" AND "
							    + " A.LOT_NO = ? ";
							System.out.println("sql is "+sql);			
							pstmt = conn.prepareStatement(sql);
							pstmt.setString(1, exprNoLocal);
							pstmt.setString(2, lotNo);
							rsBill	=	pstmt.executeQuery();
						}
						catch (Exception e)
						{
							System.out.println("Exception RndIssueEJB : "+e.getMessage());
							e.printStackTrace();
							throw new ITMException(e);
						}
						// When the lot has a bill row, the short path checks stock for that item
						// and lot. Otherwise the else branch checks every bill item of the
						// operation.
						if(rsBill.next())
						{
							// Stock counts only at locations whose inventory status is available
							// and where the quantity on hand is at least the bill's standard
							// quantity; the first such row supplies loc_code and lot_sl.
							sql = "select a.loc_code,a.lot_sl from stock a,location b,invstat c "
								+ " where  a.loc_code  = b.loc_code and  b.inv_stat  = c.inv_stat"
							    + " and a.site_code = ?"
							    + " and a.item_code = ?"
							    + " and a.lot_no = ? and  c.available = 'Y'"
							    + " and a.quantity >= ? ";
							System.out.println("SQL is :::::::::::::::::::: "+sql);	        
						      				         
				         	pstmt	=	 conn.prepareStatement(sql);
				         	pstmt.setString(1, siteCode);
				         	pstmt.setString(2, rsBill.getString("item_code"));
				         	pstmt.setString(3, lotNo);
				         	pstmt.setString(4, rsBill.getString("quantity"));
							rsStock		=	 pstmt.executeQuery();
							// With no qualifying stock at this site, the site loop goes on and the
							// next site is tried.
							if(rsStock.next())
							{
							
							String itemDescr = "";
							sql = "select descr from item where item_code = ?";
							System.out.println("sql is "+sql);			
							pstmt	=	conn.prepareStatement(sql);
							pstmt.setString(1, rsBill.getString("item_code"));
							rsItem	=	pstmt.executeQuery();
							if(rsItem.next())
							{
								itemDescr = rsItem.getString("descr");
							}
							// Calls the database function ddf_get_stkrate with item, site and lot
							// and reads its single column by position.
							sql = "select ddf_get_stkrate(?,?,?) from dual";
							System.out.println("sql is "+sql);			
							pstmt	=	conn.prepareStatement(sql);
							pstmt.setString(1, rsBill.getString("item_code"));
							pstmt.setString(2, siteCode);
							pstmt.setString(3, lotNo);
							rsItem	=	pstmt.executeQuery();
							if(rsItem.next())
							{
								String rateStr = rsItem.getString(1);
								if(rateStr != null)
								{
									// Non-numeric text here throws NumberFormatException; the
									// outer catch prints it, and building stops at this point.
									rate = Double.parseDouble(rateStr);
								}
							}
						
						valueXmlString.append("<Detail>");
						// Null bill columns fall back to empty text, to 0 for numbers, or to 1 for
						// conv__qty__alt.
						valueXmlString.append("<operation>").append("<![CDATA[").append((rsBill.getString("operation") == null ?"":rsBill.getString("operation"))).append("]]>").append("</operation>");
						valueXmlString.append("<line_no__bill>").append("<![CDATA[").append((rsBill.getString("line_no") == null ?"0":rsBill.getString("line_no"))).append("]]>").append("</line_no__bill>");
						valueXmlString.append("<quantity__std_bill>").append("<![CDATA[").append((rsBill.getString("quantity") == null ?"0":rsBill.getString("quantity"))).append("]]>").append("</quantity__std_bill>");
						valueXmlString.append("<item_code>").append("<![CDATA[").append((rsBill.getString("item_code") == null ?"":rsBill.getString("item_code"))).append("]]>").append("</item_code>");
						valueXmlString.append("<item_descr>").append("<![CDATA[").append(itemDescr).append("]]>").append("</item_descr>");
						valueXmlString.append("<loc_code>").append("<![CDATA[").append((rsStock.getString("loc_code") == null ?"":rsStock.getString("loc_code"))).append("]]>").append("</loc_code>");
						valueXmlString.append("<lot_no>").append("<![CDATA[").append((rsBill.getString("lot_no") == null ?"":rsBill.getString("lot_no"))).append("]]>").append("</lot_no>");
						valueXmlString.append("<expr_date>").append("<![CDATA[").append((rsBill.getString("exp_date") == null ?"":rsBill.getString("exp_date"))).append("]]>").append("</expr_date>");
						valueXmlString.append("<lot_sl>").append("<![CDATA[").append((rsStock.getString("lot_sl") == null ?"":rsStock.getString("lot_sl"))).append("]]>").append("</lot_sl>");
						valueXmlString.append("<retest_date>").append("<![CDATA[").append((rsBill.getString("retest_date") == null ?"":rsBill.getString("retest_date"))).append("]]>").append("</retest_date>");
						// The form's quantity and unit take the bill's alternate quantity and
						// unit, while the bill's standard quantity and unit go to quantity__std
						// and unit__std.
						valueXmlString.append("<quantity>").append("<![CDATA[").append((rsBill.getString("quantity__alt") == null ?"0":rsBill.getString("quantity__alt"))).append("]]>").append("</quantity>");
						valueXmlString.append("<quantity__std>").append("<![CDATA[").append((rsBill.getString("quantity") == null ?"0":rsBill.getString("quantity"))).append("]]>").append("</quantity__std>");
						valueXmlString.append("<adj_potency>").append("<![CDATA[").append((rsBill.getString("adj_potency") == null ?"":rsBill.getString("adj_potency"))).append("]]>").append("</adj_potency>");
						valueXmlString.append("<potency_adj>").append("<![CDATA[").append((rsBill.getString("potency_adj") == null ?"":rsBill.getString("potency_adj"))).append("]]>").append("</potency_adj>");
						valueXmlString.append("<unit>").append("<![CDATA[").append((rsBill.getString("unit__alt") == null ?"":rsBill.getString("unit__alt"))).append("]]>").append("</unit>");
						valueXmlString.append("<unit__std>").append("<![CDATA[").append((rsBill.getString("unit") == null ?"":rsBill.getString("unit"))).append("]]>").append("</unit__std>");
						valueXmlString.append("<conv_qty__alt>").append("<![CDATA[").append((rsBill.getString("conv__qty__alt") == null ?"1":rsBill.getString("conv__qty__alt"))).append("]]>").append("</conv_qty__alt>");
						// This is the bill's own rate. The protected rate element below carries
						// the stock rate, so each Detail holds two rate elements.
						valueXmlString.append("<rate>").append("<![CDATA[").append((rsBill.getString("rate") == null ?"0":rsBill.getString("rate"))).append("]]>").append("</rate>");
						valueXmlString.append("<net_weight>").append("<![CDATA[").append((rsBill.getString("net_weight") == null ?"0":rsBill.getString("net_weight"))).append("]]>").append("</net_weight>");
						valueXmlString.append("<gross_weight>").append("<![CDATA[").append((rsBill.getString("gross_weight") == null ?"0":rsBill.getString("gross_weight"))).append("]]>").append("</gross_weight>");
						valueXmlString.append("<tare_weight>").append("<![CDATA[").append((rsBill.getString("tare_weight") == null ?"0":rsBill.getString("tare_weight"))).append("]]>").append("</tare_weight>");
						valueXmlString.append("<stk_opt>").append("<![CDATA[").append((rsBill.getString("stk_opt") == null ?"":rsBill.getString("stk_opt"))).append("]]>").append("</stk_opt>");
						
						valueXmlString.append("<site_code__adj>").append("<![CDATA[").append(siteCode).append("]]>").append("</site_code__adj>");
						valueXmlString.append("<site_descr>").append("<![CDATA[").append(genericUtility.getColumnValue("site_descr",dom)).append("]]>").append("</site_descr>");
						// The stock rate is written with at most three decimals: 12.34567 becomes
						// 12.346, and 5.0 becomes 5.
						valueXmlString.append("<rate protect ='1'>").append(getFormatedValue(rate,3)).append("</rate>\r\n");
						valueXmlString.append("</Detail>");
						// the lot is found at this site, so no other site is tried
						break;
							}
							}
							else
							{
						
							// Lists every bill row of the expr_no and operation, not only the
							// current lot, and checks each item against the current lot and site.
							sql = "select item_code,quantity,lot_sl,loc_code from expr_bill where expr_no= ? and operation = '"+ operationLocal+"'";
							pstmt	=	conn.prepareStatement(sql);
							pstmt.setString(1, exprNoLocal);
							rsBillItems		=	pstmt.executeQuery();
							
							while(rsBillItems.next())
							{
								// First tries stock exactly at the location and lot serial
								// recorded on the bill row.
								sql = "select a.loc_code,a.lot_sl from stock a,location b,invstat c "
									+ " where  a.loc_code  = b.loc_code and  b.inv_stat  = c.inv_stat"
								    + " and a.site_code = ?"
								    + " and a.item_code = ?"
								    + " and a.lot_no = ? and  c.available = 'Y'"
								    + " and a.quantity >= ?"
								    + " and a.loc_code = ?"
								    + " and a.lot_sl = ? ";
								System.out.println("SQL is :::::::::::::::::::: "+sql);	        
							 boolean noStockAtBillLocation = false;
							 pstmt	=	 conn.prepareStatement(sql);
							 pstmt.setString(1, siteCode);
							 pstmt.setString(2, rsBillItems.getString("item_code"));
							 pstmt.setString(3, lotNo);
							 pstmt.setString(4, rsBillItems.getString("quantity"));
							 pstmt.setString(5, rsBillItems.getString("loc_code"));
							 pstmt.setString(6, rsBillItems.getString("lot_sl"));
							 rsStock	=	 pstmt.executeQuery();
							if(!rsStock.next())
							{
							// no stock at the billed location and serial, take any available stock of the lot
							noStockAtBillLocation = true;
							sql = "select a.loc_code,a.lot_sl from stock a,location b,invstat c "
									+ " where  a.loc_code  = b.loc_code and  b.inv_stat  = c.inv_stat"
								    + " and a.site_code = ?"
								    + " and a.item_code = ?"
								    + " and a.lot_no = ? and  c.available = 'Y'"
								    + " and a.quantity >= ? ";
							System.out.println("SQL is :::::::::::::::::::: "+sql);	        
						      
							pstmt    =    conn.prepareStatement(sql);
							pstmt.setString(1, siteCode);
							pstmt.setString(2, rsBillItems.getString("item_code"));
							pstmt.setString(3, lotNo);
							pstmt.setString(4, rsBillItems.getString("quantity"));
							rsStock      =    pstmt.executeQuery();
							}
							if(noStockAtBillLocation == false)
							{
							 // When the first stock query found a row, rsStock.next() has already used
							 // it up. Running the same statement again puts the cursor back before
							 // the first row, so the rsStock.next() below reads it. When the fallback
							 // query ran instead, its fresh result set is used as it is.
							 rsStock	=	 pstmt.executeQuery();
							 System.out.println("from expr bill");
							}
							// Each bill item with qualifying stock gives one Detail, and an item
							// without stock gives a placeholder Detail. This branch has no break,
							// so it runs again on every later site pass for the same lot.
							if(rsStock.next())
								{
								 itemCode = rsBillItems.getString("item_code"); 
								 // The bill row is looked up again by item code instead of lot,
								 // and only its first row fills the Detail.
								 sql = " SELECT A.ITEM_CODE,A.LOC_CODE,A.LOT_NO,A.LOT_SL,A.EXP_DATE,A.RETEST_DATE,A.QUANTITY,A.QUANTITY__ALT,A.ADJ_POTENCY,A.POTENCY_ADJ,A.UNIT,A.UNIT__ALT,A.CONV__QTY__ALT,A.RATE,A.NET_WEIGHT,A.GROSS_WEIGHT,A.TARE_WEIGHT,A.STK_OPT,A.OPERATION,A.LINE_NO "
									+ " FROM EXPR_BILL A WHERE A.EXPR_NO = ? AND "
								    + " A.OPERATION = "+operationLocal+" AND "
								    + " A.ITEM_CODE = ? ";
								System.out.println("sql is "+sql);			
								pstmt = conn.prepareStatement(sql);
								pstmt.setString(1, exprNoLocal);
								pstmt.setString(2, rsBillItems.getString("item_code"));
								rsBill	=	pstmt.executeQuery();
								String itemDescr = "";
								sql = "select descr from item where item_code = ?";
								System.out.println("sql is "+sql);			
								pstmt	=	conn.prepareStatement(sql);
								pstmt.setString(1, itemCode);
								rsItem	=	pstmt.executeQuery();
								if(rsItem.next())
								{
									itemDescr = rsItem.getString("descr");
								}
								sql = "select ddf_get_stkrate(?,?,?) from dual";
								System.out.println("sql is "+sql);			
								pstmt	=	conn.prepareStatement(sql);
								pstmt.setString(1, itemCode);
								pstmt.setString(2, siteCode);
								pstmt.setString(3, lotNo);
								rsItem	=	pstmt.executeQuery();
								if(rsItem.next())
								{
									 String rateStr = rsItem.getString(1);
									 if(rateStr != null)
									 {
										 rate = Double.parseDouble(rateStr);
									 }
								}
								if(rsBill.next())
								{
								valueXmlString.append("<Detail>");
								valueXmlString.append("<operation>").append("<![CDATA[").append((rsBill.getString("operation") == null ?"":rsBill.getString("operation"))).append("]]>").append("</operation>");
								valueXmlString.append("<line_no__bill>").append("<![CDATA[").append((rsBill.getString("line_no") == null ?"0":rsBill.getString("line_no"))).append("]]>").append("</line_no__bill>");
								valueXmlString.append("<quantity__std_bill>").append("<![CDATA[").append((rsBill.getString("quantity") == null ?"0":rsBill.getString("quantity"))).append("]]>").append("</quantity__std_bill>");
								valueXmlString.append("<item_code>").append("<![CDATA[").append((rsBill.getString("item_code") == null ?"":rsBill.getString("item_code"))).append("]]>").append("</item_code>");
								valueXmlString.append("<item_descr>").append("<![CDATA[").append(itemDescr).append("]]>").append("</item_descr>");
								valueXmlString.append("<loc_code>").append("<![CDATA[").append((rsStock.getString("loc_code") == null ?"":rsStock.getString("loc_code"))).append("]]>").append("</loc_code>");
								// Here lot_no is the lot being placed, written as plain text
								// without CDATA.
								valueXmlString.append("<lot_no>").append(lotNo).append("</lot_no>");
								valueXmlString.append("<expr_date>").append("<![CDATA[").append((rsBill.getString("exp_date") == null ?"":rsBill.getString("exp_date"))).append("]]>").append("</expr_date>");
								valueXmlString.append("<lot_sl>").append("<![CDATA[").append((rsStock.getString("lot_sl") == null ?"":rsStock.getString("lot_sl"))).append("]]>").append("</lot_sl>");
								valueXmlString.append("<retest_date>").append("<![CDATA[").append((rsBill.getString("retest_date") == null ?"":rsBill.getString("retest_date"))).append("]]>").append("</retest_date>");
								valueXmlString.append("<quantity>").append("<![CDATA[").append((rsBill.getString("quantity__alt") == null ?"0":rsBill.getString("quantity__alt"))).append("]]>").append("</quantity>");
								valueXmlString.append("<quantity__std>").append("<![CDATA[").append((rsBill.getString("quantity") == null ?"0":rsBill.getString("quantity"))).append("]]>").append("</quantity__std>");
								valueXmlString.append("<adj_potency>").append("<![CDATA[").append((rsBill.getString("adj_potency") == null ?"":rsBill.getString("adj_potency"))).append("]]>").append("</adj_potency>");
								valueXmlString.append("<potency_adj>").append("<![CDATA[").append((rsBill.getString("potency_adj") == null ?"":rsBill.getString("potency_adj"))).append("]]>").append("</potency_adj>");
								valueXmlString.append("<unit>").append("<![CDATA[").append((rsBill.getString("unit__alt") == null ?"":rsBill.getString("unit__alt"))).append("]]>").append("</unit>");
								valueXmlString.append("<unit__std>").append("<![CDATA[").append((rsBill.getString("unit") == null ?"":rsBill.getString("unit"))).append("]]>").append("</unit__std>");
								valueXmlString.append("<conv_qty__alt>").append("<![CDATA[").append((rsBill.getString("conv__qty__alt") == null ?"1":rsBill.getString("conv__qty__alt"))).append("]]>").append("</conv_qty__alt>");
								valueXmlString.append("<rate>").append("<![CDATA[").append((rsBill.getString("rate") == null ?"0":rsBill.getString("rate"))).append("]]>").append("</rate>");
								valueXmlString.append("<net_weight>").append("<![CDATA[").append((rsBill.getString("net_weight") == null ?"0":rsBill.getString("net_weight"))).append("]]>").append("</net_weight>");
								valueXmlString.append("<gross_weight>").append("<![CDATA[").append((rsBill.getString("gross_weight") == null ?"0":rsBill.getString("gross_weight"))).append("]]>").append("</gross_weight>");
								valueXmlString.append("<tare_weight>").append("<![CDATA[").append((rsBill.getString("tare_weight") == null ?"0":rsBill.getString("tare_weight"))).append("]]>").append("</tare_weight>");
								valueXmlString.append("<stk_opt>").append("<![CDATA[").append((rsBill.getString("stk_opt") == null ?"":rsBill.getString("stk_opt"))).append("]]>").append("</stk_opt>");
								valueXmlString.append("<site_code__adj>").append("<![CDATA[").append(siteCode).append("]]>").append("</site_code__adj>");
								valueXmlString.append("<site_descr>").append("<![CDATA[").append(genericUtility.getColumnValue("site_descr",dom)).append("]]>").append("</site_descr>");
								valueXmlString.append("<rate protect ='1'>").append(getFormatedValue(rate,3)).append("</rate>\r\n");
								valueXmlString.append("</Detail>");
								}
								}
								
								else
								{
									// Placeholder row: the operation comes from the form and the
									// lot from the form data, other fields are blank or default
									// numbers, and the adjustment site is left empty.
									valueXmlString.append("<Detail>");
									valueXmlString.append("<operation>").append(operationLocal).append("</operation>");
									valueXmlString.append("<line_no__bill>").append("").append("</line_no__bill>");
									valueXmlString.append("<quantity__std_bill>").append("0").append("</quantity__std_bill>");
									valueXmlString.append("<item_code>").append("").append("</item_code>");
									valueXmlString.append("<item_descr>").append("").append("</item_descr>");
									valueXmlString.append("<loc_code>").append(" ").append("</loc_code>");
									valueXmlString.append("<lot_no>").append((genericUtility.getColumnValue("lot_sl",dom) == null ?"":genericUtility.getColumnValue("lot_no",dom))).append("</lot_no>");
									valueXmlString.append("<expr_date>").append("").append("</expr_date>");
									valueXmlString.append("<lot_sl>").append("").append("</lot_sl>");
									valueXmlString.append("<retest_date>").append("").append("</retest_date>");
									valueXmlString.append("<quantity>").append("").append("</quantity>");
									valueXmlString.append("<quantity__std>").append("").append("</quantity__std>");
									valueXmlString.append("<adj_potency>").append("").append("</adj_potency>");
									valueXmlString.append("<potency_adj>").append("").append("</potency_adj>");
									valueXmlString.append("<unit>").append("").append("</unit>");
									valueXmlString.append("<unit__std>").append("").append("</unit__std>");
									valueXmlString.append("<conv_qty__alt>").append("1").append("</conv_qty__alt>");
									valueXmlString.append("<rate>").append("0").append("</rate>");
									valueXmlString.append("<net_weight>").append("0").append("</net_weight>");
									valueXmlString.append("<gross_weight>").append("0").append("</gross_weight>");
									valueXmlString.append("<tare_weight>").append("0").append("</tare_weight>");
									valueXmlString.append("<stk_opt>").append("").append("</stk_opt>");
									valueXmlString.append("<site_code__adj>").append("<![CDATA[").append("").append("]]>").append("</site_code__adj>");
									valueXmlString.append("<site_descr>").append("<![CDATA[").append(genericUtility.getColumnValue("descr",dom)).append("]]>").append("</site_descr>");
									valueXmlString.append("<rate protect ='1'>").append("0").append("</rate>\r\n");
									valueXmlString.append("</Detail>");
									
								}
								}
						}
					}
					
				}
				}
				
				break;

			}
		}
		catch(Exception e)
		{
			// Exceptions end the build without being rethrown; Details appended so far stay in the
			// output.
			System.out.println("Exception : "+e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// If the connection was never opened, conn is null here, and the resulting
				// exception is ignored by the empty catch.
				conn.close();
				conn = null;
			}
			catch(Exception e){}
		}
		valueXmlString.append("</Root>\r\n");
		result = valueXmlString.toString();
		System.out.println("Return String :::::::::::::::::::::" + result );
		return result;
	}
	/**
	 * Rounds input to a multiple of rndTo by the code in prcRnding. X adds a full step above the
	 * last multiple, P drops to it, R goes to the nearer multiple with halves going up, and N
	 * returns input unchanged. With rndTo 5, input 17 gives 20 under X, 15 under P and 15 under R,
	 * while 18 gives 20 under R. X also lifts an exact multiple: 15 becomes 20.
	 */
	public double getRndamt(double input,String prcRnding,double rndTo)
	{
		try
		{
			double remainder = 0;
			int isNeg  = 1;
			// The code is matched case-insensitively, and the trims below ignore surrounding
			// spaces; an unknown code leaves the value unrounded.
			prcRnding = prcRnding.toUpperCase();
		 
			if (input < 0)
			{
				isNeg = -1;
				input = Math.abs(input);
			}
			else if (input == 0)
			{
				// For a positive input, a zero value, code N or step zero returns before any
				// remainder is taken.
				return input;
			}
			else if (prcRnding.trim().equals("N"))
			{
				return input;
			}
			else if (rndTo == 0)
			{
				return input;
			}
			 
			if (prcRnding.trim().equals("X"))
			{
				remainder = input % rndTo;
				input = input - remainder + rndTo;
			}
			if (prcRnding.trim().equals("P"))
			{
				remainder = input % rndTo;
				input = input - remainder;
			}
			if (prcRnding.trim().equals("R"))
			{
				remainder = input % rndTo;
				if (remainder < (rndTo / 2))
				{
					input = input - remainder;
				}
				else
				{
					remainder = input % rndTo;
					input = input - remainder + rndTo;
				}
			}
			// After rounding, a step of exactly 1, 0.1, 0.01, 0.001 or 0.0001 trims the result to
			// 0 to 4 decimals, removing floating-point residue left by the remainder arithmetic;
			// any other step leaves the raw result.
			if (rndTo == 1)
			{
				input = getRequiredDecimal(input,0);
			}
			else if (rndTo == 0.1)
			{
				input = getRequiredDecimal(input,1);
			}
			else if (rndTo == 0.01)
			{
				input = getRequiredDecimal(input,2);
			}
			else if (rndTo == 0.001)
			{
				input = getRequiredDecimal(input,3);
			}
			else if (rndTo == 0.0001)
			{
				input = getRequiredDecimal(input,4);
			}
		}
		catch (Exception e)
		{
			 
			// A failure, such as a null code, is printed, and input is returned as it stood at
			// that point.
			System.out.println("Exception :Conversion Qty ::" + e.getMessage()+ ":");
		}
		return input;
	}
	 
	/**
	 * Rounds amount to at most scale decimals through NumberFormat in the default locale, which
	 * rounds half-even. It then strips grouping commas so the text parses back to a double:
	 * 1234.5678 with scale 2 gives 1,234.57, then 1234.57.
	 */
	public double getRequiredDecimal(double amount, int scale)
    {
        java.text.NumberFormat nf = java.text.NumberFormat.getIntegerInstance();
        nf.setMaximumFractionDigits(scale);
        String afterFormatedAmt = nf.format(amount).replaceAll(",", "");
        return Double.parseDouble(afterFormatedAmt);
 
    }
	/**
	 * Formats like getRequiredDecimal but returns the text, so whole numbers print without a
	 * decimal point: 7.0 with scale 3 gives 7.
	 */
	public String getFormatedValue(double value, int scale)
	{
		java.text.NumberFormat nf = java.text.NumberFormat.getIntegerInstance();
        nf.setMaximumFractionDigits(scale);
        String afterFormatedAmt = nf.format(value).replaceAll(",", "");
        return afterFormatedAmt;
	}
}
