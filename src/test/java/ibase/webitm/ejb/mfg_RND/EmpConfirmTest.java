/*
 * Confirms feedback F1, which is open and has a line, setting CONFIRMED to Y, today's date and
 * approver E001. Three refusals follow: F1 again answers VTTACONFM, F2 with status X answers
 * VTCONFM2, and F3 without lines answers VTLNNEXIST. The equal session counts before and after
 * show the refusals close their connections.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class EmpConfirmTest extends DbTest
{
	@Test
	void confirmsAFeedbackWithLinesOnce() throws Exception
	{
		sql("INSERT INTO EMP_FEEDBACK (TRAN_ID, STATUS) VALUES ('F1', 'O'), ('F2', 'X'), ('F3', 'O')", "INSERT INTO EMP_FEEDBACK_DET (TRAN_ID, LINE_NO) VALUES ('F1', 1), ('F2', 1)");

		assertTrue(call(new EmpConfirm(), "confirm", "F1", XTRA, "").contains("id=\"VTRNCONF01\""));
		assertEquals("Y|" + LocalDate.now() + " 00:00:00|E001", rows("SELECT CONFIRMED, CONF_DATE, EMP_CODE__APRV FROM EMP_FEEDBACK WHERE TRAN_ID = 'F1'").get(0));
		String open = openSessions();
		assertTrue(call(new EmpConfirm(), "confirm", "F1", XTRA, "").contains("id=\"VTTACONFM\""));
		assertTrue(call(new EmpConfirm(), "confirm", "F2", XTRA, "").contains("id=\"VTCONFM2\""));
		assertTrue(call(new EmpConfirm(), "confirm", "F3", XTRA, "").contains("id=\"VTLNNEXIST\""));
		assertEquals(open, openSessions());
	}
}
