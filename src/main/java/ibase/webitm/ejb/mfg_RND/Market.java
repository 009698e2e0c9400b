/*
 * Validates a market form and its country rows, and builds item-change replies for it, as a
 * stateless EJB. The String overloads parse header, detail and current XML into DOMs and hand them
 * to the Document overloads, where objContext picks form 1 (the market code and description) or
 * form 2 (the country rows). wfValData returns the first error string from getErrorString, or an
 * empty string. itemChanged returns an XML reply that echoes editFlag and carries derived values
 * such as a country description. Each Document overload opens its own connection, passes it to
 * getCount and getValueFromRefTable for single-key lookups, and closes it in finally, while
 * checkForDuplCountryCode counts matching Detail2 rows in the current DOM.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The bean keeps no fields, so every call builds its own DOMs, connection and buffers and nothing
 * carries over between calls.
 */
@Stateless
public class Market extends ValidatorEJB implements MarketRemote, MarketLocal {
    /**
     * With no form data there is nothing to check, so the empty string, meaning no error, is
     * returned.
     */
    @Override
    public String wfValData() throws RemoteException,ITMException {
    	return "";
    }
    
    @Override
    public String wfValData( String headerString,String detailString,String currentDomStr,String objContext,String editFlag, String xtraParams) throws RemoteException,ITMException{
    	Document detailDom 			= null;
		Document headerDom  		= null;
		Document currentDom     	= null;
		String errString=null;
		// Any parse or validation failure is printed and rethrown wrapped in ITMException, so the
		// caller sees the failure rather than an empty result.
		try{
			headerDom = parseString(headerString);
			detailDom = parseString(detailString);
			// The current row XML comes as a bare fragment; wrapping it in Root gives it a single
			// document element. An empty or blank string leaves currentDom null, and currentDomStr
			// itself must not be null.
			if (currentDomStr.trim().length() > 0)
			{
				currentDom = parseString("<Root>"+ currentDomStr+ "</Root>");
			}
			
			// The fifth argument is the edit flag and the sixth the extra parameters, in the order
			// the document overload takes them.
			errString = wfValData(headerDom,detailDom,currentDom,objContext,editFlag, xtraParams);

		}catch(Exception e){
			System.out.println("Exception : MarketEJB : wfValData(String xmlString) : ==>\n"+e.getMessage());
			throw new ITMException(e);
		}
		return errString;
	}
    
