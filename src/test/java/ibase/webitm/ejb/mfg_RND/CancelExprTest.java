/*
 * Cancels open experiment EX1 through confirm, which answers VTCANC7 and sets EXPR_STATUS to X; a
 * second cancel of the same experiment then answers VTCANC2.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CancelExprTest extends DbTest
{
	@Test
	void cancelsAnExperimentAndTheCancelPersists() throws Exception
	{
		messages("VTCANC7", "VTCANC2");
		sql("INSERT INTO EXPR_HDR (EXPR_NO, EXPR_STATUS) VALUES ('EX1', 'O')");

		assertTrue(call(new CancelExpr(), "confirm", "EX1", XTRA, "").contains("id=\"VTCANC7\""));
		assertEquals("X", value("SELECT EXPR_STATUS FROM EXPR_HDR WHERE EXPR_NO = 'EX1'"));

		assertTrue(call(new CancelExpr(), "confirm", "EX1", XTRA, "").contains("id=\"VTCANC2\""));
	}
}
