/*
 * Covers RndTrProcess's two steps on one experiment that is seeded before each test. getData
 * previews the specs of the header's QC table and its additional table as tab-separated lines.
 * process saves the selected specs as a QC order numbered through TRANSETUP and writes that number
 * back to the receipt line. The tests check the rows written, that a failed save links nothing,
 * and that a reused bean writes an order number only when it saved one. They also check the
 * refusals for a missing numbering setup, a cancelled experiment and an unknown one.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.webitm.utility.ITMException;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RndTrProcessTest extends DbTest
{
	/**
	 * The selection passed to process: preview seq_no 1 and 3, which are PH from QT1 and WATER
	 * from QT2; ASSAY at 2 is left out.
	 */
	static final String SPECS = "<Root><Detail2><seq_no>1</seq_no></Detail2><Detail2><seq_no>3</seq_no></Detail2></Root>";

	/** Experiment EX1: line 1 of item I1 needs QC; QC tables QT1 (two specs) and QT2 (one). */
	@BeforeEach
	void experiment() throws Exception
	{
		messages("VTGENTR00", "VTTRFAIL", "TRINVAL", "VTCANC1", "DETLNER", "VTINVLAB");
		// The TRANSETUP key, quoted QR followed by N(3), is what produces the number QR001 that
		// the tests expect.
		sql("INSERT INTO EXPR_HDR (EXPR_NO, SITE_CODE, ITEM_CODE, EXPR_STATUS, REF_NO) VALUES ('EX1', 'S01', 'I1', 'O', 'SR1')",
				"INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, OPERATION, QC_REQD, ITEM_CODE, QUANTITY) VALUES ('EX1', 1, 10, 'Y', 'I1', 10)",
				"INSERT INTO EXPR_BILL (EXPR_NO, LINE_NO, EXP_DATE) VALUES ('EX1', 1, DATE '2026-12-31')",
				"INSERT INTO QC_TABLES (QC_TABLENO) VALUES ('QT1'), ('QT2')",
				"INSERT INTO QC_TABLEDET (QC_TABLENO, SPEC_CODE, EXPECTED_RESULT) VALUES ('QT1', 'PH', '7'), ('QT1', 'ASSAY', '99'), ('QT2', 'WATER', '0.5')",
				"INSERT INTO QLTY_SPECS (SPEC_CODE, SPEC_DESCR) VALUES ('PH', 'pH')",
				"INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE) VALUES ('X', 'LAB_CODE', 'LAB1'), ('X', 'STAGE', 'ST1')",
				"INSERT INTO TRANSETUP (TRAN_WINDOW, KEY_STRING, TRAN_ID_COL, REF_SER) VALUES ('w_rnd_qcorder_ar', '''QR''+N(3)', 'qorder_no', 'QRND')");
	}

	/**
	 * Builds the process header for an experiment, line and lab; the QC table QT1, the stage ST1
	 * and the additional table QT2 are fixed.
	 */
	static String header(String exprNo, String lineNo, String labCode)
	{
		return "<Root><Detail1><site_code>S01</site_code><expr_no>" + exprNo + "</expr_no><line_no>" + lineNo + "</line_no><qc_tableno>QT1</qc_tableno>"
				+ "<lab_code>" + labCode + "</lab_code><stage>ST1</stage><add_qctable_no>QT2</add_qctable_no></Detail1></Root>";
	}

	@Test
	void getDataPreviewsTheSpecsOfTheQcTables() throws Exception
	{
		// The sequence runs 1 to 3 across QT1 and then QT2; 10 is the line's operation, I1 its
		// item, and only PH has a description in QLTY_SPECS.
		assertEquals("10\t1\tPH\tpH\t7\tI1\t\tQT1\t  \n10\t2\tASSAY\t\t99\tI1\t\tQT1\t  \n10\t3\tWATER\t\t0.5\tI1\t\tQT2\t  \n",
				call(new RndTrProcess(), "getData", header("EX1", "1", "LAB1"), "", "w_rnd_trproc", XTRA));
	}

	@Test
	void getDataRefusesAnUnknownLineOrLab() throws Exception
	{
		assertTrue(call(new RndTrProcess(), "getData", header("EX1", "2", "LAB1"), "", "w_rnd_trproc", XTRA).contains("id=\"DETLNER\""));
		// LAB9 is not a LAB_CODE in GENCODES.
		assertTrue(call(new RndTrProcess(), "getData", header("EX1", "1", "LAB9"), "", "w_rnd_trproc", XTRA).contains("id=\"VTINVLAB\""));
	}

	/** The line's item is the header's here: it stays on the order (it was blanked). */
	@Test
	void processSavesTheSelectedSpecsAsOneQcOrder() throws Exception
	{
		assertTrue(call(new RndTrProcess(), "process", header("EX1", "1", "LAB1"), SPECS, "1", XTRA).contains("id=\"VTGENTR00\""));

		assertEquals(List.of("QR001|I1|S01|EX1|1|10.0|U|LAB1|ST1|QT1|2026-12-31 00:00:00"),
				rows("SELECT QORDER_NO, ITEM_CODE, SITE_CODE, EXPR_NO, LINE_NO, QUANTITY, STATUS, LAB_CODE, STAGE, QC_TABLENO, EXPIRY_DATE FROM QC_ORDER"));
		// Only the selected specs are saved, numbered 1 and 2: WATER was 3 in the preview.
		assertEquals(List.of("QR001|1|PH|7", "QR001|2|WATER|0.5"),
				rows("SELECT QORDER_NO, SEQ_NO, SPEC_CODE, EXPECTED_RESULT FROM QC_ORD_SPEC ORDER BY SEQ_NO"));
		assertEquals("QR001", value("SELECT QORDER_NO FROM EXPR_RCP WHERE LINE_NO = 1"));
	}

	/** A line whose bill has no expiry date gets its order, without an expiry date. */
	@Test
	void processSavesAnOrderWithoutAnExpiryDate() throws Exception
	{
		// Clears the expiry date of the only bill row.
		sql("UPDATE EXPR_BILL SET EXP_DATE = NULL");
		assertTrue(call(new RndTrProcess(), "process", header("EX1", "1", "LAB1"), SPECS, "1", XTRA).contains("id=\"VTGENTR00\""));

		// rows shows a SQL null as null.
		assertEquals(List.of("QR001|null"), rows("SELECT QORDER_NO, EXPIRY_DATE FROM QC_ORDER"));
		assertEquals("QR001", value("SELECT QORDER_NO FROM EXPR_RCP WHERE LINE_NO = 1"));
	}

	/** An order that cannot be built (the confirmed header is not read) fails the run, on a used bean too, and links nothing. */
	@Test
	void processReportsAnOrderItCouldNotSave() throws Exception
	{
		RndTrProcess bean = new RndTrProcess();
		call(bean, "process", header("EX1", "1", "LAB1"), SPECS, "1", XTRA);
		sql("UPDATE EXPR_HDR SET CONFIRMED = 'Y'", "INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, OPERATION, QC_REQD, ITEM_CODE, QUANTITY) VALUES ('EX1', 2, 10, 'Y', 'I1', 5)");

		// The failure arrives as the ITMException cause of the call, not as an error reply.
		assertInstanceOf(ITMException.class, assertThrows(InvocationTargetException.class,
				() -> call(bean, "process", header("EX1", "2", "LAB1"), SPECS, "1", XTRA)).getCause());
		assertEquals(List.of("1|QR001", "2|null"), rows("SELECT LINE_NO, QORDER_NO FROM EXPR_RCP ORDER BY LINE_NO"));
		// Only the first run's order exists.
		assertEquals("1", value("SELECT COUNT(*) FROM QC_ORDER"));
	}

	/** A run that saves nothing leaves the lines' stored order numbers (it wrote "" or an earlier run's number). */
	@Test
	void processWritesAnOrderNumberOnlyWhenItSavedOne() throws Exception
	{
		sql("INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, QC_REQD, QORDER_NO) VALUES ('EX1', 2, 'Y', 'QOLD')");
		RndTrProcess bean = new RndTrProcess();
		call(bean, "process", header("EX1", "1", "LAB1"), SPECS, "1", XTRA);

		assertTrue(call(bean, "process", header("EX1", "2", "LAB1"), SPECS, "1", XTRA).contains("id=\"VTTRFAIL\""));
		assertTrue(call(new RndTrProcess(), "process", header("EX1", "1", "LAB1"), SPECS, "1", XTRA).contains("id=\"VTTRFAIL\""));
		// Neither failed run changed the stored numbers.
		assertEquals(List.of("1|QR001", "2|QOLD"), rows("SELECT LINE_NO, QORDER_NO FROM EXPR_RCP ORDER BY LINE_NO"));
	}

	@Test
	void processRefusals() throws Exception
	{
		sql("DELETE FROM TRANSETUP");
		// With no TRANSETUP row, the reply is an Errors reply.
		assertTrue(call(new RndTrProcess(), "process", header("EX1", "1", "LAB1"), SPECS, "1", XTRA).contains("<Errors>"));
		// Nothing is written: no order row and no linked line.
		assertEquals(List.of(), rows("SELECT QORDER_NO FROM QC_ORDER UNION ALL SELECT QORDER_NO FROM EXPR_RCP WHERE QORDER_NO IS NOT NULL"));

		// EX2 is cancelled (X) but has a line that needs QC.
		sql("INSERT INTO EXPR_HDR (EXPR_NO, EXPR_STATUS) VALUES ('EX2', 'X')", "INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, QC_REQD) VALUES ('EX2', 1, 'Y')");
		assertTrue(call(new RndTrProcess(), "process", header("EX2", "1", "LAB1"), SPECS, "1", XTRA).contains("id=\"VTCANC1\""));
		// EX3 has no header row.
		assertTrue(call(new RndTrProcess(), "process", header("EX3", "1", "LAB1"), SPECS, "1", XTRA).contains("id=\"TRINVAL\""));
	}
}
