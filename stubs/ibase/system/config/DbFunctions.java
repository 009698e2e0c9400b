/*
 * Stand-in for the Oracle database functions that the module's SQL calls (Oracle is missing):
 * their Java bodies, declared as H2 aliases in the schema (src/main/resources/rnd-schema.sql).
 */
package ibase.system.config;

public class DbFunctions
{
	/** fn_sysdate(): the database's date and time now, as Oracle's SYSDATE. */
	public static java.sql.Timestamp fnSysdate()
	{
		return new java.sql.Timestamp(System.currentTimeMillis());
	}
}
