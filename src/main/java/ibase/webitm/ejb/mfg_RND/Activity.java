package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorEJB;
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

@Stateless
public class Activity extends ValidatorEJB implements ActivityRemote,
		ActivityLocal {

	/**
	 * Returns an empty string, which callers of these validators read as no error.
	 */
	public String wfValData() throws RemoteException, ITMException {
		return "";
	} // end of wfValData

	public String wfValData(String xmlString, String xmlString1, String xmlString2,
			String objContext, String editFlag, String xtraParams)
			throws RemoteException, ITMException {
		Document dom = null;
		Document dom2 = null;
		Document dom3 = null;
		String errString = null;

		try {
			dom = parseString(xmlString);
			dom2 = parseString(xmlString1);
			// The third document is optional, and its fragments are wrapped in a single Root
			// element so that several sibling elements still parse as one document. A null
			// xmlString2 throws here.
			if (xmlString2.trim().length() > 0) {
				dom3 = parseString("<Root>" + xmlString2 + "</Root>");
			} // end of if
			// Any parse or validation exception is logged and raised as ITMException.
			errString = wfValData(dom, dom2, dom3, objContext, editFlag, xtraParams);
		} catch (Exception e) {
           
			System.out
					.println("Exception : SoTermEJB : wfValData(String xmlString) : ==>\n"
							+ e.getMessage());
			throw new ITMException(e);
		} // end of catch

		return errString;
	} // end of wfValData

	public String wfValData(Document dom, Document dom1, Document dom2,
			String objName, String editFlag, String xtraParams)
			throws RemoteException, ITMException {
		/*
		 * The wfValData is used to validate the data at the Field Level &
		 * at the Form level before it is saved in the database.
		 */
		GenericUtility genericUtility = null;
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		int childNodeListLength, ctr;
		String columnValue = "";
		String childNodeName = null;
		String columnName = "";
		String errCode = "";
		String errString = "";

		Connection conn = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String userId = "";
		int currentForm = 0;

		try {
			conn = getConnection();
			stmt = conn.createStatement();
			System.out.println(xtraParams);
			userId = getValueFromXTRA_PARAMS(xtraParams, "userId");
			System.out.println("userId:::" + userId);
			genericUtility = GenericUtility.getInstance();

			// A blank or absent form number leaves currentForm at 0, which matches no case and
			// yields an empty error string.
			if (objName != null && objName.trim().length() > 0) {
				currentForm = Integer.parseInt(objName);
			}

			switch (currentForm) {

			case 1: /* Detail 1 */
				// Assumes a Detail1 element exists. Without one, item(0) is null and the exception
				// handler below raises the resulting failure as ITMException.
				parentNodeList = dom.getElementsByTagName("Detail1");
				parentNode = parentNodeList.item(0);
				childNodeList = parentNode.getChildNodes();
				childNodeListLength = childNodeList.getLength();
				System.out.println("childNodeListLength" + childNodeListLength);
				for (ctr = 0; ctr < childNodeListLength; ctr++) {
					childNode = childNodeList.item(ctr);
					System.out.println("childNode" + childNode);
					childNodeName = childNode.getNodeName();
					// The activity code is checked only when adding, because an existing row would
					// otherwise be counted as a duplicate of itself.
					if (editFlag.equals("A")) {
						if (childNodeName.equals("activity_code")) {
							/* ACTIVITY_CODE */
                            int activityCount=0;
							System.out.println(":::::: The EDIT FLAG IS ::::: ="+ editFlag);
							columnValue = genericUtility.getColumnValue("activity_code", dom);
							System.out.println("activityCode :" + columnValue
									+ ":133");
							if (columnValue == null
									|| columnValue.trim().length() == 0
									|| columnValue.equals("")) {
								System.out.println("activityCode :" + columnValue
										+ ":136");
								errCode = "AVCODNUL";
								columnName = "activity_code";
								errString = getErrorString(columnName, errCode,userId);
								// This break leaves the for loop, not the switch, so the first
								// error found is the one returned.
								break;
							} else {
								
								// Any nonzero count means the code is already taken in ACTIVITY.
								activityCount = getCount("ACTIVITY","ACTIVITY_CODE",columnValue,conn); 
								System.out.println("inside PROJECT CODE for checking Count allready present  ::::"+activityCount);
								if(activityCount !=0)
								{
									System.out.println("\n\n\t ====Error occured inside proj_code__parent====>");
									errCode = "AVCAEXIST";
									columnName = "ACTIVITY";
									errString = getErrorString(columnName,errCode,userId);
									break;	
								}
							}
						}
					}
					// The description is required on both add and edit.
					if ((editFlag.equals("A") || editFlag.equals("E"))&& childNodeName.equals("descr")) {
						/* DESCR */
						columnValue = genericUtility.getColumnValue("descr",dom);
						if (columnValue == null
								|| columnValue.trim().length() == 0
								|| columnValue.equals("")) {
							errCode = "AVDISNUL";
							columnName = "DESCR";
							errString = getErrorString(columnName, errCode,
									userId);
							break;
						}
					}

				} // end of for

				break;

			// end of case 1
			} // end of switch

		} // end of try
		catch (Exception e) {
			System.out
					.println("Exception : n SoTermEJB : wfValData(String xmlString) : ==>\n"
							+ e);
			throw new ITMException(e);
		} // end of catch
		finally {
			// The statements and the connection are closed here.
			try {
				if (pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception d) {

			}
		}

		return errString;
	} // end of wfValData()

	// Counts the rows of the given table whose column equals the given value
	int getCount(String table,String column,String data,Connection conn)
	{
		PreparedStatement pstmt = null;
		ResultSet rs     = null;
		int	cnt  = 0;
		
		try
		{
			if (data == null)
			{
				data = "";
			}
		    String sql = "SELECT COUNT(*) AS COUNT FROM "+table+" WHERE "+column+" = ?";
		    System.out.println("sql::"+sql);
		    pstmt = conn.prepareStatement(sql);
		    pstmt.setString(1, data);
		    rs    = pstmt.executeQuery();
			if(rs.next())
			{
				System.out.println("inside getCount");
				cnt = rs.getInt("COUNT");
				System.out.println("************* COUNT IN  "+table+" ********"+cnt);
			}
			rs.close();
			rs = null;
			pstmt.close();
			pstmt = null;
		}
		catch (Exception e)
		{
			System.out.println("Inside getCount Exception *******"+e.getMessage());
		}
		return cnt;
	}
	
	
} // end of EJB
