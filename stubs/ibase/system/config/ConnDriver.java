/*
 * Stand-in for the ERP host's connection source (the host and its Oracle database are missing).
 * Every name reaches one H2 database in Oracle mode, at the URL of the system property rnd.db.url
 * (by default a file database rnd under the working directory). A database with no tables gets
 * the module's schema (/rnd-schema.sql). The connections behave as the Oracle driver's: closed
 * with auto-commit off, they commit; and a few Oracle statement forms that H2 lacks are rewritten
 * just before H2 parses them (rewrite).
 */
package ibase.system.config;

import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public class ConnDriver
{
	public static final String DEFAULT_URL = "jdbc:h2:./rnd;MODE=Oracle";
	private static volatile boolean schemaChecked;

	public Connection getConnectDB(String name) throws SQLException
	{
		Connection conn = DriverManager.getConnection(System.getProperty("rnd.db.url", DEFAULT_URL), "sa", "");
		if (!schemaChecked)
		{
			applySchema(conn);
		}
		return (Connection) wrap(conn, Connection.class);
	}

	private static synchronized void applySchema(Connection conn) throws SQLException
	{
		if (schemaChecked)
		{
			return;
		}
		try (Statement stmt = conn.createStatement();
				ResultSet rs = stmt.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'"))
		{
			rs.next();
			if (rs.getInt(1) == 0)
			{
				RunScript.execute(conn, new InputStreamReader(ConnDriver.class.getResourceAsStream("/rnd-schema.sql"), StandardCharsets.UTF_8));
			}
		}
		schemaChecked = true;
	}

	/** Wraps a connection or statement so that SQL passes through rewrite and close commits. */
	private static Object wrap(Object target, Class<?> type)
	{
		InvocationHandler handler = (proxy, method, args) -> {
			String name = method.getName();
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")))
			{
				args[0] = rewrite((String) args[0]);
			}
			if (target instanceof Connection && name.equals("close"))
			{
				Connection conn = (Connection) target;
				if (!conn.isClosed() && !conn.getAutoCommit())
				{
					conn.commit();
				}
			}
			try
			{
				Object result = method.invoke(target, args);
				if (target instanceof Connection && name.equals("createStatement"))
				{
					return wrap(result, Statement.class);
				}
				return result;
			}
			catch (InvocationTargetException e)
			{
				throw e.getCause();
			}
		};
		return Proxy.newProxyInstance(ConnDriver.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	/** The Oracle forms of the given SQL that H2 lacks, rewritten into H2's. */
	static String rewrite(String sql)
	{
		// NOT IN 'X', a list of one without brackets (ExprLearn): NOT IN ('X')
		sql = sql.replaceAll("(?i)\\bNOT IN\\s*('[^']*')", "NOT IN ($1)");
		sql = outerJoins(sql);
		// a 'DD-Mon-YY' literal set to or compared with a DATE column: EXT_END_DATE = '05-Mar-24'
		sql = sql.replaceAll("(?i)=\\s*'(\\d{2}-(?:JAN|FEB|MAR|APR|MAY|JUN|JUL|AUG|SEP|OCT|NOV|DEC)-\\d{2})'", "= TO_DATE('$1', 'DD-Mon-YY')");
		// DATE minus DATE in days: sysdate - to_date(...)
		sql = sql.replaceAll("(?i)\\bsysdate\\s*-\\s*(to_date\\([^()]*\\))", "(DATEDIFF('SECOND', $1, SYSDATE) / 86400.0)");
		return sql;
	}

	private static final Pattern OUTER_JOIN = Pattern.compile("(\\w+)\\.\\s*(\\w+)\\s*=\\s*(\\w+)\\.(\\w+)\\(\\+\\)");
	private static final Pattern FROM_LIST = Pattern.compile("(?i)\\bFROM\\s+(.*?)\\s+WHERE\\b");

	/**
	 * Oracle's outer join "FROM ta a, tb b WHERE a.x = b.y(+)" becomes "FROM ta a LEFT JOIN tb b
	 * ON a.x = b.y WHERE 1=1": the table of b leaves the FROM list and joins that of a.
	 */
	private static String outerJoins(String sql)
	{
		Matcher from = FROM_LIST.matcher(sql);
		if (!sql.contains("(+)") || !from.find())
		{
			return sql;
		}
		List<String> tables = new ArrayList<>(Arrays.asList(from.group(1).split("\\s*,\\s*")));
		Matcher join = OUTER_JOIN.matcher(sql);
		StringBuffer where = new StringBuffer();
		while (join.find())
		{
			String inner = tableOf(tables, join.group(3));
			tables.remove(inner);
			String outer = tableOf(tables, join.group(1));
			tables.set(tables.indexOf(outer), outer + " LEFT JOIN " + inner + " ON " + join.group(1) + "." + join.group(2) + " = " + join.group(3) + "." + join.group(4));
			join.appendReplacement(where, "1=1 ");
		}
		join.appendTail(where);
		return sql.substring(0, from.start(1)) + String.join(",", tables) + where.substring(from.end(1));
	}

	private static String tableOf(List<String> tables, String alias)
	{
		for (String table : tables)
		{
			if (table.matches("(?is)\\w+\\s+" + alias + "\\b.*"))
			{
				return table;
			}
		}
		throw new IllegalArgumentException("No table of alias " + alias);
	}
}
