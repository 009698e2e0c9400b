/*
 * Tests ProcessAct's Process action, which turns a route from bom.sql into one reply line per step
 * with its process, machine, sizes and conversion factor. FORM asks for 250 KG of FG1 on the given
 * route.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ProcessActTest extends DbTest
{
	static final String FORM = "<Root><Detail1><expr_no>EX1</expr_no><item_code>FG1</item_code><route_code>%s</route_code><quantity>250</quantity><unit>KG</unit></Detail1></Root>";

	@Test
	void oneLinePerStepOfTheRoute() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/bom.sql'");
		// CRLF pairs are removed because .* in the pattern below does not cross line breaks.
		String reply = call(new ProcessAct(), "actionHandler", "Process", String.format(FORM, "R1"), "", XTRA).replace("\r\n", "");
		// a step without a process size takes the experiment's quantity
		assertTrue(reply.matches(".*<operation><!\\[CDATA\\[10]]></operation><proc_code><!\\[CDATA\\[MIX]]>.*<proc_size><!\\[CDATA\\[250.0]]>.*"
				+ "<conv_fact_expr><!\\[CDATA\\[1.0]]>.*<process_descr><!\\[CDATA\\[Mixing]]>.*<machines_descr><!\\[CDATA\\[Mixer]]>.*"
				+ "<operation><!\\[CDATA\\[20]]>.*<proc_size_expr><!\\[CDATA\\[100.0]]>.*<process_descr><!\\[CDATA\\[Coating]]>.*"
				// step 30's machine M9 has no MACHINES row: no description, not step 20's
				+ "<operation><!\\[CDATA\\[30]]>.*<machines_descr><!\\[CDATA\\[]]></machines_descr>.*"), reply);
	}

	@Test
	void aStepWithAnUnknownProcessRefusesTheRoute() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/bom.sql'");
		// Route R2 has a step whose process is unknown, so the whole route is refused with
		// VTPROC02.
		assertTrue(call(new ProcessAct(), "actionHandler", "Process", String.format(FORM, "R2"), "", XTRA).contains("id=\"VTPROC02\""));
	}
}