    /**
     * Checks run in document order and the first failure returns its error string at once; an
     * empty string means every check passed or the form number matched neither case. A non-numeric
     * objContext, such as "A", raises NumberFormatException, which the catch below rethrows as
     * ITMException.
     */
    @Override
	public String wfValData(Document headerDom,Document detailDom ,Document currentdom,String objContext,String editFlag,String xtraParams) throws RemoteException, ITMException
	{
			Connection conn 		= null;
			Statement stmt			= null;
			String errString = "";
			NodeList detail1 = null;
			Node currDtlNode = null;
			Node childNode = null;
			NodeList parentNodeList = null;
			NodeList childNodeList = null;
			String userId = "";
			int currentFormNo =0;
			int childNodeListLength;
			GenericUtility genericUtilityObj = null;
			System.out.println("\n\n\n\n\n\n\n\n\n\nMarketEJB[wfValData()]");

			String dateFormat = "";
			String dbDateFormat = "";
			// A failure to read the formats is printed and ignored, leaving both patterns empty.
			try {
				dateFormat = getApplDateFormat();
				dbDateFormat = getDBDateFormat();

				} catch (Exception e) {
				System.out.println("Exception :[nMarketEJB]While Getting Date Format"+e.getMessage());
			}
			SimpleDateFormat sdfApplDate = new SimpleDateFormat(
				"dd-MM-yy");
			java.util.Date currentDate = new java.util.Date();
			SimpleDateFormat dateSimpleFormat = new SimpleDateFormat(
					dateFormat);
			SimpleDateFormat dbDateformat = new SimpleDateFormat(dbDateFormat);

			try{

				conn = getConnection();
				stmt = conn.createStatement();
				System.out.println(xtraParams);
				userId =  getValueFromXTRA_PARAMS(xtraParams,"userId");
				System.out.println("userId:::"+userId);
				genericUtilityObj = GenericUtility.getInstance();
				// A null or blank objContext keeps form number 0, which matches no case, so no
				// check runs and the empty string is returned.
				if (objContext != null && objContext.trim().length() > 0) {
					currentFormNo = Integer.parseInt(objContext);
				}
				switch(currentFormNo){
					case 1:
						// Only the first Detail1 element is read; if headerDom has none, item(0)
						// is null and the NullPointerException is raised as ITMException below.
						detail1 = headerDom.getElementsByTagName("Detail1").item(0).getChildNodes();
						childNodeListLength = detail1.getLength();
						System.out.println("childNodeListLength"+childNodeListLength);
						// The loop visits every child of Detail1, text nodes included, and only
						// children named market_code or descr start a check, so a form that lacks
						// one of those elements is not checked for it.
						for(int ctr=0;ctr<childNodeListLength;ctr++){
							childNode = detail1.item(ctr);
							System.out.println("childNode"+childNode);
							String  childNodeName = childNode.getNodeName();
							System.out.println("childNodeName:"+childNodeName);
							if( childNodeName.equals("market_code"))
							{
								// The value is looked up in the whole headerDom through
								// getColumnValue, not read from childNode itself.
								String  market_code = genericUtilityObj.getColumnValue("market_code",headerDom);
								// A null, empty or whitespace-only value, such as "  ", fails with
								// VTMARCODE, and when market_code precedes descr the description
								// is never checked.
								if( market_code == null || market_code.trim().length() == 0 || market_code.equals("") )
								{
								errString = getErrorString("market_code", "VTMARCODE", userId);
								return errString;
								}
							}
							if( childNodeName.equals("descr") ){

								String descr = genericUtilityObj.getColumnValue("descr",headerDom);
								if( descr == null || descr.trim().length() == 0 || descr.equals("") )
								{
								errString = getErrorString("DESCR", "VTMARDESC", userId);
								return errString;
								}
							}

						}//for end here
						break;
					case 2:
						System.out.println("Case 2 of wfValData()::nMarketEJB");
							
						// Only the first Detail2 element of headerDom is checked; as in form 1, a
						// missing one makes item(0) null and the NullPointerException is rethrown
						// as ITMException.
						parentNodeList = headerDom.getElementsByTagName("Detail2");
						System.out.println("parentNodeList::"+headerDom.getElementsByTagName("Detail2"));
						childNodeList = parentNodeList.item(0).getChildNodes();
						childNodeListLength = childNodeList.getLength();
						
						for( int ctr=0 ; ctr < childNodeListLength ; ctr++ )
						{
						
							System.out.println("INSDIDE FOR");
							currDtlNode = childNodeList.item(ctr);
							String childNodeName =  currDtlNode.getNodeName();
							System.out.println("childNodeName"+childNodeName);

							if (childNodeName.equals("count_code")) {
							String count_code = "";
							String market_code = "";
							
								// An empty count_code element, such as <count_code/>, has no text
								// child and gets the same error code as an unknown country.
								if ((currDtlNode.getFirstChild()) == null)
								{
									errString = getErrorString("count_code", "VTCONTCD1 ", userId);
									return errString;
								}
								else
								{
										market_code = genericUtilityObj.getColumnValue("market_code", headerDom).trim();
										count_code = genericUtilityObj.getColumnValue("count_code", headerDom).trim();
										System.out.println("marketCodeDom::::"+market_code);
										System.out.println("countryCodeDom::::"+count_code);
								
								// Market and country codes come from headerDom, but duplicates are
								// counted in currentdom, which is null when the current XML was
								// blank; that NullPointerException is raised as ITMException.
								boolean noDuplicate = checkForDuplCountryCode(headerDom,currentdom, count_code, market_code);
								
								System.out.println("counter::::"+noDuplicate);
								// The duplicate check runs before the database lookup, so a code
								// that is both repeated and unknown reports VTDUPCON, not
								// VTCONTCD1.
								if(noDuplicate==false)
								{
									errString = getErrorString("count_code", "VTDUPCON   ", userId);
									return errString;
								}
								System.out.println("INSDIDE IF");
								int countryCount=0;
								// The lookup counts COUNTRY rows whose count_code equals the
								// element's own text; for a code "XX" with no such row the count
								// is 0 and VTCONTCD1 is returned.
								countryCount=getCount("country","count_code",currDtlNode.getFirstChild().getNodeValue(),conn);
								if(countryCount==0)
								{
									errString = getErrorString("count_code", "VTCONTCD1 ", userId);
									return errString;
								}

							}
							}
						}

						break;

				}
			}catch(Exception e)
			{
						System.out.println("Exception : nMarketEJB : wfValData(String xmlString) : ==>\n"+e);
						throw new ITMException(e);
			}
			finally
			{
				// The statement and connection opened here are closed on every path.
				try
				{
					// The statement is closed before its connection; a failure while closing is
					// only printed, so it never replaces the method's result or exception.
					if( stmt != null )
					{
						stmt.close();
						stmt = null;
					}
					if( conn != null )
					{
						System.out.println("The connection has been closed on wfvaldata!....");
						conn.close();
						conn = null;
					}
				}catch( Exception d ){System.out.println("Exception to close conn on wfvaldata!...."+d.getMessage());}
			}
			return errString;

	}
	
