/*
 * Checks that ExprConclusion's wfValData refuses a blank experiment conclusion with message
 * VTEXPCONCD and answers an empty string for a filled one. It also checks that a form without
 * Detail1, or one that is not well-formed XML, ends in an exception instead of passing.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class ExprConclusionTest extends DbTest
{
	@Test
	void requiresTheConclusion() throws Exception
	{
		messages("VTEXPCONCD");
		// A single space counts as blank, so the conclusion is trimmed before it is checked.
		String blank = "<Root><Detail1><expr_no>EX1</expr_no><expr_conclusion> </expr_conclusion></Detail1></Root>";
		String given = "<Root><Detail1><expr_no>EX1</expr_no><expr_conclusion>Yield rose</expr_conclusion></Detail1></Root>";

		assertTrue(call(new ExprConclusion(), "wfValData", blank, blank, "", "1", "E", XTRA).contains("id=\"VTEXPCONCD\""));
		assertEquals("", call(new ExprConclusion(), "wfValData", given, given, "", "1", "E", XTRA));
	}

	/** A form without its Detail1, or one that does not parse, is an error, not a pass. */
	@Test
	void failsOnAFormItCannotRead() throws Exception
	{
		String noDetail = "<Root><Detail2><expr_conclusion>Yield rose</expr_conclusion></Detail2></Root>";

		assertThrows(InvocationTargetException.class, () -> call(new ExprConclusion(), "wfValData", noDetail, noDetail, "", "1", "E", XTRA));
		// An unclosed Root cannot be parsed, and the bean's failure reaches the test wrapped in
		// InvocationTargetException.
		assertThrows(InvocationTargetException.class, () -> call(new ExprConclusion(), "wfValData", "<Root>", "<Root>", "", "1", "E", XTRA));
	}
}
