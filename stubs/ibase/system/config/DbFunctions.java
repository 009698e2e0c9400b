/*
 * Stand-in for the Oracle database functions that the module's SQL calls (Oracle is missing):
 * their Java bodies, declared as H2 aliases in the schema (src/main/resources/rnd-schema.sql).
 */
package ibase.system.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class DbFunctions
{
	/**
	 * Oracle Text's CONTAINS(column, query, label): a score above 0 when the text holds the query,
	 * ignoring case, its % and _ the wildcards they are in Oracle Text; 0 otherwise.
	 */
	public static int contains(String text, String query, int label)
	{
		if (text == null || query == null)
		{
			return 0;
		}
		StringBuilder regex = new StringBuilder();
		for (String part : query.split("(?=[%_])|(?<=[%_])"))
		{
			regex.append(part.equals("%") ? ".*" : part.equals("_") ? "." : Pattern.quote(part));
		}
		// In this stub the whole text must match the query and the score is only 100 or 0, unlike
		// Oracle Text, where CONTAINS finds the query among the words of indexed text and scores
		// it by relevance.
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches() ? 100 : 0;
	}

	/** ddf_get_stkrate: the rate of a lot's stock at a site, weighted by the quantity on hand; null when the lot has no stock row. */
	public static Double ddfGetStkrate(Connection conn, String itemCode, String siteCode, String lotNo) throws SQLException
	{
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT CASE WHEN SUM(QUANTITY) > 0 THEN SUM(QUANTITY * RATE) / SUM(QUANTITY)"
				+ " ELSE MAX(RATE) END FROM STOCK WHERE ITEM_CODE = ? AND SITE_CODE = ? AND LOT_NO = ?"))
		{
			pstmt.setString(1, itemCode);
			pstmt.setString(2, siteCode);
			pstmt.setString(3, lotNo);
			try (ResultSet rs = pstmt.executeQuery())
			{
				rs.next();
				return rs.getObject(1) == null ? null : rs.getDouble(1);
			}
		}
	}

	/** fn_sysdate(): the database's date and time now, as Oracle's SYSDATE. */
	public static java.sql.Timestamp fnSysdate()
	{
		return new java.sql.Timestamp(System.currentTimeMillis());
	}

	/**
	 * GET_ACTIVITY_PATH(projCode, lineNoSeq): the chains of predecessors (PROJ_TASK.LINE_NO__PREDECESSOR,
	 * LINE_NO__SEQ values split by commas) from the task back to tasks without any, in the form the
	 * project post-save puts behind "start-<task>" and splits (getPathList): the nodes all chains share
	 * as "-a-b"; for one chain then "-end" ("-end" alone for a task without predecessors); for several,
	 * the node where they part once for each chain after the first, then each chain from that node as
	 * ",start-<node>-...-end". "Invalid Task" when the project has no task of that LINE_NO__SEQ.
	 */
	public static String getActivityPath(Connection conn, String projCode, String lineNo) throws SQLException
	{
		Map<String, String> predecessors = new HashMap<>();
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT LINE_NO__SEQ, LINE_NO__PREDECESSOR FROM PROJ_TASK WHERE PROJ_CODE = ?"))
		{
			pstmt.setString(1, projCode);
			try (ResultSet rs = pstmt.executeQuery())
			{
				while (rs.next())
				{
					predecessors.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		if (!predecessors.containsKey(lineNo.trim()))
		{
			return "Invalid Task";
		}
		List<List<String>> chains = new ArrayList<>();
		addChains(predecessors, new ArrayList<>(List.of(lineNo.trim())), chains);
		List<String> first = chains.get(0);
		int shared = 1;
		while (shared < first.size() && sharedAt(chains, shared, first.get(shared)))
		{
			shared++;
		}
		StringBuilder path = new StringBuilder();
		for (String node : first.subList(1, shared))
		{
			path.append('-').append(node);
		}
		if (chains.size() == 1)
		{
			return path.append("-end").toString();
		}
		for (int i = 1; i < chains.size(); i++)
		{
			path.append(',').append(first.get(shared - 1));
		}
		for (List<String> chain : chains)
		{
			path.append(",start-").append(String.join("-", chain.subList(shared - 1, chain.size()))).append("-end");
		}
		return path.toString();
	}

	private static void addChains(Map<String, String> predecessors, List<String> chain, List<List<String>> chains)
	{
		String before = predecessors.get(chain.get(chain.size() - 1));
		if (before == null || before.trim().length() == 0)
		{
			chains.add(new ArrayList<>(chain));
			return;
		}
		for (String node : before.split(","))
		{
			chain.add(node.trim());
			addChains(predecessors, chain, chains);
			chain.remove(chain.size() - 1);
		}
	}

	private static boolean sharedAt(List<List<String>> chains, int index, String node)
	{
		for (List<String> chain : chains)
		{
			if (chain.size() <= index || !chain.get(index).equals(node))
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * GETTASKDURATION(projCode, lineNoSeq): the task's days from START_DATE to its end (EXT_END_DATE,
	 * else EXP_END_DATE), both counted, in the project's UNIT_TIME (a month 30 days, a year 365, as the
	 * post-save counts them), rounded; 0 when the task or a date is missing.
	 */
	public static int getTaskDuration(Connection conn, String projCode, String lineNo) throws SQLException
	{
		try (PreparedStatement pstmt = conn.prepareStatement("SELECT T.START_DATE, NVL(T.EXT_END_DATE, T.EXP_END_DATE), P.UNIT_TIME"
				+ " FROM PROJ_TASK T LEFT JOIN PROJECT P ON P.PROJ_CODE = T.PROJ_CODE WHERE T.PROJ_CODE = ? AND T.LINE_NO__SEQ = ?"))
		{
			pstmt.setString(1, projCode);
			pstmt.setString(2, lineNo.trim());
			try (ResultSet rs = pstmt.executeQuery())
			{
				if (!rs.next() || rs.getDate(1) == null || rs.getDate(2) == null)
				{
					return 0;
				}
				long days = ChronoUnit.DAYS.between(rs.getDate(1).toLocalDate(), rs.getDate(2).toLocalDate()) + 1;
				String unit = rs.getString(3) == null ? "" : rs.getString(3).trim().toLowerCase();
				return (int) Math.round(days / (unit.startsWith("m") ? 30.0 : unit.startsWith("y") ? 365.0 : 1.0));
			}
		}
	}
}