	@Override
	public String itemChanged() throws RemoteException,ITMException {
			return "";
	}
	
	/**
	 * Unlike wfValData, a parse or delegation failure here is printed and not rethrown, so the
	 * caller receives the empty string.
	 */
	@Override
	public String itemChanged( String headerStr, String detailStr, String currentDomStr, String objContext,String currentColumn, String editFlag ,String xtraParams) throws RemoteException,ITMException{
			
			Document detailDom 		= null;
			Document headerDom  	= null;
			Document currentDom     = null;
			String errString="";

			try{
				headerDom   = parseString(headerStr);
				detailDom 	= parseString(detailStr);
				if (currentDomStr.trim().length() > 0)
					{currentDom = parseString("<Root>"+ currentDomStr+ "</Root>");}
				errString = itemChanged(headerDom , detailDom , currentDom , objContext , currentColumn , editFlag , xtraParams ) ;
			}
			catch( Exception e )
			{
				System.out.println("Exception : [MarketEJB][itemChanged(String,int)] :==>\n"+e);
				e.printStackTrace();
			}
			return( errString );
			
	}
	
	/**
	 * The reply is built up in sb. For form 2 with currentColumn "count_code" and editFlag "E", it
	 * holds the XML declaration, then Root with a header whose editFlag is "E", then a Detail2
	 * holding country_descr with the COUNTRY description in CDATA.
	 */
	@Override
	public String itemChanged(Document headerDom,Document detailDom ,Document currentDom,String objContext,String currentColumn,String editFlag,String xtraParams) throws RemoteException, ITMException
	{
			
			
			int lines = 0,childNodeListLength=0;
			int cur_row = 0;
			int currentFormNo = 0 ;
			
			Connection conn 			= null;
			Statement stmt              = null;
			
			String  sql 				= "";
			String newLine 				= "\r\n";
			StringBuffer sb 			= new StringBuffer();
			String changedValue ="";
			String userId = "";
			String empCode = "";
			String loginEmpCode = "";
			String loginSiteCode = "";
			String dbDateFormat = "yyyy-MM-dd";
			String tranDateFormat = "dd/MM/yy";
			
			String chr1 = " ";
			System.out.println("\n\n\n\n\n\n\n\n\n\n\nMarketEJB[itemChanged()]");

			java.util.Date prodDate = null;
			java.util.Date expiryDate = null;

			SimpleDateFormat sdfDbTimpg = new SimpleDateFormat(dbDateFormat + " HH:mm:ss.S");
			SimpleDateFormat sdfTran = new SimpleDateFormat(tranDateFormat);
			SimpleDateFormat sdfApplTimpg = new SimpleDateFormat(tranDateFormat + " HH:mm:ss");
			
			ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
			GenericUtility genericUtilityObj = GenericUtility.getInstance();

			String dateFormat = "";
			try {
				dateFormat = getApplDateFormat();

				} catch (Exception e) {
				System.out.println("Exception :[nMarketEJB]While Getting Date Format"+e.getMessage());
			}
			java.sql.Timestamp applDate = new java.sql.Timestamp(System
					.currentTimeMillis());
			java.util.Date currentDate = new java.util.Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat(dateFormat);

			// These values are read before the try, so an exception from these calls is not caught
			// by the catch below.
			userId = getValueFromXTRA_PARAMS(xtraParams, "userId");
			empCode = getValueFromXTRA_PARAMS(xtraParams, "empCode");
			loginEmpCode = getValueFromXTRA_PARAMS(xtraParams, "loginEmpCode");
			loginSiteCode = getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");


			try
			{
				conn = getConnection();
				// Form selection matches wfValData: a null or blank objContext leaves 0, which
				// adds no Detail block, and the reply carries only the header.
				if (objContext != null && objContext.trim().length() > 0) {
					currentFormNo = Integer.parseInt(objContext);
				}
				System.out.println("[nMarketEJB] [itemChanged] :currentFormNo ....."+currentFormNo);
			
				// The opening is written before the switch, so every reply starts with the XML
				// declaration in CommonConstants.ENCODING and a header echoing editFlag.
				sb = new StringBuffer( "<?xml version=\"1.0\"  encoding='"+CommonConstants.ENCODING +"'?>"+newLine+ "<Root>"+newLine+"<header>"+newLine+"<editFlag>").append(editFlag).append("</editFlag>"+newLine+"</header>"+newLine);

				switch(currentFormNo) {
				case 1:
					     NodeList nl = null;
					     int length=0;
					     Node detail1 = null;
					     System.out.println("*Inside case1");
					     nl = headerDom.getElementsByTagName("Detail1").item(0).getChildNodes();
					     length = nl.getLength();
					     // Only the first element whose name equals currentColumn is read; an
					     // empty element leaves changedValue as "".
					     for (int ctr1 = 0; ctr1 < length; ctr1++) {
						  detail1 = nl.item(ctr1);
						  String columnName = detail1.getNodeName();
						  if (columnName.equals(currentColumn)) {
						       if (detail1.getFirstChild() != null) {
								changedValue = detail1.getFirstChild().getNodeValue();
						       }
						       break;
						  }
					    }
					    stmt = conn.createStatement();

					    sb.append("<Detail1>" + newLine);
					    System.out.println("*Before itm_default.");
					    // currentColumn must not be null here; for itm_default the reply carries
					    // an empty market_code element.
					    if (currentColumn.trim().equals("itm_default")) 
					    {
							sb.append("<market_code>").append("").append("</market_code>");
					    }
					    
						sb.append("</Detail1>" + newLine);
						break;

				case 2:
					System.out.println("Case 2 of ITEMCHANGED::nMarketEJB");
					String countDescr = "";
					int length2=0;
					Node detail2 = null;
					System.out.println("*Inside case2");

					nl = headerDom.getElementsByTagName("Detail2").item(0).getChildNodes();
					length2 = nl.getLength();
					// countDescr first holds the entered country code, not a description; the
					// lookup below replaces it with the description.
					for (int ctr1 = 0; ctr1 < length2; ctr1++) {
					 detail2 = nl.item(ctr1);
					 String columnName = detail2.getNodeName();
					 if (columnName.equals(currentColumn)) {
					   if (detail2.getFirstChild() != null) {
							countDescr = detail2.getFirstChild().getNodeValue();
					    }
					   break;
					  }
					}
					stmt = conn.createStatement();
					sb.append("<Detail2>" + newLine);
					System.out.println("*Before itm_default OF CASE 2.");
					if (currentColumn.trim().equals("itm_default")) 
					 {
					 }
					
					if (currentColumn.trim().equals("count_code")) 
					{
					System.out.println("*Inside current column"+currentColumn);	
					String tableName="";
					if(countDescr!= null)
					{
						// Looks up DESCR in the COUNTRY row whose COUNT_CODE equals the entered
						// code; with no such row the result is "", and the reply then carries an
						// empty country_descr.
						countDescr = getValueFromRefTable("COUNTRY","COUNT_CODE",countDescr,"DESCR",conn);
						System.out.println("*Inside countDescr column"+countDescr);
						sb.append("<country_descr><![CDATA[").append(((countDescr == null) ? "" : countDescr)).append("]]></country_descr>").append(newLine);
					}

					}
					sb.append("</Detail2>" + newLine);
					break; 
				}


				// This is reached only when nothing above threw; the catch prints the message, and
				// the buffer is then returned as built up to that point.
				sb.append("</Root>" + newLine);

				stmt = null;
				sql = "";
			}
			catch(Exception e )
			{
				System.out.println("Exception :[MarketEJB]While Getting Date Format"+e.getMessage());
			}
			finally
			{
				try
				{
					// Only the connection is closed here; a failure to close is printed and the
					// reply is still returned.
					if( conn != null )
					{
						System.out.println("The connection has been closed on itemchanged!....");
						conn.close();
						conn = null;
					}
				}catch( Exception d ){System.out.println("Exception to close conn on itemchanged!...."+d.getMessage());}
			}
				
			return sb.toString();
    }
	
