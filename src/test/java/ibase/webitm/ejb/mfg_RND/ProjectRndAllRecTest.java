/*
 * Tests the AllRec action of ProjectRndAllRec, which lists a project template's tasks that are not
 * already on form 2.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ProjectRndAllRecTest extends DbTest
{
	@Test
	void listsTheTemplateTasksNotOnTheFormWithPredecessorsInSteps() throws Exception
	{
		// Predecessors are stored as line numbers 1 and 1,2, and they come back as steps 10 and
		// 10,20, ten per line.
		sql("INSERT INTO PROJ_TEMPLATE (PROJ_TMPLT) VALUES ('TP1')", "INSERT INTO TASK (TASK_CODE) VALUES ('T1'), ('T2'), ('T3')",
				"INSERT INTO PROJ_TASK_TABLE_DET (TASK_TABLE, TASK_CODE, LINE_NO__PREDECESSOR, EMP_CODE__OWN) VALUES"
						+ " ('TP1', 'T1', NULL, 'E001'), ('TP1', 'T2', '1', 'E002'), ('TP1', 'T3', '1,2', NULL)");

		// T1 is already on the form, so only T2 and T3 are listed.
		String reply = call(new ProjectRndAllRec(), "actionHandler", "AllRec",
				"<Root><Detail1><proj_tmplt>TP1</proj_tmplt></Detail1><Detail2><task_code>T1</task_code></Detail2></Root>", "2", XTRA);

		// A null owner comes back as empty CDATA.
		assertEquals("<?xml version=\"1.0\"?>\r\n<Root>\r\n"
				+ "<Detail>\r\n<task_code><![CDATA[T2]]></task_code>\r\n<line_no__predecessor><![CDATA[10]]></line_no__predecessor>\r\n<emp_code__own><![CDATA[E002]]></emp_code__own>\r\n</Detail>\r\n"
				+ "<Detail>\r\n<task_code><![CDATA[T3]]></task_code>\r\n<line_no__predecessor><![CDATA[10,20]]></line_no__predecessor>\r\n<emp_code__own><![CDATA[]]></emp_code__own>\r\n</Detail>\r\n"
				+ "</Root>\r\n", reply);
	}
}
