/*
 * Cancels open feedback F1: the first confirm sets STATUS to X and STATUS_DATE to today at
 * midnight and answers VTMCANC1. A second confirm answers VTCANC2, and the equal session counts
 * show that this refusal leaves no connection open.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class EmpCancelTest extends DbTest
{
	@Test
	void cancelsAFeedbackOnce() throws Exception
	{
		sql("INSERT INTO EMP_FEEDBACK (TRAN_ID, STATUS) VALUES ('F1', 'O')");

		assertTrue(call(new EmpCancel(), "confirm", "F1", XTRA, "").contains("id=\"VTMCANC1\""));
		assertEquals("X|" + LocalDate.now() + " 00:00:00", rows("SELECT STATUS, STATUS_DATE FROM EMP_FEEDBACK").get(0));
		String open = openSessions();
		assertTrue(call(new EmpCancel(), "confirm", "F1", XTRA, "").contains("id=\"VTCANC2\""));
		assertEquals(open, openSessions());
	}
}
