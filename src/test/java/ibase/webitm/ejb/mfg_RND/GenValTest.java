/*
 * Tests GenVal, which runs the GENMST rules for a module against a form and answers the first
 * failing rule's error code, or a single space when every rule passes. rule inserts one GENMST row
 * with its value type, bounds, SQL input, error code and blank option. genVal rewrites one field
 * of FORM and validates it as w_expr_hdr. Rules under module X are shared and are checked after
 * the module's own.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenValTest extends DbTest
{
	static final String FORM = "<Root><Detail1><quantity>50</quantity><std_qty>40</std_qty><expr_type>LAB</expr_type>"
			+ "<item_code>I01</item_code><proj_code>P01</proj_code></Detail1><Detail2/><Detail3/><Detail4/></Root>";

	/** The first failing rule's code of w_expr_hdr on FORM with the field set to the value, " " when all pass. */
	static String genVal(String field, String value) throws Exception
	{
		// The regex replaces the text between the field's opening tag and the next tag, so the
		// value must contain no '<'.
		return call(new GenVal(), "genVal", "w_expr_hdr", "1", FORM.replaceAll("<" + field + ">[^<]*<", "<" + field + ">" + value + "<"));
	}

	static void rule(String modName, String field, String type, String min, String input, String max, String error, String blankOpt) throws Exception
	{
		// Bound parameters let null columns and SQL text with quotes go in unchanged.
		try (Connection conn = connect(); PreparedStatement pstmt = conn.prepareStatement("INSERT INTO GENMST "
				+ "(MOD_NAME, FLD_NAME, VAL_TYPE, FLD_MIN, SQL_INPUT, FLD_MAX, ERROR_CD, BLANK_OPT) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"))
		{
			String[] values = { modName, field, type, min, input, max, error, blankOpt };
			for (int i = 0; i < values.length; i++)
			{
				pstmt.setString(i + 1, values[i]);
			}
			pstmt.executeUpdate();
		}
	}

	@Test
	void runsTheModulesRulesThenTheSharedOnesAndGivesTheFirstFailure() throws Exception
	{
		rule("w_expr_hdr", "quantity", "S", "1", null, "1000", "VTQTY1", "N");
		rule("w_expr_hdr", "std_qty", "X", "0", null, "quantity", "VTSTDQ1", "N");
		rule("w_expr_hdr", "expr_type", "M", null, null, null, "VTTYPE1", "N");
		rule("w_expr_hdr", "proj_code", null, null, null, null, "VTPROJ1", "Y");
		rule("X", "proj_code", "M", null, null, null, "VTPROJ2", "N");
		sql("INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE, ACTIVE) VALUES ('w_expr_hdr', 'expr_type', 'LAB', 'Y'), "
				+ "('w_expr_hdr', 'expr_type', 'PLT', 'N'), ('X', 'proj_code', 'P01', 'Y'), ('X', 'proj_code', 'P02', 'Y')");

		assertEquals(" ", genVal("quantity", "50"));
		// Type S is bounded by 1 and 1000, and 1000.5 is above the maximum.
		assertEquals("VTQTY1", genVal("quantity", "1000.5"));
		// Type X takes its maximum from the form's quantity, 50, so 51 fails, and text that is no
		// number fails too.
		assertEquals("VTSTDQ1", genVal("std_qty", "51"));
		assertEquals("VTSTDQ1", genVal("std_qty", "abc"));
		// PLT is listed in GENCODES but inactive, so only LAB passes.
		assertEquals("VTTYPE1", genVal("expr_type", "PLT"));
		assertEquals("VTPROJ1", genVal("proj_code", ""));
		// P03 is not among the shared X codes P01 and P02.
		assertEquals("VTPROJ2", genVal("proj_code", "P03"));
	}

	@Test
	void aFailedQueryFailsItsRuleAndAFailedRuleQueryIsThrown() throws Exception
	{
		rule("w_expr_hdr", "expr_type", "M", null, null, null, "VTTYPE1", "N");
		sql("DROP TABLE GENCODES");
		// Without GENCODES the lookup query fails, and that counts as a failed rule rather than an
		// exception.
		assertEquals("VTTYPE1", genVal("expr_type", "LAB"));

		sql("DROP TABLE GENMST");
		// Losing GENMST breaks the query that reads the rules, and that comes back as an
		// ITMException.
		assertInstanceOf(ITMException.class, assertThrows(InvocationTargetException.class, () -> genVal("expr_type", "LAB")).getCause());
	}

	@Test
	void aQueryRuleBindsItsInputByTheTypeInTheMetadataFile(@TempDir Path home) throws Exception
	{
		// The metadata file under a temporary home declares item_code as char, which decides how
		// the rule's input is bound to the query.
		Files.createDirectories(home.resolve("bin/metadata"));
		Files.writeString(home.resolve("bin/metadata/expr_hdr21.xml"),
				"<Root><table_column><name>item_code</name><type>char</type></table_column></Root>");
		rule("w_expr_hdr", "item_code", "Q", "SELECT CAST(COUNT(*) AS NUMBER(10)) FROM ITEM WHERE ITEM_CODE = ?", "item_code", "1", "VTITEM1", "N");
		sql("INSERT INTO ITEM (ITEM_CODE) VALUES ('I01')");
		// JBOSSHOME is a shared static, so its old value is restored in finally for the tests that
		// follow.
		String jbossHome = CommonConstants.JBOSSHOME;
		CommonConstants.JBOSSHOME = home.toString();
		try
		{
			assertEquals(" ", genVal("item_code", "I01"));
			assertEquals("VTITEM1", genVal("item_code", "I09"));
		}
		finally
		{
			CommonConstants.JBOSSHOME = jbossHome;
		}
	}

	@Test
	void aQueryRuleComparesEachExpectedValueWithItsColumn() throws Exception
	{
		// FLD_MAX lists one expected value per selected column, separated by commas: the count
		// must be 1 and MAX(QC_REQD) must be Y.
		rule("w_expr_hdr", "item_code", "Q", "SELECT CAST(COUNT(*) AS NUMBER(10)), MAX(QC_REQD) FROM ITEM", null, "1,Y", "VTITEM1", "N");
		sql("INSERT INTO ITEM (ITEM_CODE, QC_REQD) VALUES ('I01', 'N')");
		assertEquals("VTITEM1", genVal("item_code", "I01"));

		sql("UPDATE ITEM SET QC_REQD = 'Y'");
		assertEquals(" ", genVal("item_code", "I01"));

		sql("UPDATE GENMST SET FLD_MAX = '1'");
		// One expected value for a two-column query is a configuration mismatch, reported as
		// CONFIGUREERR.
		assertEquals("CONFIGUREERR", genVal("item_code", "I01"));

		// The query now in FLD_MIN returns no row, because there is no item I09, so the expected Y
		// is not met.
		sql("UPDATE GENMST SET FLD_MIN = 'SELECT QC_REQD FROM ITEM WHERE ITEM_CODE = ''I09''', FLD_MAX = 'Y'");
		assertEquals("VTITEM1", genVal("item_code", "I01"));
	}
}
