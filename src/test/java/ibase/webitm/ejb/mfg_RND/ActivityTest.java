/*
 * Checks wfValData of the activity master against an in-memory database. Each call sends a one-row
 * Detail1 form, an empty second form, form number "1", an edit flag and the shared XTRA
 * parameters, and expects either an empty reply or one naming the refused message's id.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class ActivityTest extends DbTest
{
	static String activity(String code, String descr)
	{
		return "<Root><Detail1><activity_code>" + code + "</activity_code><descr>" + descr + "</descr></Detail1></Root>";
	}

	@Test
	void validatesTheActivityMaster() throws Exception
	{
		messages("AVCODNUL", "AVCAEXIST", "AVDISNUL");
		sql("INSERT INTO ACTIVITY (ACTIVITY_CODE, DESCR) VALUES ('ACT01', 'Granulation')");

		assertEquals("", call(new Activity(), "wfValData", activity("ACT02", "Drying"), "<Root/>", "", "1", "A", XTRA));
		assertTrue(call(new Activity(), "wfValData", activity("ACT01", "Granulation"), "<Root/>", "", "1", "A", XTRA).contains("id=\"AVCAEXIST\""));
		// The same existing code passes in edit mode (E), so AVCAEXIST is raised when adding but
		// not when editing.
		assertEquals("", call(new Activity(), "wfValData", activity("ACT01", "Granulation"), "<Root/>", "", "1", "E", XTRA));
		assertTrue(call(new Activity(), "wfValData", activity("", "Drying"), "<Root/>", "", "1", "A", XTRA).contains("id=\"AVCODNUL\""));
		assertTrue(call(new Activity(), "wfValData", activity("ACT01", " "), "<Root/>", "", "1", "E", XTRA).contains("id=\"AVDISNUL\""));
	}

	@Test
	void failsOnAFormWithoutItsDetail() throws Exception
	{
		// Renaming the section leaves the form with no Detail1, and the call then throws instead
		// of answering a message.
		String noDetail = activity("ACT02", "Drying").replace("Detail1", "Detail2");

		assertThrows(InvocationTargetException.class, () -> call(new Activity(), "wfValData", noDetail, "<Root/>", "", "1", "A", XTRA));
	}
}
