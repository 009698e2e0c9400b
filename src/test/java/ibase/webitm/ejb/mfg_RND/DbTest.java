package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.Runner;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeEach;

/** Base of the tests: a fresh in-memory database with the module's schema before each test. */
abstract class DbTest
{
	/**
	 * Fields are separated by "~". loginEmpCode E001 is the approver the tests expect.
	 */
	static final String XTRA = "loginCode=ADMIN~loginEmpCode=E001~loginSiteCode=S01~termId=T1~userId=ADMIN~chgTerm=T1";

	static Connection connect() throws Exception
	{
		// Each helper opens its own connection. Under JDBC's default autocommit, rows a test
		// inserts are committed before the bean reads them.
		return DriverManager.getConnection(System.getProperty("rnd.db.url"), "sa", "");
	}

	@BeforeEach
	void freshDatabase() throws Exception
	{
		try (Connection conn = connect(); Statement stmt = conn.createStatement())
		{
			// Dropping everything and rerunning the schema keeps each test from seeing another's
			// rows.
			stmt.execute("DROP ALL OBJECTS");
			RunScript.execute(conn, new InputStreamReader(DbTest.class.getResourceAsStream("/rnd-schema.sql"), StandardCharsets.UTF_8));
		}
	}

	/** Runs statements, such as the rows a test needs. */
	static void sql(String... statements) throws Exception
	{
		try (Connection conn = connect(); Statement stmt = conn.createStatement())
		{
			for (String statement : statements)
			{
				stmt.execute(statement);
			}
		}
	}

	/** The statement prepared on conn with its values bound. */
	private static PreparedStatement prepare(Connection conn, String statement, Object... params) throws Exception
	{
		PreparedStatement pstmt = conn.prepareStatement(statement);
		for (int i = 0; i < params.length; i++)
		{
			// JDBC parameters are numbered from 1.
			pstmt.setObject(i + 1, params[i]);
		}
		return pstmt;
	}

	/** Runs one statement with its values bound. */
	static void execute(String statement, Object... params) throws Exception
	{
		try (Connection conn = connect(); PreparedStatement pstmt = prepare(conn, statement, params))
		{
			pstmt.execute();
		}
	}

	/** MESSAGES rows for the codes, their text the code itself. */
	static void messages(String... codes) throws Exception
	{
		for (String code : codes)
		{
			execute("INSERT INTO MESSAGES (MSG_NO, MSG_STR, MSG_DESCR, MSG_TYPE) VALUES (?, ?, ?, 'E')", code, "msg " + code, "descr " + code);
		}
	}

	/** The rows of a query, each its columns as strings joined by "|". */
	static List<String> rows(String query, Object... params) throws Exception
	{
		List<String> rows = new ArrayList<>();
		try (Connection conn = connect(); PreparedStatement pstmt = prepare(conn, query, params))
		{
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					StringBuilder row = new StringBuilder();
					for (int col = 1; col <= rs.getMetaData().getColumnCount(); col++)
					{
						// A null column appears as "null".
						row.append(col > 1 ? "|" : "").append(rs.getString(col));
					}
					rows.add(row.toString());
				}
			}
		}
		return rows;
	}

	/** The first column of the first row, or null. */
	static String value(String query, Object... params) throws Exception
	{
		List<String> rows = rows(query, params);
		// "|" is escaped because split takes a regex. A first column that itself holds "|" is cut
		// at it.
		return rows.isEmpty() ? null : rows.get(0).split("\\|")[0];
	}

	/** How many sessions the database has open: a bean that closes its connections leaves it as it found it. */
	static String openSessions() throws Exception
	{
		// The count includes the session running this query. Tests compare two counts, not an
		// absolute number.
		return value("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
	}

	/** Calls the bean as the runner does. */
	static String call(Object bean, String method, String... args) throws Exception
	{
		// A null reply becomes "null".
		return String.valueOf(Runner.call(bean, method, args));
	}
}
