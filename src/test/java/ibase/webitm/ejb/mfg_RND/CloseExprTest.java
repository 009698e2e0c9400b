/*
 * Exercises the experiment-closing process: getData lists the experiments to close for a date
 * range given in Detail1, and process closes the expr_no rows chosen in Detail2. Listed rows are
 * tab-separated lines. Closing sets EXPR_STATUS to C for an experiment with an EXPR_RCP row and
 * refuses one without. A failure among several chosen experiments leaves all of them open.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class CloseExprTest extends DbTest
{
	/**
	 * Dates are written dd/MM/yy, so the range runs from 1 to 31 March 2024.
	 */
	private static final String DATES = "<Root><Detail1><experiment_date__from>01/03/24</experiment_date__from>"
			+ "<experiment_date__to>31/03/24</experiment_date__to></Detail1></Root>";

	@Test
	void listsTheOpenConfirmedExperimentsOfTheUsersProjectsInTheDates() throws Exception
	{
		// Of the four experiments only EX1 qualifies: EX2 falls in April, EX3 is not confirmed,
		// and EX4's project P2 has E009 on its team, not the login employee E001.
		sql("INSERT INTO PROJECT (PROJ_CODE) VALUES ('P1'), ('P2')",
			"INSERT INTO PROJECT_TEAM (PROJ_CODE, EMP_CODE) VALUES ('P1', 'E001'), ('P2', 'E009')",
			"INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_TYPE, EXPR_STATUS, CONFIRMED, ITEM_CODE, PROJ_CODE) VALUES "
					+ "('EX1', DATE '2024-03-05', 'FOR', 'O', 'Y', 'I1', 'P1'), ('EX2', DATE '2024-04-05', 'FOR', 'O', 'Y', 'I1', 'P1'), "
					+ "('EX3', DATE '2024-03-05', 'FOR', 'O', 'N', 'I1', 'P1'), ('EX4', DATE '2024-03-05', 'FOR', 'O', 'Y', 'I1', 'P2')");

		assertEquals("EX1\t2024-03-05\tFOR\tO\tY\tI1\tP1\n", call(new CloseExpr(), "getData", DATES, "", "1", XTRA));
	}

	@Test
	void aBlankDateIsRefusedAndAFailedQueryIsAnError() throws Exception
	{
		messages("VTINVDT");
		assertTrue(call(new CloseExpr(), "getData", "<Root><Detail1><experiment_date__from/></Detail1></Root>", "", "1", XTRA)
				.contains("id=\"VTINVDT\""));
		// Dropping PROJECT_TEAM makes the listing query fail, and that failure is thrown rather
		// than answered as a message.
		sql("DROP TABLE PROJECT_TEAM");
		assertThrows(InvocationTargetException.class, () -> call(new CloseExpr(), "getData", DATES, "", "1", XTRA));
	}

	@Test
	void closesTheSelectedExperimentsThatHaveReceipts() throws Exception
	{
		messages("VTEXCL001", "VTINVCLS");
		sql("INSERT INTO EXPR_HDR (EXPR_NO, EXPR_STATUS) VALUES ('EX1', 'O'), ('EX2', 'O')",
			"INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO) VALUES ('EX1', 1)");

		assertTrue(call(new CloseExpr(), "process", "", "<Root><Detail2><expr_no>EX1</expr_no></Detail2></Root>", "", XTRA)
				.contains("id=\"VTEXCL001\""));
		assertTrue(call(new CloseExpr(), "process", "", "<Root><Detail2><expr_no>EX2</expr_no></Detail2></Root>", "", XTRA)
				.contains("id=\"VTINVCLS\""));
		assertEquals("[EX1|C, EX2|O]", rows("SELECT EXPR_NO, EXPR_STATUS FROM EXPR_HDR ORDER BY 1").toString());
	}

	@Test
	void anExperimentThatCannotBeClosedLeavesAllTheSelectedOpen() throws Exception
	{
		sql("INSERT INTO EXPR_HDR (EXPR_NO, EXPR_STATUS) VALUES ('EX1', 'O'), ('EX2', 'O'), ('EX3', 'O')",
			"INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO) VALUES ('EX1', 1), ('EX2', 1), ('EX3', 1)",
			"ALTER TABLE EXPR_HDR ADD CHECK (EXPR_NO <> 'EX2' OR EXPR_STATUS <> 'C')");
		String selected = "<Root><Detail2><expr_no>EX1</expr_no></Detail2><Detail2><expr_no>EX2</expr_no></Detail2>"
				+ "<Detail2><expr_no>EX3</expr_no></Detail2></Root>";

		assertThrows(InvocationTargetException.class, () -> call(new CloseExpr(), "process", "", selected, "", XTRA));
		assertEquals("[EX1|O, EX2|O, EX3|O]", rows("SELECT EXPR_NO, EXPR_STATUS FROM EXPR_HDR ORDER BY 1").toString());
	}
}
