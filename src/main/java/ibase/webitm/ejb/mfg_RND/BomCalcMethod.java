/*
 * Validates edits to a BOM calculation method form. The string entry points parse the head and
 * detail XML, wrap the optional second detail in a Root element, and pass everything to the
 * Document overloads. Validation reads form 1's Detail1 element: method_code must have content and
 * input must be a non-negative integer, and the first failure becomes the returned error string.
 * The item-change path returns an empty string. Exceptions on both paths are printed and
 * swallowed, not rethrown.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Stateless
public class BomCalcMethod extends ValidatorEJB implements BomCalcMethodRemote, BomCalcMethodLocal
{
	/**
	 * Nothing in this class assigns these fields, so userId reaches getErrorString as an empty
	 * string.
	 */
	String empCode = "", loginSite = "" , userId = "";
	Connection conn = null;
	public String itemChanged(String headStr, String detailStr,String detailStr2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException
	{

		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String errString = "";
		try
		{
			dom = parseString(headStr);
			dom1 = parseString(detailStr);
			// A null detailStr2 throws here; the catch prints it and the method returns an empty
			// string.
			if (detailStr2.trim().length() > 0)
			{
				dom2 = parseString("<Root>" + detailStr2 + "</Root>");
			}
			
			errString = itemChanged(dom, dom1, dom2, objContext, currentColumn, editFlag, xtraParams);
		}
		catch (Exception e)
		{
			System.out.println("Exception : [][itemChanged(String,String)] :==>\n" + e.getMessage());
		}
		return errString;
	}
	
	@Override
	public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException 
	{
		return  "";
	}
	


	public String wfValData() throws RemoteException, ITMException
	{
		return "";
	}
	
	 public String wfValData(String headStr, String detailStr, String detailStr2, String objContext, String editFlag, String xtraParams)  throws RemoteException, ITMException 
	{
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		// Because errString starts as null, a parse failure returns null rather than an empty
		// string.
		String errString = null;
		try
		{
			dom = parseString(headStr);
			dom1 = parseString(detailStr);
			if (detailStr2.trim().length() > 0)
			{
				dom2 = parseString("<Root>" + detailStr2 + "</Root>");
			}
			errString = wfValData(dom, dom1, dom2, objContext, editFlag, xtraParams);

		}catch (Exception e)
		{
			System.out.println("Exception : RandDEJB : wfValData(String xmlString) : ==>\n"
							+ e.getMessage());
			e.printStackTrace();
		}
		return errString;
	}
	
	public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException
	{
		int currentFormNo = 0;
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		String errCode = "", errString = "";
		try
		{
			if (objContext != null && objContext.trim().length() > 0)
			{
				currentFormNo = Integer.parseInt(objContext);
			}
			// Only form 1 is validated. Any other number, including 0 from a blank objContext,
			// skips the switch and returns an empty string.
			switch (currentFormNo)
			{
			case 1:
					  parentNodeList = dom.getElementsByTagName("Detail1");
					  parentNode = parentNodeList.item(0);
					  childNodeList = parentNode.getChildNodes();
					  int childNodeListLength = childNodeList.getLength();

					  for (int ctr1 = 0; ctr1 < childNodeListLength; ctr1++)
					  {
						    String childNodeName = null;
						    childNode = childNodeList.item(ctr1);
						    childNodeName = childNode.getNodeName();
						    if (childNodeName.equals("method_code"))
						    {
						    	// An element with no child node, such as <method_code/>, counts as
						    	// missing and yields VTMD01.
						    	if (childNode.getFirstChild() == null)
						    	{
						    		errCode = "VTMD01";
						    		errString = getErrorString(childNodeName, errCode, userId);

						    		// This break leaves the for loop, so only the first failing
						    		// field is reported.
						    		break;
						    	}

						    }
						    else if (childNodeName.equals("input")) {
						    	if (childNode.getFirstChild() != null)
						    	{
						    		String val = childNode.getFirstChild().getNodeValue().trim();

						    		try {
						    			// For example, "0" and "12" pass, "-3" yields VTNUM01, and
						    			// whitespace-only text trims to "" and fails parsing.
						    			int res = Integer.parseInt(val);
						    			if (res < 0) {
						    				errCode = "VTNUM01";
						    				errString = getErrorString(childNodeName, errCode, userId);

						    				break;
						    			}

						    		}
						    		catch (Exception e)
						    		{
						    			// a non-numeric input is reported like a negative one
						    			errCode = "VTNUM01";
						    			errString = getErrorString(childNodeName, errCode, userId);

						    			break;
						    		}

						    	}
						    }
					  }

					  break;
			}
		}
		catch (Exception e)
		{
			System.out.println("Exception ::" + e);
			e.printStackTrace();
		}
		System.out.println("ErrString ::" + errString);
		return errString;
	}

}
