/*
 * Tests RndIssueConfirm's confirm button on issues from the shared material-issue script, watching
 * the STORE stock of lots A1, B1 and D1 and the issue header. A full confirm posts every line and
 * marks the header confirmed by E001, and a second confirm is refused. A short lot or a header
 * without its date stops the confirm with stock unchanged and the header still unconfirmed. Lines
 * that differ from the bill are refused before any stock moves.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.webitm.utility.ITMException;

import java.lang.reflect.InvocationTargetException;

import java.util.List;

import org.junit.jupiter.api.Test;

class RndIssueConfirmTest extends DbTest
{
	/**
	 * Sorting by lot and site makes two snapshots compare as equal lists.
	 */
	static final String STOCK = "SELECT LOT_NO, SITE_CODE, QUANTITY FROM STOCK WHERE LOT_NO IN ('A1', 'D1', 'B1') AND LOC_CODE = 'STORE' ORDER BY LOT_NO, SITE_CODE";

	@Test
	void confirmPostsEachLineAndConfirmsTheIssue() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'");
		assertTrue(call(new RndIssueConfirm(), "confirm", "ISS01", XTRA, "").contains("id=\"VTCONFIRM\""));
		// A1 at S01 falls to 2.0 while A1 at S02 stays 20, so each line posts only against its own
		// site.
		assertEquals(List.of("A1|S01|2.0", "A1|S02|20", "B1|S01|1.0", "D1|S02|5.0"), rows(STOCK));
		assertEquals("Y|E001", rows("SELECT CONFIRM, EMP_CODE__CONF FROM EXPR_ISS_HDR WHERE EXPR_ISS_NO = 'ISS01'").get(0));

		// Confirming ISS01 again answers a different id instead of posting twice.
		assertTrue(call(new RndIssueConfirm(), "confirm", "ISS01", XTRA, "").contains("id=\"VTYX\""));
	}

	@Test
	void aShortLotRollsBackTheLinesPostedBeforeIt() throws Exception
	{
		// With B1 cut to 3 its line fails, and the snapshot comparison shows that lines posted
		// before it were rolled back too.
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'", "UPDATE STOCK SET QUANTITY = 3 WHERE LOT_NO = 'B1'");
		List<String> before = rows(STOCK);
		assertTrue(call(new RndIssueConfirm(), "confirm", "ISS01", XTRA, "").contains("id=\"VTINVSTK\""));
		assertEquals(before, rows(STOCK));
		assertEquals("N", value("SELECT CONFIRM FROM EXPR_ISS_HDR WHERE EXPR_ISS_NO = 'ISS01'"));
	}

	/** An issue saved without its date can't be posted: the failure is thrown, not answered as done. */
	@Test
	void aFailureWhilePostingIsThrown() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'", "UPDATE EXPR_ISS_HDR SET EXPR_ISS_DATE = NULL WHERE EXPR_ISS_NO = 'ISS01'");
		List<String> before = rows(STOCK);
		// The cause is unwrapped from the reflective wrapper to check the exception type confirm
		// raises.
		assertInstanceOf(ITMException.class, assertThrows(InvocationTargetException.class, () -> call(new RndIssueConfirm(), "confirm", "ISS01", XTRA, "")).getCause());
		assertEquals(before, rows(STOCK));
		assertEquals("N", value("SELECT CONFIRM FROM EXPR_ISS_HDR WHERE EXPR_ISS_NO = 'ISS01'"));
	}

	@Test
	void linesMustMatchTheBillBeforeAnyStockIsPosted() throws Exception
	{
		// ISS04 has a header but no lines, which gives its own id.
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'", "INSERT INTO EXPR_ISS_HDR (EXPR_ISS_NO, EXPR_NO, OPERATION, CONFIRM) VALUES ('ISS04', 'EX1', 10, 'N')");
		assertTrue(call(new RndIssueConfirm(), "confirm", "ISS04", XTRA, "").contains("id=\"VTINVDET\""));
		sql("UPDATE EXPR_ISS_DET SET QUANTITY__STD = 4 WHERE EXPR_ISS_NO = 'ISS01' AND LINE_NO = 3");
		assertTrue(call(new RndIssueConfirm(), "confirm", "ISS01", XTRA, "").contains("id=\"VTINVISS\""));
		sql("DELETE FROM EXPR_ISS_DET WHERE EXPR_ISS_NO = 'ISS01' AND LINE_NO = 3");
		assertTrue(call(new RndIssueConfirm(), "confirm", "ISS01", XTRA, "").contains("id=\"VTINVDET00\""));
		// A1 at S01 is still 12 after all three refusals, so none of them posted stock.
		assertEquals("12", value("SELECT QUANTITY FROM STOCK WHERE LOT_NO = 'A1' AND SITE_CODE = 'S01'"));
	}
}
