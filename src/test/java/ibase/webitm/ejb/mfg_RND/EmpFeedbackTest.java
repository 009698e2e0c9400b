/*
 * Checks the feedback form's validation for its header (form 1) and its work lines (form 2), and
 * the values itemChanged fills in. The setup holds feedback F1, dated two days ago for project P1
 * with one line, and a DISPARM limit of 7 days. New headers are dated relative to today against
 * that limit.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmpFeedbackTest extends DbTest
{
	@BeforeEach
	void projectAndFeedback() throws Exception
	{
		sql("INSERT INTO PROJECT (PROJ_CODE, DESCR) VALUES ('P1', 'Tablet')", "INSERT INTO SITE (SITE_CODE, DESCR) VALUES ('S01', 'Main')",
				"INSERT INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_LNAME) VALUES ('E001', 'Asha', 'Rao')",
				"INSERT INTO ACTIVITY (ACTIVITY_CODE, DESCR) VALUES ('A1', 'Weighing'), ('A2', 'Coating')",
				"INSERT INTO DISPARM (PRD_CODE, VAR_NAME, VAR_VALUE) VALUES ('999999', 'DEF_FEEDBACK_DIFF_DAYS', '7')",
				"INSERT INTO EMP_FEEDBACK (TRAN_ID, FEEDBACK_DATE, STATUS, PROJ_CODE, EMP_CODE) VALUES ('F1', TRUNC(SYSDATE) - 2, 'O', 'P1', 'E001')",
				"INSERT INTO EMP_FEEDBACK_DET (TRAN_ID, LINE_NO) VALUES ('F1', 1)");
	}

	/**
	 * Dates go to the form as dd/MM/yy, counted back from today; a negative count gives a future
	 * date.
	 */
	static String daysAgo(int days)
	{
		return LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("dd/MM/yy"));
	}

	static String header(String tranId, int daysAgo, String projCode, String lines, String editFlag) throws Exception
	{
		String xml = "<Root><Detail1><tran_id>" + tranId + "</tran_id><feedback_date>" + daysAgo(daysAgo) + "</feedback_date><proj_code>" + projCode
				+ "</proj_code><emp_code>E001</emp_code></Detail1></Root>";
		// The header XML is passed as both the current form and the header, with the lines as the
		// third argument.
		return call(new EmpFeedback(), "wfValData", xml, xml, lines, "1", editFlag, XTRA);
	}

	static String line(String line, String hours, String minutes, String activity)
	{
		return "<Detail2><line_no>" + line + "</line_no><proj_code>P1</proj_code><work_hrs>" + hours + "</work_hrs><work_min>" + minutes
				+ "</work_min><activity_code>" + activity + "</activity_code></Detail2>";
	}

	static String detail(String line, String lines) throws Exception
	{
		// A line is validated as form 2 against all the lines given, so repeats among them can be
		// found.
		return call(new EmpFeedback(), "wfValData", "<Root>" + line + "</Root>", "<Root/>", lines, "2", "A", XTRA);
	}

	@Test
	void headerChecksTheFeedbackDateAndTheProject() throws Exception
	{
		// One day back passes. A future date answers VTFDNGCD, eight days back exceeds the 7-day
		// limit with VTINVLDDT, and two days back, F1's date, answers VTINVTRS.
		assertEquals("", header("", 1, "P1", "", "A"));
		assertTrue(header("", -1, "P1", "", "A").contains("id=\"VTFDNGCD\""));
		assertTrue(header("", 8, "P1", "", "A").contains("id=\"VTINVLDDT\""));
		assertTrue(header("", 2, "P1", "", "A").contains("id=\"VTINVTRS\""));
		assertTrue(header("", 1, "P9", "", "A").contains("id=\"VTPRJNVCD\""));
		// Editing F1 while one of its lines carries updateFlag E answers VTFDCNCHG.
		assertTrue(header("F1", 1, "P1", "<Detail2><attribute updateFlag=\"E\"/><line_no>1</line_no></Detail2>", "E").contains("id=\"VTFDCNCHG\""));
	}

	@Test
	void withoutADayLimitTheOtherDateChecksStillRun() throws Exception
	{
		// With DISPARM empty there is no day limit.
		execute("DELETE FROM DISPARM");
		assertTrue(header("", 2, "P1", "", "A").contains("id=\"VTINVTRS\""));
	}

	@Test
	void workHoursThatAreNoNumberFailTheValidation() throws Exception
	{
		String line = line("1", "seven", "30", "A1");
		// Hours given as "seven" make the call throw instead of answering a message.
		assertThrows(Exception.class, () -> detail(line, line));
	}

	@Test
	void lineChecksTheWorkTimeAndTheActivity() throws Exception
	{
		String first = line("1", "7", "30", "A1");
		assertEquals("", detail(first, first));
		// 7.5 hours answers VTWHINDC, 0 hours with 0 minutes VTWHMIIN, and the unknown activity A9
		// VTACISNEXT; when the lines hold A1 twice, the second line answers VTACTEXIST.
		assertTrue(detail(line("1", "7.5", "0", "A1"), first).contains("id=\"VTWHINDC\""));
		assertTrue(detail(line("1", "0", "0", "A1"), first).contains("id=\"VTWHMIIN\""));
		assertTrue(detail(line("1", "7", "0", "A9"), first).contains("id=\"VTACISNEXT\""));
		assertTrue(detail(line("2", "1", "0", "A1"), first + line("2", "1", "0", "A1")).contains("id=\"VTACTEXIST\""));
	}

	@Test
	void itemChangedFillsDefaultsAndDescriptions() throws Exception
	{
		String header = "<Root><Detail1><tran_id>F1</tran_id><proj_code>P1</proj_code><emp_code>E001</emp_code></Detail1></Root>";
		String reply = call(new EmpFeedback(), "itemChanged", header, header, "", "1", "itm_default", "A", XTRA);
		// The header takes the login site S01 and employee E001 from XTRA, with their
		// descriptions; the employee name joins first and last name with two spaces.
		assertTrue(reply.contains("<site_code>S01</site_code><emp_code>E001</emp_code>"), reply);
		assertTrue(reply.contains("<site_descr>Main</site_descr>") && reply.contains("<employee_name>Asha  Rao</employee_name>"), reply);
		// In edit mode the project comes back protected.
		assertTrue(call(new EmpFeedback(), "itemChanged", header, header, "", "1", "itm_defaultedit", "E", XTRA).contains("<proj_code protect = '1'>P1</proj_code>"));
		assertTrue(call(new EmpFeedback(), "itemChanged", header, header, "", "1", "proj_code", "A", XTRA).contains("<descr><![CDATA[Tablet]]></descr>"));
		String line = "<Root>" + line("1", "", "", "A2") + "</Root>";
		// A new line takes the header's project P1 and its description.
		assertTrue(call(new EmpFeedback(), "itemChanged", line, header, "", "2", "itm_default", "A", XTRA)
				.contains("<proj_code><![CDATA[P1]]></proj_code><project_descr><![CDATA[Tablet]]></project_descr>"));
		assertTrue(call(new EmpFeedback(), "itemChanged", line, header, "", "2", "activity_code", "A", XTRA).contains("<descr><![CDATA[Coating]]></descr>"));
	}
}
