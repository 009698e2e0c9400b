/*
 * Drives TRGenerator's confirm on experiment EX1, which has three receipt lines, two of them
 * needing QC. It should make one U order for each such line, numbered from TRANSETUP. Specs are
 * copied into QC_ORD_SPEC from the QC table named by the experiment's reference, or from the
 * item's spec set under that reference with that set's own route and operation. A failing write
 * stops the run: a refused order row links no line, while a refused spec row keeps the lines saved
 * before it. Cancelled experiments and experiments without QC lines are refused and no order is
 * made.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.webitm.utility.ITMException;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.junit.jupiter.api.Test;

class TRGeneratorTest extends DbTest
{
	/**
	 * refNo is bound as a parameter, so a value of any length reaches EXPR_HDR.REF_NO.
	 */
	static void experiment(String refNo) throws Exception
	{
		messages("VTGENTR", "VTTRFAIL");
		execute("INSERT INTO EXPR_HDR (EXPR_NO, EXPR_STATUS, ITEM_CODE, SITE_CODE, ROUTE_CODE, REF_NO) VALUES ('EX1', 'O', 'I001', 'S01', 'R1', ?)", refNo);
		sql("INSERT INTO TRANSETUP (TRAN_WINDOW, KEY_STRING, TRAN_ID_COL, REF_SER) VALUES ('w_qcorder_ar', '''QO''+site_code+N(4)', 'qorder_no', 'QCORD')",
				"INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, OPERATION, QC_REQD, LOT_NO, UNIT, QUANTITY) VALUES "
						+ "('EX1', 1, 1, 'Y', 'L1', 'KG', 10), ('EX1', 2, 1, 'Y', 'L2', 'KG', 4), ('EX1', 3, 1, 'N', 'L3', 'KG', 1)");
	}

	@Test
	void makesAQcOrderWithSpecsForEachReceiptLineNeedingQc() throws Exception
	{
		experiment("QT1");
		sql("INSERT INTO QC_TABLES (QC_TABLENO) VALUES ('QT1')",
				"INSERT INTO QC_TABLEDET (QC_TABLENO, LINE_NO, SPEC_CODE, EXPECTED_RESULT) VALUES ('QT1', 1, 'T0001', 'White'), ('QT1', 2, 'T0002', '99%')");

		assertTrue(call(new TRGenerator(), "confirm", "EX1", XTRA, "").contains("id=\"VTGENTR\""));
		assertEquals(List.of("1|QOS010001", "2|QOS010002", "3|null"), rows("SELECT LINE_NO, QORDER_NO FROM EXPR_RCP ORDER BY LINE_NO"));
		// The lines carry no item, so I001 comes from the header; the quantity is cast to INT so
		// that 10 compares as 10.
		assertEquals(List.of("QOS010001|I001|10|L1|EX1|1|U", "QOS010002|I001|4|L2|EX1|2|U"),
				rows("SELECT QORDER_NO, ITEM_CODE, CAST(QUANTITY AS INT), LOT_NO, EXPR_NO, LINE_NO, STATUS FROM QC_ORDER ORDER BY 1"));
		// Both QT1 rows go to each order as SEQ_NO 1 and 2, in their LINE_NO order, with operation
		// 1 from the line.
		assertEquals(List.of("QOS010001|1|1|T0001|White", "QOS010001|1|2|T0002|99%", "QOS010002|1|1|T0001|White", "QOS010002|1|2|T0002|99%"),
				rows("SELECT QORDER_NO, OPERATION, SEQ_NO, SPEC_CODE, EXPECTED_RESULT FROM QC_ORD_SPEC ORDER BY 1, 3"));

		// A second confirm of EX1 replies VTTRFAIL.
		assertTrue(call(new TRGenerator(), "confirm", "EX1", XTRA, "").contains("id=\"VTTRFAIL\""));
	}

	@Test
	void specsOfTheItemTakeTheirRouteAndOperation() throws Exception
	{
		// Here SR1 names no QC table, only the item's spec set below.
		experiment("SR1");
		sql("INSERT INTO QCITEM_SPEC (ITEM_CODE, SPEC_REF, ROUTE_CODE, OPERATION) VALUES ('I001', 'SR1', 'R2', 20)",
				"INSERT INTO QCITEM_SPEC_DET (ITEM_CODE, SPEC_REF, ROUTE_CODE, OPERATION, SPEC_CODE, EXPECTED_RESULT) VALUES ('I001', 'SR1', 'R2', 20, 'T0003', 'Clear')");

		assertTrue(call(new TRGenerator(), "confirm", "EX1", XTRA, "").contains("id=\"VTGENTR\""));
		// The spec row takes route R2 and operation 20 from QCITEM_SPEC rather than the line's
		// operation 1.
		assertEquals(List.of("QOS010001|20|1|T0003|R2", "QOS010002|20|1|T0003|R2"),
				rows("SELECT QORDER_NO, OPERATION, SEQ_NO, SPEC_CODE, ROUTE_CODE FROM QC_ORD_SPEC ORDER BY 1"));
		// each order keeps the experiment's route
		assertEquals(List.of("QOS010001|R1", "QOS010002|R1"), rows("SELECT QORDER_NO, ROUTE_CODE FROM QC_ORDER ORDER BY 1"));
	}

	/**
	 * Asserts that confirming EX1 throws, with an ITMException as the cause of the
	 * InvocationTargetException.
	 */
	static void failsTheRun() throws Exception
	{
		assertInstanceOf(ITMException.class, assertThrows(InvocationTargetException.class, () -> call(new TRGenerator(), "confirm", "EX1", XTRA, "")).getCause());
	}

	/** The order row cannot be written (the reference is longer than QC_ORDER.SPEC_REF): no line gets its number. */
	@Test
	void aQcOrderThatCannotBeWrittenFailsTheRun() throws Exception
	{
		experiment("QT1-STABILITY");
		failsTheRun();
		// No line is linked and no order row remains.
		assertEquals(List.of("1|null", "2|null", "3|null"), rows("SELECT LINE_NO, QORDER_NO FROM EXPR_RCP ORDER BY LINE_NO"));
		assertEquals("0", value("SELECT COUNT(*) FROM QC_ORDER"));
	}

	/** Line 2's spec row is refused (its expected result is required and missing): line 1 keeps its order, line 2 gets none. */
	@Test
	void aSpecRowThatCannotBeWrittenFailsTheRunAfterTheSavedLines() throws Exception
	{
		experiment("QT1");
		sql("ALTER TABLE QC_ORD_SPEC ALTER COLUMN EXPECTED_RESULT SET NOT NULL", "UPDATE EXPR_RCP SET ITEM_CODE = 'I002' WHERE LINE_NO = 2",
				"INSERT INTO QC_TABLES (QC_TABLENO) VALUES ('QT1')",
				"INSERT INTO QC_TABLEDET (QC_TABLENO, LINE_NO, SPEC_CODE, EXPECTED_RESULT) VALUES ('QT1', 1, 'T0001', 'White')",
				"INSERT INTO QCITEM_SPEC (ITEM_CODE, SPEC_REF, ROUTE_CODE, OPERATION) VALUES ('I002', 'QT1', 'R2', 20)",
				"INSERT INTO QCITEM_SPEC_DET (ITEM_CODE, SPEC_REF, ROUTE_CODE, OPERATION, SPEC_CODE) VALUES ('I002', 'QT1', 'R2', 20, 'T0003')");
		failsTheRun();
		assertEquals(List.of("1|QOS010001", "2|null", "3|null"), rows("SELECT LINE_NO, QORDER_NO FROM EXPR_RCP ORDER BY LINE_NO"));
		assertEquals(List.of("QOS010001"), rows("SELECT QORDER_NO FROM QC_ORDER"));
	}

	@Test
	void refusesCancelledExperimentsAndExperimentsWithoutQcLines() throws Exception
	{
		messages("VTCANC1", "TRINVAL");
		// EXX is cancelled; EXN is open, but its only line does not need QC.
		sql("INSERT INTO EXPR_HDR (EXPR_NO, EXPR_STATUS) VALUES ('EXX', 'X'), ('EXN', 'O')",
				"INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, QC_REQD) VALUES ('EXX', 1, 'Y'), ('EXN', 1, 'N')");

		assertTrue(call(new TRGenerator(), "confirm", "EXX", XTRA, "").contains("id=\"VTCANC1\""));
		assertTrue(call(new TRGenerator(), "confirm", "EXN", XTRA, "").contains("id=\"TRINVAL\""));
		// Neither refusal makes an order.
		assertEquals("0", value("SELECT COUNT(*) FROM QC_ORDER"));
	}
}
