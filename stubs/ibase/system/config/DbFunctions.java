/*
 * Stand-in for the Oracle database functions that the module's SQL calls (Oracle is missing):
 * their Java bodies, declared as H2 aliases in the schema (src/main/resources/rnd-schema.sql).
 */
package ibase.system.config;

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
		return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches() ? 100 : 0;
	}
}
