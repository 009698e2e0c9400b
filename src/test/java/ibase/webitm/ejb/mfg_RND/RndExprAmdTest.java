/*
 * Exercises the amendment form and its confirm and reject buttons on one seeded experiment, EX4,
 * and two open amendments of it, AM1 and AM2. wfValData and itemChanged read a form that always
 * names EX4, old subtype TRIAL and approver E001, and varies only the new subtype. Confirm writes
 * AM1's subtype onto EX4 and sets AM1's status to C; reject sets AM2's status to X. Both record an
 * approver and terminal on the amendment row. Other tests show that an experiment without status
 * is accepted, and that a failed update throws and leaves both amendments at O.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The experiment amendment form (RndExprAmd) and its confirm and reject buttons. */
class RndExprAmdTest extends DbTest
{
	private static String form(String subtypeNew)
	{
		// The old subtype TRIAL matches EX4's stored one, and only SCALE is a listed W_RND_EXPR
		// subtype, so the argument alone decides which subtype rule fires.
		return "<Root><Detail1><site_code>S01</site_code><expr_no>EX4</expr_no><expr_subtype__o>TRIAL</expr_subtype__o>"
				+ "<expr_subtype>" + subtypeNew + "</expr_subtype><reas_code>R1</reas_code><emp_code__aprv>E001</emp_code__aprv></Detail1></Root>";
	}

	@BeforeEach
	void amendment() throws Exception
	{
		messages("VTEXNCNAMD", "VTSUBTYPEQ", "VTSUBTYPE", "VTRNCONF01", "VTRNCONF04", "VTRNRJCT01");
		// EX4 starts with status O, unconfirmed, with subtype TRIAL. AM1 and AM2 both propose
		// SCALE, so confirm and reject each have their own row within one test.
		sql("INSERT INTO SITE (SITE_CODE, DESCR) VALUES ('S01', 'Main plant')",
			"INSERT INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME) VALUES ('E001', 'Asha', 'K', 'Rao')",
			"INSERT INTO PROJECT (PROJ_CODE, DESCR) VALUES ('P1', 'Coating')",
			"INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE, DESCR) VALUES ('W_RND_EXPR', 'EXPR_SUBTYPE', 'SCALE', 'Scale-up'), "
					+ "('W_RND_EXPR_AMD', 'REAS_CODE', 'R1', 'Change of plan')",
			"INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_TYPE, EXPR_SUBTYPE, EXPR_STATUS, CONFIRMED, PROJ_CODE, SITE_CODE, EXPR_AIM) "
					+ "VALUES ('EX4', DATE '2024-03-07', 'FOR', 'TRIAL', 'O', 'N', 'P1', 'S01', 'Coating')",
			"INSERT INTO EXPR_HDR_AMD (TRAN_ID, EXPR_NO, EXPR_SUBTYPE, STATUS) VALUES ('AM1', 'EX4', 'SCALE', 'O'), ('AM2', 'EX4', 'SCALE', 'O')");
	}

	@Test
	void wfValDataPassesAValidAmendmentAndRefusesItsRules() throws Exception
	{
		assertEquals("", call(new RndExprAmd(), "wfValData", form("SCALE"), "", "", "1", "E", XTRA));
		// The same form that passes in edit mode E is refused in add mode A.
		assertTrue(call(new RndExprAmd(), "wfValData", form("SCALE"), "", "", "1", "A", XTRA).contains("id=\"VTEXNCNAMD\""));
		// TRIAL equals the old subtype and PILOT is not among the listed subtypes; each case has
		// its own id.
		assertTrue(call(new RndExprAmd(), "wfValData", form("TRIAL"), "", "", "1", "E", XTRA).contains("id=\"VTSUBTYPEQ\""));
		assertTrue(call(new RndExprAmd(), "wfValData", form("PILOT"), "", "", "1", "E", XTRA).contains("id=\"VTSUBTYPE\""));
	}

	@Test
	void itemChangedFillsTheExperimentAndTheApproversName() throws Exception
	{
		String reply = call(new RndExprAmd(), "itemChanged", form("SCALE"), "", "", "1", "expr_no", "A", XTRA);
		// EX4's date 2024-03-07 comes back as 07/03/24, day first with a two-digit year, inside
		// CDATA.
		assertTrue(reply.contains("<expr_date><![CDATA[07/03/24]]>") && reply.contains("<project_descr><![CDATA[Coating]]>")
				&& reply.contains("<expr_subtype__o><![CDATA[TRIAL]]>"), reply);
		reply = call(new RndExprAmd(), "itemChanged", form("SCALE"), "", "", "1", "emp_code__aprv", "A", XTRA);
		// The middle name K sits between single spaces here, unlike the two-space join in the
		// project team form.
		assertTrue(reply.contains("<employee_name><![CDATA[Asha K Rao]]></employee_name>"), reply);
	}

	@Test
	void confirmCopiesTheSubtypeAndRejectCancelsTheOther() throws Exception
	{
		assertTrue(call(new RndExprAmdConfirm(), "confirm", "AM1", XTRA, "").contains("id=\"VTRNCONF01\""));
		assertEquals("SCALE", value("SELECT EXPR_SUBTYPE FROM EXPR_HDR"));
		// A second confirm of AM1 gets a different id instead of applying the subtype again.
		assertTrue(call(new RndExprAmdConfirm(), "confirm", "AM1", XTRA, "").contains("id=\"VTRNCONF04\""));

		assertTrue(call(new RndExprAmdReject(), "confirm", "AM2", XTRA, "").contains("id=\"VTRNRJCT01\""));
		// AM1 ends at C and AM2 at X, and both carry the same approver and terminal values written
		// by the buttons.
		assertEquals("[AM1|C|E001|T1, AM2|X|E001|T1]", rows("SELECT TRAN_ID, STATUS, EMP_CODE__APRV, CHG_TERM__STAT FROM EXPR_HDR_AMD ORDER BY 1").toString());
	}

	@Test
	void theFormAndItsButtonsTakeAnExperimentWithoutStatus() throws Exception
	{
		// A NULL status and confirmed flag must be accepted by the form and by both buttons.
		sql("UPDATE EXPR_HDR SET EXPR_STATUS = NULL, CONFIRMED = NULL");
		assertEquals("", call(new RndExprAmd(), "wfValData", form("SCALE"), "", "", "1", "E", XTRA));
		assertTrue(call(new RndExprAmdConfirm(), "confirm", "AM1", XTRA, "").contains("id=\"VTRNCONF01\""));
		assertTrue(call(new RndExprAmdReject(), "confirm", "AM2", XTRA, "").contains("id=\"VTRNRJCT01\""));
	}

	@Test
	void aFailedUpdateIsAnErrorAndLeavesTheAmendmentOpen() throws Exception
	{
		// The CHECK constraints make the subtype update and the status update fail in the
		// database. The status assertion below shows that neither amendment row changes when that
		// happens.
		sql("ALTER TABLE EXPR_HDR ADD CHECK (EXPR_SUBTYPE <> 'SCALE')", "ALTER TABLE EXPR_HDR_AMD ADD CHECK (STATUS <> 'X')");
		assertThrows(InvocationTargetException.class, () -> call(new RndExprAmdConfirm(), "confirm", "AM1", XTRA, ""));
		assertThrows(InvocationTargetException.class, () -> call(new RndExprAmdReject(), "confirm", "AM2", XTRA, ""));
		assertEquals("[AM1|O, AM2|O]", rows("SELECT TRAN_ID, STATUS FROM EXPR_HDR_AMD ORDER BY 1").toString());
	}
}
