/*
 * Runs the confirm action of RndQcOrderArConfirm against seeded QC_ORDER rows. A U order with a
 * unit found in UOM and at least one QC_ORD_SPEC line is confirmed once. Orders that are
 * cancelled, have a blank, unknown or null unit, or have no spec lines are each refused with their
 * own message and none of them becomes C. A failure while confirming must surface as an exception,
 * not as an empty reply.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.webitm.utility.ITMException;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class RndQcOrderArConfirmTest extends DbTest
{
	@Test
	void confirmsAnOrderWithSpecs() throws Exception
	{
		messages("VTMAPRV2", "VTCICONF1");
		sql("INSERT INTO UOM (UNIT) VALUES ('KG')", "INSERT INTO QC_ORDER (QORDER_NO, UNIT, STATUS) VALUES ('QO1', 'KG', 'U')",
				"INSERT INTO QC_ORD_SPEC (QORDER_NO, SEQ_NO) VALUES ('QO1', 1)");

		assertTrue(call(new RndQcOrderArConfirm(), "confirm", "QO1", XTRA, "").contains("id=\"VTMAPRV2\""));
		// rows gives each row as its columns joined by |; E001 and T1 are not inserted by this
		// test, so they reach the order from the call and not from the table.
		assertEquals("C|E001|T1", rows("SELECT STATUS, EMP_CODE__APRV, CHG_TERM FROM QC_ORDER WHERE STATUS_DATE IS NOT NULL").get(0));

		// The order is C after the first call, so a second confirm is refused with VTCICONF1.
		assertTrue(call(new RndQcOrderArConfirm(), "confirm", "QO1", XTRA, "").contains("id=\"VTCICONF1\""));
	}

	@Test
	void refusesCancelledOrdersBadUnitsAndOrdersWithoutSpecs() throws Exception
	{
		messages("VTCANC7", "VTINVUNT01", "VTINVUNT02", "VTINVDET");
		// One order per refusal: QX is cancelled, QB has a blank unit, QU's unit LB has no UOM
		// row, QN has no QC_ORD_SPEC line, and QL has a null unit.
		sql("INSERT INTO UOM (UNIT) VALUES ('KG')", "INSERT INTO QC_ORDER (QORDER_NO, UNIT, STATUS) VALUES "
				+ "('QX', 'KG', 'X'), ('QB', ' ', 'U'), ('QU', 'LB', 'U'), ('QN', 'KG', 'U'), ('QL', NULL, 'U')");

		assertTrue(call(new RndQcOrderArConfirm(), "confirm", "QX", XTRA, "").contains("id=\"VTCANC7\""));
		assertTrue(call(new RndQcOrderArConfirm(), "confirm", "QB", XTRA, "").contains("id=\"VTINVUNT01\""));
		assertTrue(call(new RndQcOrderArConfirm(), "confirm", "QU", XTRA, "").contains("id=\"VTINVUNT02\""));
		assertTrue(call(new RndQcOrderArConfirm(), "confirm", "QN", XTRA, "").contains("id=\"VTINVDET\""));
		// A null unit gets the same message as a blank one.
		assertTrue(call(new RndQcOrderArConfirm(), "confirm", "QL", XTRA, "").contains("id=\"VTINVUNT01\""));
		assertEquals("0", value("SELECT COUNT(*) FROM QC_ORDER WHERE STATUS = 'C'"));
	}

	@Test
	void aFailureWhileConfirmingIsRaisedNotAnsweredEmpty() throws Exception
	{
		sql("INSERT INTO QC_ORDER (QORDER_NO, UNIT) VALUES ('QO1', 'KG')");

		// call reports what the bean throws as an InvocationTargetException, and its cause must be
		// the ITMException.
		assertTrue(assertThrows(InvocationTargetException.class, () -> call(new RndQcOrderArConfirm(), "confirm", "QO1", XTRA, ""))
				.getCause() instanceof ITMException);
	}
}
