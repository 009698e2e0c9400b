/*
 * Confirms experiments through confirm and checks each refusal it can give. A confirm sets
 * CONFIRMED to Y, CONF_DATE to today at midnight and the approver to E001, the login employee in
 * XTRA. Each refusal is tested on its own experiment, built so that it fails at one known check.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class ConfirmExprTest extends DbTest
{
	/**
	 * These are all the messages the confirm answers in these tests, registered so that each reply
	 * carries its id.
	 */
	private static final String CODES[] = { "VTRNCONF01", "VTRNCONF02", "VTINVSTATU", "VTEXPRCONL", "VTINVCNF", "VTINVSTA01", "VTLOTN", "VTINVPROSZ" };

	/**
	 * Inserts a FOR experiment; passing null for status leaves EXPR_STATUS empty, which the last
	 * test relies on.
	 */
	private static void experiment(String exprNo, String status, String confirmed, String conclusion) throws Exception
	{
		execute("INSERT INTO EXPR_HDR (EXPR_NO, EXPR_TYPE, EXPR_STATUS, CONFIRMED, EXPR_CONCLUSION) VALUES (?, 'FOR', ?, ?, ?)", exprNo, status, confirmed, conclusion);
	}

	@Test
	void confirmsAnExperimentWithReceiptsAndBill() throws Exception
	{
		messages(CODES);
		experiment("EX1", "O", "N", "Within limits");
		sql("INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO) VALUES ('EX1', 1)",
			"INSERT INTO EXPR_BILL (EXPR_NO, LINE_NO, LOT_NO, QTY_PER_PROC) VALUES ('EX1', 1, 'L1', 2)");

		assertTrue(call(new ConfirmExpr(), "confirm", "EX1", XTRA, "").contains("id=\"VTRNCONF01\""));
		assertEquals("Y|" + LocalDate.now() + " 00:00:00|E001", rows("SELECT CONFIRMED, CONF_DATE, EMP_CODE__APRV FROM EXPR_HDR").get(0));
	}

	@Test
	void refusesInTheOrderOfItsChecks() throws Exception
	{
		messages(CODES);
		experiment("CONF", "O", "Y", "c");
		experiment("CANC", "X", "N", "c");
		experiment("NOCONCL", "O", "N", "");
		experiment("NORCP", "O", "N", "c");
		experiment("AMD", "O", "N", "c");
		experiment("NOLOT", "O", "N", "c");
		experiment("NOSIZE", "O", "N", "c");
		// Every experiment except NORCP gets a receipt, so each later one passes that check and is
		// refused by a later one: AMD by its open amendment, NOLOT by a bill line without a lot,
		// NOSIZE by a quantity per process of 0.
		sql("INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO) SELECT EXPR_NO, 1 FROM EXPR_HDR WHERE EXPR_NO <> 'NORCP'",
			"INSERT INTO EXPR_HDR_AMD (TRAN_ID, EXPR_NO, STATUS) VALUES ('A1', 'AMD', 'O')",
			"INSERT INTO EXPR_BILL (EXPR_NO, LINE_NO, LOT_NO, QTY_PER_PROC) VALUES ('NOLOT', 1, NULL, 2), ('NOSIZE', 1, 'L1', 0)");

		String[][] expected = { { "CONF", "VTRNCONF02" }, { "CANC", "VTINVSTATU" }, { "NOCONCL", "VTEXPRCONL" }, { "NORCP", "VTINVCNF" },
				{ "AMD", "VTINVSTA01" }, { "NOLOT", "VTLOTN" }, { "NOSIZE", "VTINVPROSZ" } };
		for (String[] refusal : expected)
		{
			assertTrue(call(new ConfirmExpr(), "confirm", refusal[0], XTRA, "").contains("id=\"" + refusal[1] + "\""), refusal[0]);
		}
		// Only CONF was confirmed beforehand, so a count of 1 shows that no refused experiment got
		// confirmed.
		assertEquals("1", value("SELECT COUNT(*) FROM EXPR_HDR WHERE CONFIRMED = 'Y'"));
	}

	@Test
	void confirmsAnExperimentWithoutStatusAndFailsOnAFailedQuery() throws Exception
	{
		messages(CODES);
		experiment("EX1", null, "N", "c");
		experiment("EX2", "O", "N", "c");
		sql("INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO) VALUES ('EX1', 1), ('EX2', 1)",
			"INSERT INTO EXPR_BILL (EXPR_NO, LINE_NO, LOT_NO, QTY_PER_PROC) VALUES ('EX1', 1, 'L1', 2)");

		assertTrue(call(new ConfirmExpr(), "confirm", "EX1", XTRA, "").contains("id=\"VTRNCONF01\""));
		sql("DROP TABLE EXPR_BILL");
		assertThrows(InvocationTargetException.class, () -> call(new ConfirmExpr(), "confirm", "EX2", XTRA, ""));
	}
}
