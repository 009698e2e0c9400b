/*
 * Exercises RndQcOrderAr's itemChanged and wfValData on seeded master tables. Changing the item
 * fills the header from ITEM, PROJECT and SITEITEM, and changing a spec fills its cost rate and
 * expected result from QLTY_SPECS. Editing a spec line of a confirmed order protects the line.
 * Validation returns an empty string for a good form and message ids for bad fields. The spec form
 * is checked against the rows passed as the third argument.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.webitm.utility.ITMException;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class RndQcOrderArTest extends DbTest
{
	/**
	 * Header form for site S01 and item I001 in status C, passed as the header of every call below
	 * and, in one validation, as the form itself.
	 */
	static final String HEADER = "<Root><Detail1><site_code>S01</site_code><item_code>I001</item_code><status>C</status></Detail1></Root>";

	@Test
	void itemChangedDefaultsTheHeaderFromTheItemAndTheSpecFromItsMaster() throws Exception
	{
		sql("INSERT INTO ITEM (ITEM_CODE, DESCR, UNIT, QC_TABLE) VALUES ('I001', 'Granules', 'KG', 'QT1')",
				"INSERT INTO PROJECT (PROJ_CODE, ITEM_CODE) VALUES ('P1', 'I001')",
				"INSERT INTO SITEITEM (SITE_CODE, ITEM_CODE, QTY_SAMPLE, LOC_CODE__APRV, ROUTE_CODE) VALUES ('S01', 'I001', 2, 'QA', 'R1')",
				"INSERT INTO QLTY_SPECS (SPEC_CODE, SPEC_DESCR, EXPECTED_RESULT, COST_RATE) VALUES ('T0001', 'Appearance', 'White', 5)");

		// Form 1, with item_code as the field that changed.
		String reply = call(new RndQcOrderAr(), "itemChanged", HEADER, HEADER, "", "1", "item_code", "E", XTRA);
		// qty_sample comes back as 2.0 even though 2 was stored, so the number is written as a
		// double.
		for (String tag : new String[] { "<proj_code>P1<", "<unit>KG<", "<qc_tableno>QT1<", "<qty_sample>2.0<", "<loc_code__aprv>QA<", "<route_code>R1<" })
		{
			assertTrue(reply.contains(tag), tag);
		}

		reply = call(new RndQcOrderAr(), "itemChanged", "<Root><Detail2><spec_code>T0001</spec_code></Detail2></Root>", HEADER, "", "2", "spec_code", "E", XTRA);
		// cost_rate is sent with protect = '1', and values arrive wrapped in CDATA.
		assertTrue(reply.contains("<cost_rate protect = '1'><![CDATA[5.0]]>") && reply.contains("<expected_result><![CDATA[White]]>"));
	}

	@Test
	void specOfAConfirmedOrderIsProtectedWhenEdited() throws Exception
	{
		sql("INSERT INTO QC_ORDER (QORDER_NO, STATUS) VALUES ('QO1', 'C')",
				"INSERT INTO QC_ORD_SPEC (QORDER_NO, OPERATION, SEQ_NO, SPEC_CODE, ODER_STAT) VALUES ('QO1', 1, 1, 'T0001', 'O')");
		String spec = "<Root><Detail2><qorder_no>QO1</qorder_no><operation>1</operation><seq_no>1</seq_no><spec_code>T0001</spec_code></Detail2></Root>";

		// The changed field is itm_defaultedit rather than a column, and the order's C status
		// shows up as protect on spec_code.
		String reply = call(new RndQcOrderAr(), "itemChanged", spec, HEADER, "", "2", "itm_defaultedit", "E", XTRA);
		assertTrue(reply.contains("<spec_code protect = '1'><![CDATA[T0001]]></spec_code>"), reply);
	}

	@Test
	void validationPassesAGoodFormAndStopsAtTheFirstError() throws Exception
	{
		// LAB1 is seeded under module X, and the two sample and batch messages get MSG_TYPE W.
		sql("INSERT INTO SITE (SITE_CODE) VALUES ('S01')", "INSERT INTO ITEM (ITEM_CODE) VALUES ('I001')",
				"INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE) VALUES ('X', 'LAB_CODE', 'LAB1')",
				"INSERT INTO MESSAGES (MSG_NO, MSG_STR, MSG_TYPE) VALUES ('VTINVSMPNO', 'w', 'W'), ('VTINVBNO', 'w', 'W')");
		messages("VMSITE1", "VTINVLAB", "VTINVSTG00");

		// HEADER validated as form 1 passes, and the reply is an empty string.
		assertEquals("", call(new RndQcOrderAr(), "wfValData", HEADER, HEADER, "", "1", "E", XTRA));

		// %s takes the lab code; the empty sample_nos and batch_no tags bring the two warnings,
		// and no STAGE code is seeded for NONE.
		String form = "<Root><Detail1><site_code>S01</site_code><sample_nos/><batch_no/><lab_code>%s</lab_code><stage>NONE</stage></Detail1></Root>";
		String reply = call(new RndQcOrderAr(), "wfValData", String.format(form, "LAB9"), HEADER, "", "1", "E", XTRA);
		// Both warnings are collected along with the lab error in one reply.
		assertTrue(reply.contains("id=\"VTINVSMPNO\"") && reply.contains("id=\"VTINVBNO\"") && reply.contains("id=\"VTINVLAB\""), reply);
		// VTINVSTG00 must be absent: the reply ends at the lab error, before the stage is
		// reported.
		assertFalse(reply.contains("VTINVSTG00"), reply);

		// the module's own LAB_CODE codes replace the general ones
		sql("INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE) VALUES ('W_RND_QCORDER_AR', 'LAB_CODE', 'LAB2')");
		// LAB1, accepted before, is now refused because only the module's LAB2 counts.
		assertTrue(call(new RndQcOrderAr(), "wfValData", String.format(form, "LAB1"), HEADER, "", "1", "E", XTRA).contains("id=\"VTINVLAB\""));
	}

	@Test
	void specFormChecksTheSpecAndTheFirstRowsSpec() throws Exception
	{
		sql("INSERT INTO ITEM (ITEM_CODE) VALUES ('I001')",
				"INSERT INTO QLTY_SPECS (SPEC_CODE) VALUES ('T0001'), ('T0002')");
		messages("VTSPEC1", "VTINVSPCCD");
		// Template for a Detail2 row; the third argument of each call is a string of these rows,
		// which stand for the form's rows.
		String row = "<Detail2><spec_code>%s</spec_code><item_code>I001</item_code></Detail2>";

		String rows = String.format(row, "T0001") + String.format(row, "T0002");
		// The edited row is T0002 and T0001 is first in the rows, so the form passes.
		assertEquals("", call(new RndQcOrderAr(), "wfValData", "<Root>" + String.format(row, "T0002") + "</Root>", HEADER, rows, "2", "E", XTRA));

		rows = String.format(row, "T0002") + String.format(row, "T0001");
		// The same edited row with the rows swapped fails with VTINVSPCCD, so the result depends
		// on which spec comes first.
		assertTrue(call(new RndQcOrderAr(), "wfValData", "<Root>" + String.format(row, "T0002") + "</Root>", HEADER, rows, "2", "E", XTRA)
				.contains("id=\"VTINVSPCCD\""));
		// T9 has no QLTY_SPECS row, so the spec itself is refused with VTSPEC1.
		assertTrue(call(new RndQcOrderAr(), "wfValData", "<Root>" + String.format(row, "T9") + "</Root>", HEADER, rows, "2", "E", XTRA)
				.contains("id=\"VTSPEC1\""));

		// without the form's rows the first-row check fails: an error, not a passed form
		assertTrue(assertThrows(InvocationTargetException.class, () -> call(new RndQcOrderAr(), "wfValData",
				"<Root>" + String.format(row, "T0002") + "</Root>", HEADER, "", "2", "E", XTRA)).getCause() instanceof ITMException);
	}
}
