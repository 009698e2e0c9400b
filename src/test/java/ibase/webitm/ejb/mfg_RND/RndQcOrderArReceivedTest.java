/*
 * Checks that receiving a U order replies VTMRCVD and stores its QC approver and release date,
 * that receiving it again replies VTMRCVD1, and that receiving a cancelled order replies VTMRCVD2.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RndQcOrderArReceivedTest extends DbTest
{
	@Test
	void receivesAnOrderOnceAndTheChangePersists() throws Exception
	{
		messages("VTMRCVD", "VTMRCVD1", "VTMRCVD2");
		sql("INSERT INTO QC_ORDER (QORDER_NO, STATUS) VALUES ('QO1', 'U'), ('QX', 'X')");

		assertTrue(call(new RndQcOrderArReceived(), "confirm", "QO1", XTRA, "").contains("id=\"VTMRCVD\""));
		// read on another connection: the bean committed its update
		assertEquals("E001", value("SELECT EMP_CODE__QCAPRV FROM QC_ORDER WHERE QORDER_NO = 'QO1' AND REL_DATE IS NOT NULL"));

		assertTrue(call(new RndQcOrderArReceived(), "confirm", "QO1", XTRA, "").contains("id=\"VTMRCVD1\""));
		// QX is seeded with status X.
		assertTrue(call(new RndQcOrderArReceived(), "confirm", "QX", XTRA, "").contains("id=\"VTMRCVD2\""));
	}
}
