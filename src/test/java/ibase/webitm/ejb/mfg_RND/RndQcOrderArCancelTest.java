/*
 * Checks that cancelling a QC order in status U replies VTCLOSED and leaves it as X with a status
 * date, and that a second cancel of the same order replies VTCANC2.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RndQcOrderArCancelTest extends DbTest
{
	@Test
	void cancelsAnOrderOnce() throws Exception
	{
		messages("VTCLOSED", "VTCANC2");
		sql("INSERT INTO QC_ORDER (QORDER_NO, STATUS) VALUES ('QO1', 'U')");

		assertTrue(call(new RndQcOrderArCancel(), "confirm", "QO1", XTRA, "").contains("id=\"VTCLOSED\""));
		assertEquals("X", value("SELECT STATUS FROM QC_ORDER WHERE STATUS_DATE IS NOT NULL"));

		// QO1 is now X, so the same call is refused.
		assertTrue(call(new RndQcOrderArCancel(), "confirm", "QO1", XTRA, "").contains("id=\"VTCANC2\""));
	}
}
