/*
 * Stand-in for the sys_UTL module's CommonFunctions (that module is missing): the form helpers the
 * beans call. Checks of a column (not null, found in a reference table or in GENCODES, a working
 * employee) that answer "" or the error reply of the host; values and descriptions read from a
 * reference table; the pieces of an itemChanged reply; the trace of an error reply. errorType
 * adds one error reply of the host to the error list a validator gathers, and says its type, so
 * that the validator stops at "E".
 */
package ibase.webitm.ejb.sys_UTL;

import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CommonFunctions
{
	private final ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
	private String termId = "";
	private Document currentDom;

	public CommonFunctions()
	{
	}

	/** termId marks the trace lines; currentDom is the form the helpers read (getObjNameFrmDom). */
	public CommonFunctions(String termId, Document currentDom)
	{
		this.termId = termId;
		this.currentDom = currentDom;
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

	public void printComment(String comment)
	{
		System.out.println("[" + termId + "] " + comment);
	}

	public void printComment(String comment, String value)
	{
		printComment(comment + value);
	}

	/** "" when value is filled, else the error reply of errCode for column. */
	public String checkValidateNull(String value, String column, String errCode, String loginCode) throws ITMException
	{
		return value != null && value.trim().length() > 0 ? "" : itmDBAccess.getErrorString(column, errCode, loginCode);
	}

	/** "" when table holds a row whose keyColumn is value, else the error reply of errCode for column. */
	public String checkValidateFromRefTable(String table, String keyColumn, String value, String column, String errCode,
			String loginCode, Connection conn) throws ITMException
	{
		return count("SELECT COUNT(1) FROM " + table + " WHERE " + keyColumn + " = ?", conn, value) > 0 ? ""
				: itmDBAccess.getErrorString(column, errCode, loginCode, "", conn);
	}

	/** "" when GENCODES holds value for the window (modName) and field, else the error reply of errCode for column. */
	public String checkValidateInGencodes(String modName, String fieldName, String value, String column, String errCode,
			String loginCode, Connection conn) throws ITMException
	{
		return count("SELECT COUNT(1) FROM GENCODES WHERE MOD_NAME = ? AND FLD_NAME = ? AND FLD_VALUE = ?", conn, modName,
				fieldName, value) > 0 ? "" : itmDBAccess.getErrorString(column, errCode, loginCode, "", conn);
	}

	/**
	 * "" when the employee exists and was not relieved before date (application format); the error
	 * reply of errRelieved or of errUnknown for column otherwise.
	 */
	public String validateEmployee(String empCode, String date, String column, String errRelieved, String errUnknown,
			String loginCode, Connection conn) throws ITMException
	{
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT RELIEVE_DATE FROM EMPLOYEE WHERE EMP_CODE = ?"))
		{
			pstmt.setString(1, empCode);
			try (ResultSet rs = pstmt.executeQuery())
			{
				if (!rs.next())
				{
					return itmDBAccess.getErrorString(column, errUnknown, loginCode, "", conn);
				}
				Date relieved = rs.getDate(1);
				return relieved != null && relieved.before(GenericUtility.getInstance().getDateObject(date))
						? itmDBAccess.getErrorString(column, errRelieved, loginCode, "", conn) : "";
			}
		}
		catch (SQLException e)
		{
			throw new ITMException(e);
		}
	}

	/** The value of expression in table's row whose keyColumn is value; null when there is none. */
	public String getValueFromRefTable(String table, String keyColumn, String value, String expression, Connection conn)
			throws ITMException
	{
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT " + expression + " FROM " + table + " WHERE " + keyColumn + " = ?"))
		{
			pstmt.setString(1, value);
			try (ResultSet rs = pstmt.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (SQLException e)
		{
			throw new ITMException(e);
		}
	}

	/** The reply column descrColumn holding the DESCR of table's row whose keyColumn is value. */
	public String setDescrFromRefTable(String table, String keyColumn, String value, String descrColumn, Connection conn)
			throws ITMException
	{
		return getItemChangeString(descrColumn, getValueFromRefTable(table, keyColumn, value, "descr", conn));
	}

	/** One column of an itemChanged reply. */
	public String getItemChangeString(String column, String value)
	{
		return "<" + column + "><![CDATA[" + (value == null ? "" : value) + "]]></" + column + ">";
	}

	/** The start of an itemChanged reply, as the host reads it: Root and a header with the edit flag. */
	public String setRootXmlTag(String editFlag)
	{
		return "<?xml version=\"1.0\"?><Root><header><editFlag>" + editFlag + "</editFlag></header>";
	}

	public String setOpenXmlTag(String tag)
	{
		return "<" + tag + ">";
	}

	public String setCloseXmlTag(String tag)
	{
		return "</" + tag + ">";
	}

	/** The number of child nodes (text nodes too) of the first element named tag. */
	public int getNoOfChild(Document dom, String tag)
	{
		return dom.getElementsByTagName(tag).item(0).getChildNodes().getLength();
	}

	public String getChildNodeName(Document dom, String tag, int index)
	{
		return dom.getElementsByTagName(tag).item(0).getChildNodes().item(index).getNodeName();
	}

	/** The objName attribute of the current form's first element that carries one; "" when none does. */
	public String getObjNameFrmDom()
	{
		NodeList elements = currentDom == null ? null : currentDom.getElementsByTagName("*");
		for (int i = 0; elements != null && i < elements.getLength(); i++)
		{
			String objName = ((Element) elements.item(i)).getAttribute("objName");
			if (objName.length() > 0)
			{
				return objName;
			}
		}
		return "";
	}

	/** The error reply errXml with message as its trace. */
	public String updateMessageTrace(String errXml, String message)
	{
		int start = errXml.indexOf("<trace>") + "<trace>".length(), end = errXml.indexOf("</trace>");
		String text = message == null ? "" : GenericUtility.escape(message);
		return errXml.substring(0, start) + text + errXml.substring(end);
	}

	public void closeConnectionObjects(Statement stmt, PreparedStatement pstmt, ResultSet rs, Connection conn) throws ITMException
	{
		try
		{
			for (AutoCloseable closeable : new AutoCloseable[] { rs, stmt, pstmt, conn })
			{
				if (closeable != null)
				{
					closeable.close();
				}
			}
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	private static int count(String sql, Connection conn, String... params) throws ITMException
	{
		try (PreparedStatement pstmt = conn.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
			{
				pstmt.setString(i + 1, params[i]);
			}
			try (ResultSet rs = pstmt.executeQuery())
			{
				rs.next();
				return rs.getInt(1);
			}
		}
		catch (SQLException e)
		{
			throw new ITMException(e);
		}
	}
}
