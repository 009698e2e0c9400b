/*
 * Validates the form's expr_conclusion field. The string form of wfValData parses the current,
 * second and wrapped third XML, then delegates to the DOM form. For form 1, the DOM form walks the
 * children of the first Detail1 element. When an expr_conclusion child is found with a missing or
 * blank value, it returns the error text for code VTEXPCONCD, looked up for the user named in
 * xtraParams. Otherwise it returns an empty string. A connection and statement are opened for each
 * call and closed in the finally block.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Statement;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class ExprConclusion extends ValidatorEJB
		implements ExprConclusionRemote, ExprConclusionLocal {

	GenericUtility genericUtility = GenericUtility.getInstance();
	
	ITMDBAccessEJB itmDBAccessEJB = new ITMDBAccessEJB();
	/**
	 * The DOM form of wfValData declares its own local conn, so this field is not the one that
	 * method opens and closes.
	 */
	Connection conn = null;
	
	/**
	 * The no-argument form does no validation and returns an empty string.
	 */
	@Override
	public String wfValData() throws RemoteException, ITMException {
		return "";
	}

	@Override
	public String wfValData(String xmlString, String xmlString2,
			String xmlString3, String contextStr, String editFlag,
			String xtraParams) throws RemoteException, ITMException {
		// Parse or validation exceptions are logged and raised as ITMException.
		String errStr = null; 
		Document dom = null;
		Document dom1 = null;
		Document dom3 = null;
		try {
			dom = parseString(xmlString);
			dom1 = parseString(xmlString2);
			// The third XML is a fragment and is wrapped in Root so it parses as one document. A
			// null value throws.
			if (xmlString3.trim().length() > 0) {
				dom3 = parseString("<Root>" + xmlString3 + "</Root>");
			}
			// Only dom and dom1 always exist here; dom3 stays null when the third string is blank.
			errStr = wfValData(dom, dom1, dom3, contextStr, editFlag,xtraParams);
		} catch (Exception e) {
			System.out.println("Exception : ExprConclusionEJB : wfValData(String xmlString) : ==>\n" +  e.getMessage());
			throw new ITMException(e);
		}
		return errStr;
	}

	@Override
	public String wfValData(Document dom, Document dom1, Document dom2,
			String contextStr, String editFlag, String xtraParams)
			throws RemoteException, ITMException {
		NodeList childNodeList;
		Node childNode;
		int childNodeListLength;
		int childR;
		int parentR;
		String systemDate = "";
		
		String exprConcCd = "", exprConcDesc = "";
		String siteCode = "", errCode= "", childNodeName= "";
		Connection conn = null;
		Statement stmt = null;
		String errString = "", msgFile = "", msg2 = "";
		String userId = "", sql = "";
		Document retDom = null, resDom2 = null;
		int cnt = 0, cnt1 = 0;
		int currentColumn = 0;
		String errCode2 = "", pkValue = "";
		String dateFmt = "";
		String dbDateFmt = "";
		
		System.out.println("\n\n\n\n\n\n\n\n\n\n ExprConclusionEJB[wfValData()]");
		// A failure to read either date format is only logged, and validation continues.
		try{
		dateFmt = getApplDateFormat();
		dbDateFmt = getDBDateFormat();
		}catch(Exception e){
			System.out.println("Exception :[ExprConclusionEJB]While Getting Date Format"+e.getMessage());
		}
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			System.out.println(xtraParams);
			// The userId taken from xtraParams selects the user for the error text lookup below.
			userId = getValueFromXTRA_PARAMS(xtraParams, "userId");
			System.out.println("userId:::"+userId);
			
			GenericUtility genericUtility = GenericUtility.getInstance();
			int currentFormNo = 0;
			if (contextStr != null && contextStr.trim().length() > 0) {
				// A non-numeric contextStr throws NumberFormatException, which is rethrown as
				// ITMException.
				currentFormNo = Integer.parseInt(contextStr);
			}

			// Only form 1 is checked; any other form number falls through and returns an empty
			// string.
			switch (currentFormNo) {
			case 1:
				// Throws when no Detail1 element exists; this is logged and raised as ITMException.
				childNodeList = dom.getElementsByTagName("Detail1").item(0)
						.getChildNodes();
				childNodeListLength = childNodeList.getLength();
				System.out.println("childNodeListLength" + childNodeListLength);
				for (childR = 0; childR < childNodeListLength; childR++) {
					childNode = childNodeList.item(childR);
					System.out.println("childNode" + childNode);
					currentColumn = 0;
					childNodeName = childNode.getNodeName();
					if (childNodeName.equals("expr_conclusion")) {
						currentColumn = 0;
						// The value is read through getColumnValue on the whole document, not from
						// childNode itself.
						exprConcCd = genericUtility.getColumnValue("expr_conclusion",dom);
						System.out.println(":::::: The EDIT FLAG IS ::::: =" + editFlag);
						try {
							if (exprConcCd == null || exprConcCd.trim().length() == 0 || exprConcCd.equals("")) {
								errCode = "VTEXPCONCD";
								errString = getErrorString("expr_conclusion",errCode, userId);
								// This break leaves the child loop at the first error, and the
								// outer break then ends the switch.
								break;
							}
						} catch (Exception e) {
							System.out.println("The Exception == " + e);
						}
						
					}
					
				}
				break;
			}
		} catch (Exception e) {
			System.out.println("Exception : ExprConclusionEJB : wfValData(String xmlString) : ==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		finally{
			
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				System.out.println("Exception : ExprConclusionEJB :closing connection ==>\n");
				e.printStackTrace();
			}
		

		}
		return errString;
	}
}