	/**
	 * Counts rows of tabName whose colName equals keyVal. Only the key is bound as a parameter,
	 * while the table and column names are spliced into the SQL text, so callers pass them as
	 * fixed literals as wfValData does. A null key is searched as "", and any exception is printed
	 * and not rethrown, so a failure before the row is read yields 0.
	 */
	int getCount(String tabName, String colName, String keyVal, Connection conn) {
		int count = 0;		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = null;

		try {

			if (keyVal == null)
				keyVal = "";

			sql = "SELECT COUNT(*) AS COUNT FROM "+ tabName +" WHERE "+ colName +" = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, keyVal);

			System.out.println("sql::" + sql);

			rs = pstmt.executeQuery();

			// COUNT(*) always returns exactly one row, so the if only guards the read.
			if (rs.next()) 
				{ System.out.println("inside getCount");
					count 		= rs.getInt("COUNT");
					System.out.println("************* COUNT IN  "+ tabName+ " ********"+ count);
				}

				rs.close();
				pstmt.close();

		} catch (Exception e) {
			System.out.println("Inside getCount Exception *******"+ e.getMessage());
		}

		return count;
	}
	/**
	 * Returns refTableRetColumn from the first row where refTableKeyColumn equals the key; as in
	 * getCount, only the key is bound. No row, a null column value or a failure before the read
	 * all give "", so callers cannot tell these cases apart.
	 */
	private String getValueFromRefTable(String refTableName, String refTableKeyColumn, String refTableKeyValue, 
            String refTableRetColumn, Connection conn) {
		
		PreparedStatement pstmt     = null;
		ResultSet        rs        = null;
		String           sql              = null;
		String          refValue = "";
		
		try
		{
			if (refTableKeyValue == null)
				refTableKeyValue = "";          

		sql = "SELECT "+refTableRetColumn+" FROM "+refTableName+" WHERE "+refTableKeyColumn+" = ?";
		pstmt = conn.prepareStatement(sql);
		pstmt.setString(1, refTableKeyValue);
		rs = pstmt.executeQuery();
		if (rs.next()) 
		{
		refValue = rs.getString(1);
		}            
		rs.close();
		pstmt.close();
		} 
		catch (Exception e) {
		System.out.println("Inside getValueFromRefTable Exception *******"+ e.getMessage());
		} 
		if (refValue == null) 
		{
		refValue = "";
		}
		return refValue;
		}
	// Returns false when more than one Detail2 row carries the given market and country code
	public boolean checkForDuplCountryCode(Document headerDom,Document currentDom,String countryCode,String marketCode)
	 {
		 
		Node childNode = null;
		NodeList childNodes  = null;
		int childNodesLen= 0;
		String columnName="",market_code="",count_code="";
		int matchCount=0;
		
		GenericUtility  genericUtilityObj = GenericUtility.getInstance();
		NodeList nl = null;
		int length=0;
		// Rows come from currentDom, the Root-wrapped current XML, so a null currentDom raises
		// NullPointerException; with no Detail2 rows the method returns true.
		nl = currentDom.getElementsByTagName("Detail2");
		length = nl.getLength();
		// Returns false as soon as the second match is found; otherwise every row is scanned and
		// true is returned.
		for (int i1 = 0; i1 < length; i1++) {
			childNodes = nl.item(i1).getChildNodes();
			childNodesLen = childNodes.getLength();
			for(int ctr=0;ctr<childNodesLen;ctr++)
			{
				childNode = childNodes.item(ctr);
				columnName = childNode.getNodeName();
				// Values come from each element's first child, and the comparison below trims and
				// ignores case, so " ab " in a row matches "AB" passed in.
				if( columnName.equals("count_code"))
				{
					if( childNode.getFirstChild() != null)
					{
						count_code=childNode.getFirstChild().getNodeValue();
						System.out.println("countryCode::::::::::::::::"+count_code);
					}
				}
				
				if( columnName.equals("market_code"))
				{
					if( childNode.getFirstChild() != null)
					{
						market_code=childNode.getFirstChild().getNodeValue();
					}
				}
			}
			
			System.out.println("countryCode.equalsIgn::::"+countryCode.trim().equalsIgnoreCase(count_code.trim()));
			if(marketCode.trim().equalsIgnoreCase(market_code.trim()))  
			{
				if(countryCode.trim().equalsIgnoreCase(count_code.trim()))  
				{
				System.out.println("inside ctr :::"+matchCount);
				matchCount++;
				System.out.println("inside ctr 1::"+matchCount);	
				}
			}
			// The saved row itself matches once, so a second match (matchCount = 2) means a duplicate.
			if (matchCount > 1) 
			{
				return false;
			}
		
		}
		return true;
	} 
}
