/*
 * Checks wfValData of the calculation method form: a missing method code answers VTMD01, and a
 * negative or non-numeric input answers VTNUM01, while "3" and an empty input both pass.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BomCalcMethodTest extends DbTest
{
	/**
	 * The code argument is raw XML, so a test can put an empty <method_code/> element in its
	 * place.
	 */
	static String method(String code, String input)
	{
		return "<Root><Detail1>" + code + "<input>" + input + "</input></Detail1></Root>";
	}

	@Test
	void requiresAMethodAndAWholeInput() throws Exception
	{
		messages("VTMD01", "VTNUM01");
		String code = "<method_code>MC1</method_code>";

		assertEquals("", call(new BomCalcMethod(), "wfValData", method(code, "3"), "<Root/>", "", "1", "A", XTRA));
		assertEquals("", call(new BomCalcMethod(), "wfValData", method(code, ""), "<Root/>", "", "1", "A", XTRA));
		assertTrue(call(new BomCalcMethod(), "wfValData", method("<method_code/>", "3"), "<Root/>", "", "1", "A", XTRA).contains("id=\"VTMD01\""));
		assertTrue(call(new BomCalcMethod(), "wfValData", method(code, "-2"), "<Root/>", "", "1", "A", XTRA).contains("id=\"VTNUM01\""));
		assertTrue(call(new BomCalcMethod(), "wfValData", method(code, "abc"), "<Root/>", "", "1", "A", XTRA).contains("id=\"VTNUM01\""));
	}
}
