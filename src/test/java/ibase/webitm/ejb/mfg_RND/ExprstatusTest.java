package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

/** The experiment status form and process, for FOR (Exprstatus) and BLK (Exprblkstatus) experiments. */
class ExprstatusTest extends DbTest
{
	private static String form(String exprNo, String status)
	{
		return "<Root><Detail1><expr_no>" + exprNo + "</expr_no><experiment_status>" + status + "</experiment_status>"
				+ "<experiment_learning>Coat thinner</experiment_learning><expr_rcp_proc_result>passed</expr_rcp_proc_result>"
				+ "<expr_rcp_expr_conclusion>release</expr_rcp_expr_conclusion></Detail1></Root>";
	}

	private static void experiments() throws Exception
	{
		messages("VTEXCL002", "VTEXCL003", "VTEXCL004", "VTEXCL005");
		sql("INSERT INTO PROJECT (PROJ_CODE, DESCR) VALUES ('P1', 'Coating')",
			"INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE) VALUES ('X', 'EXPERIMENT_STATUS', 'PASS')",
			"INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_TYPE, CONFIRMED, PROJ_CODE, LOT_NO, QUANTITY, EXPERIMENT_STATUS) VALUES "
					+ "('EXF', DATE '2024-03-05', 'FOR', 'Y', 'P1', 'L1', 20, 'OLD'), ('EXB', DATE '2024-03-06', 'BLK', 'Y', 'P1', 'L2', 30, 'OLD')",
			"INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, PROC_RESULT) VALUES ('EXF', 1, 'first'), ('EXF', 2, 'second'), ('EXB', 1, 'blend')");
	}

	@Test
	void itemChangedFillsTheExperimentAndItsLatestReceipt() throws Exception
	{
		experiments();
		String reply = call(new Exprstatus(), "itemChanged", form("EXF", ""), form("EXF", ""), "", "1", "expr_no", "A", XTRA);
		assertTrue(reply.contains("<expr_date><![CDATA[05/03/24]]>") && reply.contains("<project_descr><![CDATA[Coating]]>")
				&& reply.contains("<experiment_status><![CDATA[OLD]]>") && reply.contains("<![CDATA[second]]></expr_rcp_proc_result>"), reply);
		reply = call(new Exprblkstatus(), "itemChanged", form("EXB", ""), form("EXB", ""), "", "1", "expr_no", "A", XTRA);
		// The BLK variant fills the lot and ends its reply with CRLF after the closing Root.
		assertTrue(reply.contains("<lot_no><![CDATA[L2]]>") && reply.endsWith("</Root>\r\n"), reply);
	}

	@Test
	void processSetsTheStatusLearningAndLatestReceipt() throws Exception
	{
		experiments();
		// VTEXCL002 is the success message, and the header checks below show what was written.
		assertTrue(call(new Exprstatusprocess(), "process", form("EXF", "PASS"), "", "", XTRA).contains("id=\"VTEXCL002\""));
		assertEquals("PASS|Coat thinner", rows("SELECT EXPERIMENT_STATUS, EXPERIMENT_LEARNING FROM EXPR_HDR WHERE EXPR_NO = 'EXF'").get(0));
		assertEquals("[1|first|null, 2|passed|release]",
				rows("SELECT LINE_NO, PROC_RESULT, EXPR_CONCLUSION FROM EXPR_RCP WHERE EXPR_NO = 'EXF' ORDER BY 1").toString());

		assertTrue(call(new Exprblkstatusprocess(), "process", form("EXB", "PASS"), "", "", XTRA).contains("id=\"VTEXCL002\""));
		// EXB's only receipt line takes 'passed' along with the header status.
		assertEquals("PASS|passed", rows("SELECT H.EXPERIMENT_STATUS, R.PROC_RESULT FROM EXPR_HDR H, EXPR_RCP R "
				+ "WHERE H.EXPR_NO = R.EXPR_NO AND H.EXPR_NO = 'EXB'").get(0));
	}

	@Test
	void processRefusesAWrongTypeAnUnknownStatusAndNoExperiment() throws Exception
	{
		experiments();
		// Each process accepts only its own type, so FOR's process answers VTEXCL004 for BLK
		// experiments and BLK's process does the same for FOR ones.
		assertTrue(call(new Exprstatusprocess(), "process", form("EXB", "PASS"), "", "", XTRA).contains("id=\"VTEXCL004\""));
		assertTrue(call(new Exprblkstatusprocess(), "process", form("EXF", "PASS"), "", "", XTRA).contains("id=\"VTEXCL004\""));
		// NEVER is not among the GENCODES values for EXPERIMENT_STATUS.
		assertTrue(call(new Exprstatusprocess(), "process", form("EXF", "NEVER"), "", "", XTRA).contains("id=\"VTEXCL003\""));
		assertTrue(call(new Exprstatusprocess(), "process", "<Root><Detail1/></Root>", "", "", XTRA).contains("id=\"VTEXCL005\""));
		// Both experiments still hold OLD, so none of the refused calls wrote anything to the
		// header.
		assertEquals("2", value("SELECT COUNT(*) FROM EXPR_HDR WHERE EXPERIMENT_STATUS = 'OLD'"));
	}

	@Test
	void aFailedReceiptUpdateLeavesTheStatusAsItWas() throws Exception
	{
		experiments();
		// The check constraint makes the receipt update to 'passed' fail inside the process.
		sql("ALTER TABLE EXPR_RCP ADD CHECK (PROC_RESULT <> 'passed')");
		assertThrows(InvocationTargetException.class, () -> call(new Exprstatusprocess(), "process", form("EXF", "PASS"), "", "", XTRA));
		assertThrows(InvocationTargetException.class, () -> call(new Exprblkstatusprocess(), "process", form("EXB", "PASS"), "", "", XTRA));
		// Both headers still read OLD, so a failed receipt update leaves no header change behind.
		assertEquals("2", value("SELECT COUNT(*) FROM EXPR_HDR WHERE EXPERIMENT_STATUS = 'OLD'"));
	}
}
