/*
 * Stand-in for the Oracle database functions that the module's SQL calls (Oracle is missing):
 * their Java bodies, declared as H2 aliases in the schema (src/main/resources/rnd-schema.sql).
 */
package ibase.system.config;

public class DbFunctions
{
}
