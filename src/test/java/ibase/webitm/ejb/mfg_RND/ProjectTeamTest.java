/*
 * Checks ProjectTeam's header and member validation and its itemChanged replies, using a parent
 * team and three employees seeded before each test. Each check uses the shared call helper to
 * invoke a method by name. It passes the edited form, the other form or the sibling rows, the form
 * number, and an edit flag or field name. The reply is either empty for a pass or an error whose
 * id attribute names the rule that failed. header() builds form 1 in add or edit mode, and
 * member() builds form 2 against the fixed HEADER, whose head is E001.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProjectTeamTest extends DbTest
{
	/**
	 * This is the other form for every member check and the header for itemChanged on
	 * emp_code__head. Its head E001 is why a member row for E001 fails, and why the reply carries
	 * Asha Rao's name.
	 */
	static final String HEADER = "<Root><Detail1><team_code>T1</team_code><emp_code__head>E001</emp_code__head></Detail1></Root>";

	@BeforeEach
	void teamAndEmployees() throws Exception
	{
		// T0 is the only existing team, so it is both the known parent and the code that clashes.
		// E001 and E002 have status A and E003 has status S. E002's NULL last name drives the
		// name-format case.
		sql("INSERT INTO PROJ_TEAM (TEAM_CODE) VALUES ('T0')",
				"INSERT INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_LNAME, STATUS) VALUES ('E001', 'Asha', 'Rao', 'A'), ('E002', 'Ben', NULL, 'A'), ('E003', 'Cy', 'Doe', 'S')");
	}

	static String header(String team, String parent, String head, String editFlag) throws Exception
	{
		// Form number 1 with an empty rows argument, so only the header is checked; editFlag A or
		// E selects add or edit.
		return call(new ProjectTeam(), "wfValData", "<Root><Detail1><team_code>" + team + "</team_code><team_code__parent>" + parent
				+ "</team_code__parent><emp_code__head>" + head + "</emp_code__head></Detail1></Root>", "<Root/>", "", "1", editFlag, XTRA);
	}

	static String row(String line, String emp, String effFrom, String validUpto)
	{
		return "<Detail2><line_no>" + line + "</line_no><emp_code>" + emp + "</emp_code><eff_from>" + effFrom + "</eff_from><valid_upto>"
				+ validUpto + "</valid_upto></Detail2>";
	}

	static String member(String row, String rows) throws Exception
	{
		// The edited row gets its own Root, while rows holds every sibling Detail2 that the
		// duplicate check scans. An empty rows string is enough for rules that need no siblings.
		return call(new ProjectTeam(), "wfValData", "<Root>" + row + "</Root>", HEADER, rows, "2", "A", XTRA);
	}

	@Test
	void headerNeedsANewTeamAKnownParentAndAnActiveHead() throws Exception
	{
		assertEquals("", header("T1", "T0", "E001", "A"));
		assertTrue(header("", "T0", "E001", "A").contains("id=\"VTPROTMNLL\""));
		assertTrue(header("T0", "", "E001", "A").contains("id=\"VTPROTMAA\""));
		assertTrue(header("T1", "T9", "E001", "A").contains("id=\"VTPROTMIN\""));
		// Team and parent both T0 under edit mode E gives its own id, distinct from the add-mode
		// case where T0 is the team and the parent is empty.
		assertTrue(header("T0", "T0", "E001", "E").contains("id=\"VTPROTMCD\""));
		assertTrue(header("T1", "T0", "E009", "A").contains("id=\"VTPROEMPIN\""));
		assertTrue(header("T1", "T0", "E003", "A").contains("id=\"VMSTATUS\""));
		assertTrue(header("T1", "T0", "", "A").contains("id=\"VTPROEMPNL\""));
	}

	@Test
	void memberMustBeAnActiveEmployeeOtherThanTheHeadOnceInTheTeamWithValidDates() throws Exception
	{
		String second = row("2", "E002", "01/03/24", "31/12/24");
		// A row that is also the only sibling passes, so the duplicate check does not count the
		// edited row against itself.
		assertEquals("", member(second, second));
		assertTrue(member(row("1", "", "01/03/24", "31/12/24"), "").contains("id=\"VTPROEMPLL\""));
		assertTrue(member(row("1", "E009", "01/03/24", "31/12/24"), "").contains("id=\"VTPROEMPIN\""));
		assertTrue(member(row("1", "E003", "01/03/24", "31/12/24"), "").contains("id=\"VMSTATUS\""));
		assertTrue(member(row("1", "E001", "01/03/24", "31/12/24"), "").contains("id=\"VTPROEMPDP\""));
		// E002 appears on rows 1 and 2, which is a duplicate even though the edited row is row 2.
		assertTrue(member(second, row("1", "E002", "01/03/24", "31/12/24") + second).contains("id=\"VTPROEMPD\""));
		// An empty valid_upto on an otherwise valid row raises its own id before any date
		// comparison.
		assertTrue(member(row("1", "E002", "01/03/24", ""), row("1", "E002", "01/03/24", "")).contains("id=\"VTPRODATNL\""));
		// 01/03/25 falls after 31/12/24, so an eff_from later than valid_upto is refused.
		assertTrue(member(row("1", "E002", "01/03/25", "31/12/24"), row("1", "E002", "01/03/25", "31/12/24")).contains("id=\"VTPRODTIN\""));
	}

	@Test
	void theSecondMemberOfATeamOfTwoIsNoDuplicate() throws Exception
	{
		String second = row("2", "E002", "01/03/24", "31/12/24");
		// Siblings E003 and E002 differ, so the edited E002 row meets only itself and passes;
		// E003's status S does not matter for a sibling.
		assertEquals("", member(second, row("1", "E003", "01/03/24", "31/12/24") + second));
	}

	@Test
	void aSiblingWithoutAnEmployeeDoesNotHideADuplicate() throws Exception
	{
		String second = row("2", "E002", "01/03/24", "31/12/24");
		// The blank-employee row 1 comes first, so the scan must go on past it and find E002 again
		// on row 3.
		assertTrue(member(second, row("1", "", "01/03/24", "31/12/24") + second + row("3", "E002", "01/03/24", "31/12/24")).contains("id=\"VTPROEMPD\""));
	}

	@Test
	void aDateThatDoesNotParseFailsTheValidation() throws Exception
	{
		String row = row("1", "E002", "2024-03-01", "31/12/24");
		// 2024-03-01 does not fit the day/month/year layout of the other rows, and the failure
		// comes out as an exception, not an error reply.
		assertThrows(Exception.class, () -> member(row, row));
	}

	@Test
	void validationAndItemChangeCloseTheirConnections() throws Exception
	{
		// The session value is compared before and after, so a connection left open by wfValData
		// or itemChanged would change it.
		String open = openSessions();
		header("T1", "T0", "E001", "A");
		call(new ProjectTeam(), "itemChanged", HEADER, "<Root/>", "", "1", "emp_code__head", "A", XTRA);
		assertEquals(open, openSessions());
	}

	@Test
	void itemChangedGivesTheEmployeeName() throws Exception
	{
		// itm_default answers the team_code field empty even though the form carries T1.
		assertTrue(call(new ProjectTeam(), "itemChanged", "<Root><Detail1><team_code>T1</team_code></Detail1></Root>", "<Root/>", "", "1", "itm_default", "A", XTRA)
				.contains("<team_code></team_code>"));
		// First and last names are joined with two spaces. For E002, whose last name is NULL, the
		// reply ends in those spaces instead of failing.
		assertTrue(call(new ProjectTeam(), "itemChanged", HEADER, "<Root/>", "", "1", "emp_code__head", "A", XTRA).contains("<employee_name>Asha  Rao</employee_name>"));
		assertTrue(call(new ProjectTeam(), "itemChanged", "<Root>" + row("1", "E002", "", "") + "</Root>", HEADER, "", "2", "emp_code", "A", XTRA)
				.contains("<employee_name>Ben  </employee_name>"));
	}
}
