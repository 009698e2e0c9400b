/*
 * Exercises ExprLearn, which validates an experiment learning form and fills it in when the
 * experiment number changes. The experiment helper seeds experiment EX1, whose project PR01 has
 * team TM01 with the single member E001, whom XTRA names. Validation answers an empty string or a
 * message id, and what a user sees and may edit depends on that team membership.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class ExprLearnTest extends DbTest
{
	/**
	 * The same extra data with E001 replaced by E002, who is not on team TM01.
	 */
	static final String OTHER = XTRA.replace("E001", "E002");

	static String learning(String exprNo, String text)
	{
		return "<Root><Detail1><expr_no>" + exprNo + "</expr_no><experiment_learning>" + text + "</experiment_learning></Detail1></Root>";
	}

	void experiment() throws Exception
	{
		sql("INSERT INTO SITE (SITE_CODE, DESCR) VALUES ('S01', 'Main plant')",
				"INSERT INTO PROJECT (PROJ_CODE, DESCR, TEAM_CODE) VALUES ('PR01', 'Tablets', 'TM01')",
				"INSERT INTO PROJ_TEAM_DET (EMP_CODE, TEAM_CODE) VALUES ('E001', 'TM01')",
				"INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_TYPE, EXPR_STATUS, PROJ_CODE, SITE_CODE, LOT_NO, EXPR_AIM)"
						+ " VALUES ('EX1', DATE '2024-03-01', 'F', 'O', 'PR01', 'S01', 'L001', 'Yield')");
	}

	/** The team check (Oracle's NOT IN 'X') runs: only a team member of the experiment's project passes. */
	@Test
	void validatesTheLearningRecord() throws Exception
	{
		messages("VTEXN0NVL", "VTINVEXN0", "VTEXNONVL", "VTEXLRNNUL");
		experiment();
		String form = learning("EX1", "Dry longer");

		assertEquals("", call(new ExprLearn(), "wfValData", form, form, "", "1", "A", XTRA));
		// The same valid form fails with VTEXNONVL for E002, because only a member of the
		// project's team may record learnings.
		assertTrue(call(new ExprLearn(), "wfValData", form, form, "", "1", "A", OTHER).contains("id=\"VTEXNONVL\""));
		// The current form is checked field by field: a blank experiment number gives VTEXN0NVL,
		// the unknown EX9 gives VTINVEXN0, and a learning of one space gives VTEXLRNNUL.
		assertTrue(call(new ExprLearn(), "wfValData", learning("", "x"), form, "", "1", "A", XTRA).contains("id=\"VTEXN0NVL\""));
		assertTrue(call(new ExprLearn(), "wfValData", learning("EX9", "x"), form, "", "1", "A", XTRA).contains("id=\"VTINVEXN0\""));
		assertTrue(call(new ExprLearn(), "wfValData", learning("EX1", " "), form, "", "1", "A", XTRA).contains("id=\"VTEXLRNNUL\""));
	}

	/** A form without its Detail1, or a database error in the team check, is an error, not a pass. */
	@Test
	void failsWhenItCannotCheck() throws Exception
	{
		experiment();
		String form = learning("EX1", "Dry longer");
		// Renaming the detail tag leaves no Detail1 for the bean to read.
		String noDetail = form.replace("Detail1", "Detail2");

		assertThrows(InvocationTargetException.class, () -> call(new ExprLearn(), "wfValData", noDetail, noDetail, "", "1", "A", XTRA));
		// With the team table gone the membership query fails, and that must raise instead of
		// letting the form through.
		sql("DROP TABLE PROJ_TEAM_DET");
		assertThrows(InvocationTargetException.class, () -> call(new ExprLearn(), "wfValData", form, form, "", "1", "A", XTRA));
	}

	@Test
	void copiesTheExperimentInForATeamMember() throws Exception
	{
		experiment();
		String form = learning("EX1", "");

		// For a member the experiment's fields are copied in, with the stored 2024-03-01 shown as
		// 01/03/24, and the learning field stays editable with protect 0.
		String reply = call(new ExprLearn(), "itemChanged", form, form, "", "1", "expr_no", "A", XTRA);
		assertTrue(reply.contains("<lot_no><![CDATA[L001]]></lot_no>") && reply.contains("<expr_date><![CDATA[01/03/24]]></expr_date>"), reply);
		assertTrue(reply.contains("<project_descr><![CDATA[Tablets]]>") && reply.contains("<experiment_learning protect=\"0\">"), reply);
		assertTrue(reply.trim().endsWith("</Root>"), reply);

		// For a non-member the experiment fields come back empty and the learning field is locked
		// with protect 1.
		reply = call(new ExprLearn(), "itemChanged", form, form, "", "1", "expr_no", "A", OTHER);
		assertTrue(reply.contains("<lot_no><![CDATA[]]></lot_no>") && reply.contains("<experiment_learning protect=\"1\">"), reply);

		// The itm_default event fills the site description from the seeded SITE row.
		reply = call(new ExprLearn(), "itemChanged", form, form, "", "1", "itm_default", "A", XTRA);
		assertTrue(reply.contains("<site_descr><![CDATA[Main plant]]>") && reply.trim().endsWith("</Root>"), reply);
	}
}
