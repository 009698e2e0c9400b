/*
 * Covers ExprStability's validation and item-change handling for a stability study form. The
 * stability helper builds a header form for item IT01 and experiment EX1 with a chosen test
 * pattern and expiry date. masters seeds the site, the item with a 730-day shelf life, the
 * experiment with lot L001, pattern TP1 and QC table QT1. Validation replies with an empty string
 * or with a message id. On form 2 it also names the unknown QC field in a trace element.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class ExprStabilityTest extends DbTest
{
	static String stability(String pattern, String expDate)
	{
		return "<Root><Detail1><site_code>S01</site_code><item_code>IT01</item_code><test_pattern_1>" + pattern
				+ "</test_pattern_1><expr_no>EX1</expr_no><eff_date>01/03/24</eff_date><mfg_date>01/03/24</mfg_date><exp_date>"
				+ expDate + "</exp_date></Detail1></Root>";
	}

	void masters() throws Exception
	{
		sql("INSERT INTO SITE (SITE_CODE, DESCR) VALUES ('S01', 'Main plant')",
				"INSERT INTO ITEM (ITEM_CODE, DESCR, TRACK_SHELF_LIFE, SHELF_LIFE) VALUES ('IT01', 'Paracetamol', 'Y', 730)",
				"INSERT INTO EXPR_HDR (EXPR_NO, ITEM_CODE, LOT_NO) VALUES ('EX1', 'IT01', 'L001')",
				"INSERT INTO QC_STAB_TEST_PATTERN_HDR (TEST_PATTERN_ID, DESCR) VALUES ('TP1', 'Long term')",
				"INSERT INTO QC_TABLES (QC_TABLENO, TABLE_DESCR) VALUES ('QT1', 'Assay')");
	}

	@Test
	void validatesTheStudyAndItsQcTables() throws Exception
	{
		messages("VMTEST02", "VTEXPRDT", "VMQCTAB01");
		masters();

		// The old form is only an empty Root, because header validation reads the current form
		// alone.
		assertEquals("", call(new ExprStability(), "wfValData", stability("TP1", "01/03/26"), "<Root/>", "", "1", "A", XTRA));
		assertTrue(call(new ExprStability(), "wfValData", stability("TP9", "01/03/26"), "<Root/>", "", "1", "A", XTRA).contains("id=\"VMTEST02\""));
		// An expiry of 01/01/24 falls before the manufacturing date 01/03/24, so VTEXPRDT is
		// reported.
		assertTrue(call(new ExprStability(), "wfValData", stability("TP1", "01/01/24"), "<Root/>", "", "1", "A", XTRA).contains("id=\"VTEXPRDT\""));
		String qc = "<Root><Detail2><qc_tableno_1>QT1</qc_tableno_1><qc_tableno_2>QT9</qc_tableno_2></Detail2></Root>";
		// QT1 exists but QT9 does not, so the error points at the second QC field.
		assertTrue(call(new ExprStability(), "wfValData", qc, "<Root/>", "", "2", "A", XTRA).contains("<trace>qc_tableno_2</trace>"));
	}

	/** The validation hands its connection back: no session is left open after it. */
	@Test
	void closesItsConnection() throws Exception
	{
		masters();
		// Open sessions are snapshotted before and after one validation, and equal snapshots show
		// the connection was handed back.
		String before = openSessions();
		ExprStability bean = new ExprStability();

		call(bean, "wfValData", stability("TP1", "01/03/26"), "<Root/>", "", "1", "A", XTRA);
		assertEquals(before, openSessions());
	}

	/** An expiry with a blank manufacturing date can't be checked and is an error; with both blank the form passes. */
	@Test
	void failsOnAnExpiryWithoutTheManufacturingDate() throws Exception
	{
		masters();
		// Only the manufacturing date is emptied, so the expiry 01/03/26 stays.
		String noMfg = stability("TP1", "01/03/26").replace("01/03/24</mfg_date>", "</mfg_date>");

		assertThrows(InvocationTargetException.class, () -> call(new ExprStability(), "wfValData", noMfg, "<Root/>", "", "1", "A", XTRA));
		assertEquals("", call(new ExprStability(), "wfValData", stability("TP1", "").replace("01/03/24</mfg_date>", "</mfg_date>"), "<Root/>", "", "1", "A", XTRA));
	}

	@Test
	void fillsTheExpiryAndTheExperimentsItem() throws Exception
	{
		masters();
		String form = stability("TP1", "");

		// The expiry follows from the item's 730-day shelf life: 730 days after 01/03/24 falls on
		// 01/03/26.
		assertTrue(call(new ExprStability(), "itemChanged", form, "<Root/>", "", "1", "mfg_date", "A", XTRA).contains("<exp_date>01/03/26</exp_date>"));
		// Choosing the experiment copies in its item and its lot, and the lot arrives as batch_no.
		String reply = call(new ExprStability(), "itemChanged", form, "<Root/>", "", "1", "expr_no", "A", XTRA);
		assertTrue(reply.contains("<item_code>IT01</item_code>") && reply.contains("<batch_no>L001</batch_no>"), reply);
		assertTrue(call(new ExprStability(), "itemChanged", form, "<Root/>", "", "1", "itm_default", "A", XTRA).contains("<site_code>S01</site_code>"));
	}
}
