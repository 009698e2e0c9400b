/*
 * Stand-in for the common functions of the ERP's utility module (sys_UTL, missing), written from
 * the module's calls. errorType adds one error reply of the host (ITMDBAccessEJB.getErrorString)
 * to the error list a validator gathers, and says its type, so that the validator stops at "E".
 */
package ibase.webitm.ejb.sys_UTL;

import java.sql.Connection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class CommonFunctions
{
	/** For the terminal and the form's detail rows of one call; errorType needs neither. */
	public CommonFunctions(String termId, Document dom)
	{
	}

	/**
	 * Appends the error element(s) of errXml to errList (opened and closed by the caller) and gives
	 * the error's type: the reply's type attribute (MSG_TYPE of the code in MESSAGES), else "E".
	 */
	public String errorType(Connection conn, String errXml, StringBuffer errList, String empCode)
	{
		int start = errXml.indexOf("<error"), end = errXml.lastIndexOf("</error>");
		if (start < 0 || end < start)
		{
			return "";
		}
		String error = errXml.substring(start, end + "</error>".length());
		errList.append(error).append("\r\n");
		Matcher type = Pattern.compile("^<error[^>]*\\stype=\"([^\"]*)\"").matcher(error);
		return type.find() && type.group(1).trim().length() > 0 ? type.group(1).trim() : "E";
	}
}
