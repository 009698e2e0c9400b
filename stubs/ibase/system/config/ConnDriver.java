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
		// a 'DD-Mon-YY' literal set to or compared with a DATE column: EXT_END_DATE = '05-Mar-24'
		sql = sql.replaceAll("(?i)=\\s*'(\\d{2}-(?:JAN|FEB|MAR|APR|MAY|JUN|JUL|AUG|SEP|OCT|NOV|DEC)-\\d{2})'", "= TO_DATE('$1', 'DD-Mon-YY')");
		// DATE minus DATE in days: sysdate - to_date(...)
		sql = sql.replaceAll("(?i)\\bsysdate\\s*-\\s*(to_date\\([^()]*\\))", "(DATEDIFF('SECOND', $1, SYSDATE) / 86400.0)");
		return sql;
	}
}
