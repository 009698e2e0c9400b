/*
 * Stand-in for the ERP host's form and date utility (the host is missing): reads the form XML the
 * host hands the beans, the session's xtraParams, and the date formats of ../setting/DateFormat.xml.
 */
package ibase.webitm.utility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GenericUtility
{
	private static final GenericUtility INSTANCE = new GenericUtility();

	public static GenericUtility getInstance()
	{
		return INSTANCE;
	}

	public Document parseString(String xml) throws ITMException
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/** The text of the first element named col, null when there is none or it is empty. */
	public String getColumnValue(String col, Document dom)
	{
		return dom == null ? null : textOf(dom.getElementsByTagName(col));
	}

	/** The same, inside the first Detail<formNo> element. */
	public String getColumnValue(String col, Document dom, String formNo)
	{
		if (dom == null)
		{
			return null;
		}
		NodeList details = dom.getElementsByTagName("Detail" + formNo);
		return details.getLength() == 0 ? null : textOf(((Element) details.item(0)).getElementsByTagName(col));
	}

	public String getColumnValueFromNode(String col, Node node)
	{
		return node instanceof Element ? textOf(((Element) node).getElementsByTagName(col)) : null;
	}

	private String textOf(NodeList nodes)
	{
		if (nodes.getLength() == 0)
		{
			return null;
		}
		String text = nodes.item(0).getTextContent();
		return text == null || text.trim().length() == 0 ? null : text;
	}

	/** xtraParams are "key1=value1~key2=value2"; "" when the key is absent. */
	public String getValueFromXTRA_PARAMS(String xtraParams, String key)
	{
		if (xtraParams != null)
		{
			for (String pair : xtraParams.split("~"))
			{
				int eq = pair.indexOf('=');
				if (eq > 0 && pair.substring(0, eq).trim().equals(key))
				{
					return pair.substring(eq + 1);
				}
			}
		}
		return "";
	}

	public String getApplDateFormat() throws SQLException
	{
		return dateFormatSetting("APPL_DATE_FORMAT");
	}

	public String getDBDateFormat() throws SQLException
	{
		return dateFormatSetting("DB_DATE_FORMAT");
	}

	private String dateFormatSetting(String name)
	{
		try
		{
			Document settings = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File(".." + File.separator + "setting" + File.separator + "DateFormat.xml"));
			return getColumnValue(name, settings).trim();
		}
		catch (Exception e)
		{
			throw new IllegalStateException("../setting/DateFormat.xml can't be read: " + e, e);
		}
	}

	/** Rewrites a date from one format to another; extra text after the date (a time) is ignored. */
	public String getValidDateString(String date, String fromFormat, String toFormat) throws ITMException
	{
		try
		{
			return new SimpleDateFormat(toFormat).format(new SimpleDateFormat(fromFormat).parse(date.trim()));
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	/** A date of the application's format as "yyyy-MM-dd HH:mm:ss", for Timestamp.valueOf. */
	public String getValidDateTimeString(String date, String applFormat, String dbFormat) throws ITMException
	{
		return getValidDateString(date, applFormat, dbFormat + " HH:mm:ss");
	}

	public java.util.Date getDateObject(String applDate) throws ITMException
	{
		try
		{
			return new SimpleDateFormat(getApplDateFormat()).parse(applDate.trim());
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	public String createErrorString(Exception e)
	{
		return "<Root><Errors><error id=\"EXCEPTION\" type=\"E\"><message>" + escape(String.valueOf(e.getMessage()))
				+ "</message><description>" + escape(e.toString()) + "</description><trace></trace></error></Errors></Root>";
	}

	/** text with &, < and > written as XML entities, for a value put into a reply. */
	public static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public String serializeDom(Document dom) throws ITMException
	{
		try
		{
			StringWriter out = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(dom), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}
}
