/*
 * Tests ProjectRndPostSave's postSaveRec on project P1, whose four tasks are seeded before each
 * test: task 10 first, tasks 20 and 30 after it, and task 40 after both. Its two resources belong
 * to tasks 40 and 30. The save helper builds the edited form with the extended ends of the header,
 * of tasks 20 and 30 and of resource 1, plus that resource's status. After a save the bean counts
 * each changed extended end and recomputes the critical path from the saved dates. It closes a
 * task and the project once their work is done, and it records the fields it forces in
 * FORCED_UPD_AUDIT.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProjectRndPostSaveTest extends DbTest
{
	@BeforeEach
	void project() throws Exception
	{
		// Site S01 uses holiday table H1, and the audit trail option for w_project_rnd is set to
		// 1.
		sql("INSERT INTO SITE (SITE_CODE, HOL_TBLNO) VALUES ('S01', 'H1')",
				"INSERT INTO HOLIDAY (HOL_TBLNO, HOL_TYPE, HOL_DATE) VALUES ('H1', 'H', DATE '2024-03-10')",
				"INSERT INTO TRANSETUP (TRAN_WINDOW, AUDIT_TRAIL_OPT) VALUES ('w_project_rnd', '1')",
				"INSERT INTO PROJECT (PROJ_CODE, PROJ_STATUS, UNIT_TIME, NO_RESCHEDULE) VALUES ('P1', 'A', 'days', 0)",
				"INSERT INTO PROJ_TASK (PROJ_CODE, LINE_NO, LINE_NO__SEQ, START_DATE, EXP_END_DATE, LINE_NO__PREDECESSOR, UNIT_TIME, TASK_STATUS, START_DATE__ACTUAL) VALUES"
						+ " ('P1', 1, 10, DATE '2024-03-01', DATE '2024-03-05', NULL, 'D', '4', DATE '2024-03-01'),"
						+ " ('P1', 2, 20, DATE '2024-03-06', DATE '2024-03-15', '10', 'D', '4', DATE '2024-03-06'),"
						+ " ('P1', 3, 30, DATE '2024-03-06', DATE '2024-03-08', '10', 'D', '4', DATE '2024-03-06'),"
						+ " ('P1', 4, 40, DATE '2024-03-16', DATE '2024-03-20', '20,30', 'D', '1', NULL)",
				"INSERT INTO PROJ_TASK_RES (PROJ_CODE, LINE_NO, LINE_NO__TSK, START_DATE, EXP_END_DATE, UNIT_TIME, STATUS) VALUES"
						+ " ('P1', 1, 4, DATE '2024-03-16', DATE '2024-03-20', 'D', '1'), ('P1', 2, 3, DATE '2024-03-06', DATE '2024-03-08', 'D', '3')");
	}

	/** The edited form; the runner saves it (as the host does) before postSaveRec. */
	static String save(String headerEnd, String task2End, String task3End, String res1End, String res1Status)
	{
		// Task 40 and resource 2 always have empty extended ends, and resource 2 always has status
		// 3.
		return "<Root><Detail1><proj_code>P1</proj_code><site_code>S01</site_code><ext_end_date>" + headerEnd + "</ext_end_date></Detail1>"
				+ "<Detail2><proj_code>P1</proj_code><line_no>2</line_no><ext_end_date>" + task2End + "</ext_end_date></Detail2>"
				+ "<Detail2><proj_code>P1</proj_code><line_no>3</line_no><ext_end_date>" + task3End + "</ext_end_date></Detail2>"
				+ "<Detail2><proj_code>P1</proj_code><line_no>4</line_no><ext_end_date></ext_end_date></Detail2>"
				+ "<Detail3><proj_code>P1</proj_code><line_no>1</line_no><line_no__tsk>4</line_no__tsk><ext_end_date>" + res1End
				+ "</ext_end_date><status>" + res1Status + "</status></Detail3>"
				+ "<Detail3><proj_code>P1</proj_code><line_no>2</line_no><line_no__tsk>3</line_no__tsk><ext_end_date></ext_end_date><status>3</status></Detail3></Root>";
	}

	@Test
	void editCountsEachChangedEndAndTakesTheCriticalPathFromTheSavedDates() throws Exception
	{
		// The header ends on the 25th, task 20 on the 18th and task 30 on the 19th, while resource
		// 1 stays open.
		assertEquals("", call(new ProjectRndPostSave(), "postSaveRec", save("25/03/24", "18/03/24", "19/03/24", "", "1"), "P1", "w_project_rnd", "E", XTRA));

		// saved: 10 <- 30 <- 40 takes 5 + 14 + 5 days, 10 <- 20 <- 40 5 + 13 + 5 (before the save 30 ended on the 8th)
		assertEquals(List.of("1|2024-03-25 00:00:00|10-30-40|1|A"), rows("SELECT NO_RESCHEDULE, EXT_END_DATE, CRITICAL_PATH, CP_REMINDER, PROJ_STATUS FROM PROJECT"));
		// Only tasks 20 and 30 changed their ends, so only they get NO_RESCHEDULE 1. CP_NODE marks
		// 10, 30 and 40 because task 30 now ends a day after task 20.
		assertEquals(List.of("10|null|null|Y|4", "20|1|2024-03-18 00:00:00|null|4", "30|1|2024-03-19 00:00:00|Y|4", "40|null|null|Y|1"),
				rows("SELECT LINE_NO__SEQ, NO_RESCHEDULE, EXT_END_DATE, CP_NODE, TASK_STATUS FROM PROJ_TASK ORDER BY 1"));
	}

	@Test
	void aResourceFinishedOnTheFormClosesItsTaskAndTheProject() throws Exception
	{
		// Resource 1 of task 40 ends on 22/03/24 with status 2, which closes task 40, and tasks 10
		// to 30 are already at status 4. TOT_COMP_TIME 21.0 is the span from the project's actual
		// start 01/03/24 to 22/03/24.
		assertEquals("", call(new ProjectRndPostSave(), "postSaveRec", save("", "18/03/24", "", "22/03/24", "2"), "P1", "w_project_rnd", "E", XTRA));

		// 10 <- 20 <- 40 takes 5 + 13 + 5 days, 10 <- 30 <- 40 only 5 + 3 + 5
		assertEquals(List.of("0|10-20-40|C|2024-03-01 00:00:00|2024-03-22 00:00:00|21.0"),
				rows("SELECT NO_RESCHEDULE, CRITICAL_PATH, PROJ_STATUS, START_DATE__ACTUAL, END_DATE, TOT_COMP_TIME FROM PROJECT"));
		// Task 40 takes its end from the resource. Its actual start becomes 16/03/24, the planned
		// start of both the task and its resource.
		assertEquals(List.of("4|2024-03-22 00:00:00|2024-03-16 00:00:00"), rows("SELECT TASK_STATUS, END_DATE, START_DATE__ACTUAL FROM PROJ_TASK WHERE LINE_NO = 4"));
		// Only resource 1 changed its end, so only it counts a reschedule, while resource 2 keeps
		// its nulls.
		assertEquals(List.of("1|2024-03-22 00:00:00|2024-03-22 00:00:00|2", "null|null|null|3"),
				rows("SELECT NO_RESCHEDULE, EXT_END_DATE, END_DATE, STATUS FROM PROJ_TASK_RES ORDER BY LINE_NO"));
		// Each forced field is audited under its table and a key of project and line, with dates
		// written as dd/MM/yy.
		assertEquals(List.of("PROJECT|P1|critical_path|10-20-40", "PROJECT|P1|end_date|22/03/24", "PROJECT|P1|proj_status|C",
				"PROJECT|P1|start_date__actual|01/03/24", "PROJECT|P1|tot_comp_time|21.0", "PROJ_TASK|P1-4|end_date|22/03/24",
				"PROJ_TASK|P1-4|start_date__actual|16/03/24", "PROJ_TASK|P1-4|task_status|4", "PROJ_TASK_RES|P1-1|end_date|22/03/24"),
				rows("SELECT TABLE_NAME, REF_KEY, FIELD_NAME, FIELD_VALUE FROM FORCED_UPD_AUDIT ORDER BY 1, 3"));
	}

	@Test
	void aRowWithoutExtEndDateIsNotRescheduledWithTheDateOfTheRowBefore() throws Exception
	{
		// Each row is judged on its own extended end, so the empty ends of tasks 30 and 40 and of
		// resource 2 do not borrow a date from the row before.
		call(new ProjectRndPostSave(), "postSaveRec", save("", "18/03/24", "", "22/03/24", "1"), "P1", "w_project_rnd", "E", XTRA);

		assertEquals(List.of("1", "null", "null"), rows("SELECT NO_RESCHEDULE FROM PROJ_TASK WHERE LINE_NO IN (2, 3, 4) ORDER BY LINE_NO"));
		assertEquals(List.of("1", "null"), rows("SELECT NO_RESCHEDULE FROM PROJ_TASK_RES ORDER BY LINE_NO"));
	}

	@Test
	void aTaskWithoutAStoredDateIsNotComparedWithTheStoredDateOfTheTaskBefore() throws Exception
	{
		// Task 20 already stores the 18th, so its move to the 20th counts. Task 30 has no stored
		// date, so its 18th counts too instead of matching task 20's stored value.
		execute("UPDATE PROJ_TASK SET EXT_END_DATE = DATE '2024-03-18' WHERE LINE_NO = 2");
		call(new ProjectRndPostSave(), "postSaveRec", save("", "20/03/24", "18/03/24", "", "1"), "P1", "w_project_rnd", "E", XTRA);

		assertEquals(List.of("1|2024-03-20 00:00:00", "1|2024-03-18 00:00:00"), rows("SELECT NO_RESCHEDULE, EXT_END_DATE FROM PROJ_TASK WHERE LINE_NO IN (2, 3) ORDER BY LINE_NO"));
	}

	@Test
	void aRescheduleThatCannotBeWrittenFailsTheSave() throws Exception
	{
		// P2 is a project without tasks.
		execute("INSERT INTO PROJECT (PROJ_CODE, PROJ_STATUS) VALUES ('P2', 'A')");
		// The other connection holds row locks in an open transaction while conn runs the bean.
		try (Connection other = connect(); Connection conn = connect())
		{
			// another session holds the rows being rescheduled: the project P2 and task 3 of P1 (off the critical path 10-20-40)
			other.setAutoCommit(false);
			other.createStatement().execute("UPDATE PROJECT SET DESCR = 'x' WHERE PROJ_CODE = 'P2'");
			other.createStatement().execute("UPDATE PROJ_TASK SET TASK_STATUS = TASK_STATUS WHERE LINE_NO = 3");
			conn.setAutoCommit(false);
			// A 100 ms lock timeout makes the blocked update fail at once instead of waiting.
			conn.createStatement().execute("SET LOCK_TIMEOUT 100");
			// The locked PROJECT row of P2 stops the header reschedule, and that must surface as
			// ITMException.
			assertThrows(ITMException.class, () -> new ProjectRndPostSave().postSaveRec(
					"<Root><Detail1><proj_code>P2</proj_code><ext_end_date>25/03/24</ext_end_date></Detail1></Root>", "P2", "w_project_rnd", "E", XTRA, conn));
			// Task 30 gets a new end but is locked by the other session, and the failed write must
			// fail the save.
			assertThrows(ITMException.class, () -> new ProjectRndPostSave().postSaveRec(save("", "", "19/03/24", "", "1"), "P1", "w_project_rnd", "E", XTRA, conn));
		}
	}

	@Test
	void aNewProjectWithoutTasksIsSavedWithoutACriticalPath() throws Exception
	{
		// A header-only form in add mode leaves no tasks to put on a critical path.
		assertEquals("", call(new ProjectRndPostSave(), "postSaveRec", "<Root><Detail1><proj_code>P2</proj_code><ext_end_date>25/03/24</ext_end_date></Detail1></Root>",
				"P2", "w_project_rnd", "A", XTRA));
		// For the new project the end date is written while NO_RESCHEDULE and CRITICAL_PATH stay
		// null.
		assertEquals(List.of("null|2024-03-25 00:00:00|null"), rows("SELECT NO_RESCHEDULE, EXT_END_DATE, CRITICAL_PATH FROM PROJECT WHERE PROJ_CODE = 'P2'"));
	}
}
