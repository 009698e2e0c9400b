/*
 * Stand-in for the ERP host's transaction numbering (the host is missing). A window's TRANSETUP
 * key string is read as parts joined by '+': a quoted literal ('QO'), N(k) for the running number
 * in k digits, or a column of the Detail1 XML handed in (site_code). The running number of a
 * REF_SER comes from a database sequence, read on a connection of its own so that the caller's
 * transaction is not committed by it; each call gets a new number, even inside a transaction.
 * With no N part the number, in five digits, ends the id; an empty key string gives REF_SER and it.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.w3c.dom.Document;

public class TransIDGenerator
{
	private final String xml;

	public TransIDGenerator(String xml, String userId, String dbName)
	{
		this.xml = xml;
	}

	public String generateTranSeqID(String refSer, String tranIdCol, String keyString, Connection conn) throws ITMException
	{
		try
		{
			String sequence = "TRAN_SEQ_" + (refSer == null ? "" : refSer.trim()).replaceAll("[^A-Za-z0-9_]", "_");
			long number;
			try (Connection own = new ConnDriver().getConnectDB("DriverITM"); Statement stmt = own.createStatement())
			{
				stmt.execute("CREATE SEQUENCE IF NOT EXISTS " + sequence);
				try (ResultSet rs = stmt.executeQuery("SELECT NEXT VALUE FOR " + sequence))
				{
					rs.next();
					number = rs.getLong(1);
				}
			}
			if (keyString == null || keyString.trim().length() == 0)
			{
				keyString = "'" + (refSer == null ? "" : refSer.trim()) + "'";
			}
			Document dom = xml == null || xml.trim().length() == 0 ? null : GenericUtility.getInstance().parseString(xml);
			StringBuilder id = new StringBuilder();
			boolean numbered = false;
			for (String part : keyString.split("\\+"))
			{
				part = part.trim();
				if (part.startsWith("'") && part.endsWith("'") && part.length() > 1)
				{
					id.append(part, 1, part.length() - 1);
				}
				else if (part.matches("(?i)N(\\(\\d+\\))?"))
				{
					id.append(padded(number, part.length() > 1 ? Integer.parseInt(part.substring(2, part.length() - 1)) : 5));
					numbered = true;
				}
				else if (part.length() > 0)
				{
					String value = GenericUtility.getInstance().getColumnValue(part, dom, "1");
					id.append(value == null ? "" : value.trim());
				}
			}
			return numbered ? id.toString() : id.append(padded(number, 5)).toString();
		}
		catch (Exception e)
		{
			throw new ITMException(e);
		}
	}

	private static String padded(long number, int digits)
	{
		return String.format("%0" + digits + "d", number);
	}
}
