/*
 * Drives the consumption process end to end. getData previews each requested lot's stock, and
 * process saves a consumption order, confirms it, builds an issue for it and confirms that as
 * well, with the pre-confirm events routed to an HTTP confirm service started for the class. Item
 * I01 has two lots, plus masters, numbering and event rows. The tests check the reply's message
 * and trace, the saved rows and the stock, including how failures cancel the order and the issue.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.utility.CommonConstants;
import ibase.webitm.ejb.ConfirmService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class ConsumeOrdIssProcessTest extends DbTest
{
	/**
	 * The server is started once for the class; its port is read back through getAddress() and
	 * stored before each test, because DbTest rebuilds the database before every test.
	 */
	static HttpServer service;
	/**
	 * JBOSSHOME is a shared static, so its value is kept here and restored after all the tests.
	 */
	static String jbossHomeBefore = CommonConstants.JBOSSHOME;
	@TempDir
	static Path jbossHome;

	@BeforeAll
	static void startService() throws Exception
	{
		service = ConfirmService.start(0);
		// Points JBOSSHOME at the temporary folder and creates its applnlog folder, where a
		// successful process is expected to write a log.
		CommonConstants.JBOSSHOME = jbossHome.toString();
		new File(CommonConstants.JBOSSHOME, "applnlog").mkdirs();
	}

	@AfterAll
	static void stopService()
	{
		service.stop(0);
		CommonConstants.JBOSSHOME = jbossHomeBefore;
	}

	/** Lot LOT1 has 10, lot LOT9 has 5 but expired. */
	@BeforeEach
	void masters() throws Exception
	{
		messages("VTPRCSSTS", "VTCNTPRCS", "VTSUCC1", "VTSTOCK1", "VTCANC1", "VTINVSTCK");
		// S01 belongs to F01, whose currency is INR. The DISPARM rows give the order type,
		// transaction code and transaction modes. TRANSETUP gives the numbering of both
		// transactions, whose first numbers the tests expect to be CO00001 and CI00001.
		sql("INSERT INTO SITE (SITE_CODE, FIN_ENTITY) VALUES ('S01', 'F01')", "INSERT INTO FINENT VALUES ('F01', 'INR')",
				"INSERT INTO ITEM (ITEM_CODE, STK_OPT, QC_REQD) VALUES ('I01', '2', 'N')", "INSERT INTO INVSTAT VALUES ('OK', 'Y', 'M', 'Y')",
				"INSERT INTO LOCATION VALUES ('L01', 'OK')",
				"INSERT INTO STOCK (ITEM_CODE, SITE_CODE, LOC_CODE, LOT_NO, LOT_SL, QUANTITY, ALLOC_QTY, INV_STAT, EXP_DATE, RATE) VALUES "
						+ "('I01', 'S01', 'L01', 'LOT1', '1', 10, 0, 'OK', DATE '2099-12-31', 25), ('I01', 'S01', 'L01', 'LOT9', '1', 5, 0, 'OK', DATE '2020-01-31', 40)",
				"INSERT INTO DISPARM VALUES ('999999', 'DEFT_R&DISS_ORDER_TYPE', 'RD'), ('999999', 'DEFT_R&DISS_TRAN_CODE', 'C-ORD'), "
						+ "('999999', 'DEFT_CONSUME_ORDER_TRANS_MODE', 'M'), ('999999', 'DEFT_CONSUME_ISSUE_TRANS_MODE', 'M')",
				"INSERT INTO TRANSETUP VALUES ('w_consume_order', '''CO''+N(5)', 'cons_order', 'C-ORD', NULL), ('w_consume_issue', '''CI''+N(5)', 'cons_issue', 'C-ISS', NULL)",
				"INSERT INTO SYSTEM_EVENTS VALUES ('consume_order', 'pre_confirm', 'CONFIRM', 'order_conf'), ('consume_issue', 'pre_confirm', 'CONFIRM', 'issue_conf')");
		// The service address depends on the port, so it is bound as a value instead of being
		// written into the statements above.
		execute("INSERT INTO SYSTEM_EVENT_SERVICES VALUES ('CONFIRM', ?)", "http://localhost:" + service.getAddress().getPort() + "/confirm");
	}

	/** The request form with a row for each lot:quantity, and the preview rows of the same. */
	static String[] request(String... lotQuantities)
	{
		// Detail1 carries each row as columns numbered from 1 (item_code__1, lot_no__1 and so on),
		// while the preview holds one Detail2 per row, each marked available.
		StringBuilder form = new StringBuilder("<Root><Detail1><site_code__reqd>S01</site_code__reqd><available>Y</available><remarks>T7</remarks>");
		StringBuilder rows = new StringBuilder("<Root>");
		for (int n = 1; n <= lotQuantities.length; n++)
		{
			// Each argument is lot:quantity; for example, "LOT9:3" gives lot LOT9 with req_qty 3.
			String[] lotQty = lotQuantities[n - 1].split(":");
			form.append("<item_code__" + n + ">I01</item_code__" + n + "><unit__" + n + ">KG</unit__" + n + "><loc_code__" + n + ">L01</loc_code__" + n
					+ "><lot_no__" + n + ">" + lotQty[0] + "</lot_no__" + n + "><lot_sl__" + n + ">1</lot_sl__" + n + "><req_qty__" + n + ">" + lotQty[1]
					+ "</req_qty__" + n + ">");
			rows.append("<Detail2><item_code>I01</item_code><unit>KG</unit><loc_code>L01</loc_code><lot_no>" + lotQty[0] + "</lot_no><lot_sl>1</lot_sl><req_qty>"
					+ lotQty[1] + "</req_qty><view_status>Stock is available</view_status><site_code__reqd>S01</site_code__reqd><available>Y</available></Detail2>");
		}
		return new String[] { form.append("</Detail1></Root>").toString(), rows.append("</Root>").toString() };
	}

	static String process(String... lotQuantities) throws Exception
	{
		String[] request = request(lotQuantities);
		return call(new ConsumeOrdIssProcess(), "process", request[0], request[1], "", XTRA);
	}

	@Test
	void getDataGivesEachRowWithItsStockStatus() throws Exception
	{
		String reply = call(new ConsumeOrdIssProcess(), "getData", request("LOT1:4", "LOT9:6")[0], "<Root/>", "", XTRA);
		// LOT1 holds 10 and covers the 4 asked for; LOT9 holds 5, less than the 6 asked for, and
		// is past its expiry date.
		assertEquals("I01\t\tKG\t\tL01\tLOT1\t1\t4\tStock is available\tS01\t\t\t\t\t\tY\t\n"
				+ "I01\t\tKG\t\tL01\tLOT9\t1\t6\tStock is not Available\tS01\t\t\t\t\t\tY\t\n", reply);
	}

	@Test
	void processCreatesAndConfirmsTheOrderAndTheIssue() throws Exception
	{
		String reply = process("LOT1:4");
		assertTrue(reply.contains("id=\"VTPRCSSTS\"") && reply.contains("<trace>Consumption Order - CO00001 , Issue - CI00001 Created Successfully</trace>"), reply);
		assertEquals(List.of("CO00001|Y|P|E001|T1"), rows("SELECT CONS_ORDER, CONFIRMED, STATUS, CHG_USER, CHG_TERM FROM CONSUME_ORD"));
		// The issue line takes LOT1's stock RATE of 25, and afterwards LOT1 holds 10 − 4 = 6 with
		// nothing allocated.
		assertEquals(List.of("CI00001|CO00001|Y|1|4|25"), rows("SELECT H.CONS_ISSUE, H.CONS_ORDER, H.CONFIRMED, D.LINE_NO, D.QUANTITY, D.RATE "
				+ "FROM CONSUME_ISS H, CONSUME_ISS_DET D WHERE D.CONS_ISSUE = H.CONS_ISSUE"));
		assertEquals(List.of("6|0"), rows("SELECT CAST(QUANTITY AS INT), CAST(ALLOC_QTY AS INT) FROM STOCK WHERE LOT_NO = 'LOT1'"));
		try (var logs = Files.list(jbossHome.resolve("applnlog")))
		{
			assertTrue(logs.anyMatch(log -> log.toFile().length() > 0));
		}
	}

	/** The issue's confirm fails on the expired lot: its allocation is released, its lines dropped, the order cancelled. */
	@Test
	void aFailedConfirmCancelsTheIssueAndTheOrder() throws Exception
	{
		String reply = process("LOT1:2", "LOT9:3");
		assertTrue(reply.contains("id=\"VTCNTPRCS\"") && reply.contains("So cancelled the generated Order -CO00001</trace>"), reply);
		assertEquals(List.of("CO00001|Y|X"), rows("SELECT CONS_ORDER, CONFIRMED, STATUS FROM CONSUME_ORD"));
		// The cancelled issue stays CONFIRMED Y, with AMOUNT 0 and approver E001.
		assertEquals(List.of("CI00001|Y|0|E001"), rows("SELECT CONS_ISSUE, CONFIRMED, AMOUNT, EMP_CODE__APRV FROM CONSUME_ISS"));
		assertEquals("0", value("SELECT COUNT(*) FROM CONSUME_ISS_DET"));
		// Both lots are back at 10 and 5 with nothing allocated, so none of the 2 and 3 requested
		// was consumed.
		assertEquals(List.of("10|0", "5|0"), rows("SELECT CAST(QUANTITY AS INT), CAST(ALLOC_QTY AS INT) FROM STOCK ORDER BY LOT_NO"));
	}

	/** Deallocation of the refused issue fails: its plain-text reason is the reply's trace, and the work is rolled back. */
	@Test
	void aFailedDeallocationAnswersItsReason() throws Exception
	{
		// Without TAXTRAN the cancelling of the issue fails, and the test expects that exception's
		// message inside the trace.
		sql("DROP TABLE TAXTRAN");
		String reply = process("LOT1:2", "LOT9:3");
		assertTrue(reply.contains("id=\"VTCNTPRCS\"") && reply.contains("<trace> Deallocation of all records of issue details is cancel due to error : "
				+ "Exception in method cancelConsIss() : Table \"TAXTRAN\" not found"), reply);
	}

	/** The issue can't be built after the order is confirmed: the order is cancelled, the reply's trace the failure, whole. */
	@Test
	void anIssueThatCannotBeBuiltCancelsTheOrder() throws Exception
	{
		// Dropping QC_REQD breaks a query used to build the issue once the order is confirmed; the
		// trace begins with the ITMException that wraps H2's syntax error.
		sql("ALTER TABLE ITEM DROP COLUMN QC_REQD");
		String reply = process("LOT1:4");
		assertTrue(reply.contains("id=\"VTCNTPRCS\"") && reply.contains("<trace>ibase.webitm.utility.ITMException: org.h2.jdbc.JdbcSQLSyntaxErrorException: Column"), reply);
		assertEquals(List.of("CO00001|Y|X"), rows("SELECT CONS_ORDER, CONFIRMED, STATUS FROM CONSUME_ORD"));
	}

	/** With no daily rate, the rate of the exchange table from the one currency to the other. */
	@Test
	void theExchangeRateFallsBackToTheRateTable() throws Exception
	{
		// Only the exchange table holds rates here, and the INR to USD rate of 0.012 covers the
		// dd/MM/yy date asked for.
		sql("INSERT INTO EXCH_RATE VALUES ('INR', 'USD', DATE '2020-01-01', DATE '2099-12-31', 0.012), ('USD', 'INR', DATE '2020-01-01', DATE '2099-12-31', 83)");
		assertEquals("0.012", call(new ConsumeOrdIssProcess(), "getDailyExchRate", "INR", "USD", "13/12/26"));
	}

	/** Short stock answers VTINVSTCK; a failed save or line answers VTCNTPRCS whose trace is the failure's description, whole. */
	@Test
	void anOrderThatCannotBeSavedAnswersWhy() throws Exception
	{
		// 40 exceeds the 10 in LOT1, and the trace names the site, item, location, lot, lot serial
		// and the required quantity.
		assertTrue(process("LOT1:40").contains("<trace>Stock is not available for Site Code : S01, Item Code : I01, Location : L01, Lot No : LOT1, "
				+ "Lot SL : 1, Required Quantity : 40</trace>"));
		// Without the order-type parameter the test expects the save to fail with H2's
		// value-too-long error, leaving no CONSUME_ORD row.
		sql("DELETE FROM DISPARM WHERE VAR_NAME = 'DEFT_R&DISS_ORDER_TYPE'");
		String reply = process("LOT1:4");
		assertTrue(reply.contains("id=\"VTCNTPRCS\"") && reply.contains("<trace>org.h2.jdbc.JdbcSQLDataException: Value too long"), reply);
		assertEquals("0", value("SELECT COUNT(*) FROM CONSUME_ORD"));
		// a failure while the lines are built, before the save, is answered the same way
		sql("ALTER TABLE STOCK DROP COLUMN RATE");
		reply = process("LOT1:4");
		assertTrue(reply.contains("id=\"VTCNTPRCS\"") && reply.contains("<trace>org.h2.jdbc.JdbcSQLSyntaxErrorException: Column"), reply);
	}
}
