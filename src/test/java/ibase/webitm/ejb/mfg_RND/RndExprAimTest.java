/*
 * Checks RndExprAim's wfValData on the aim master form. A new aim passes, and an existing code is
 * refused only in add mode. A blank code or blank description gets its own id, and a form without
 * Detail1 makes the call throw.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class RndExprAimTest extends DbTest
{
	static String aim(String code, String descr)
	{
		return "<Root><Detail1><aim_code>" + code + "</aim_code><descr>" + descr + "</descr><det_descr>d</det_descr></Detail1></Root>";
	}

	@Test
	void validatesTheAimMaster() throws Exception
	{
		messages("VTEXPAMCOD", "VTEXAMCODP", "VTEXPAMDES");
		// AIM01 exists beforehand, so using it clashes in add mode A but passes in edit mode E.
		sql("INSERT INTO EXPR_AIM (AIM_CODE, DESCR) VALUES ('AIM01', 'Improve yield')");

		assertEquals("", call(new RndExprAim(), "wfValData", aim("AIM02", "Purity"), aim("AIM02", "Purity"), "", "1", "A", XTRA));
		assertTrue(call(new RndExprAim(), "wfValData", aim("AIM01", "Yield"), "<Root/>", "", "1", "A", XTRA).contains("id=\"VTEXAMCODP\""));
		assertEquals("", call(new RndExprAim(), "wfValData", aim("AIM01", "Yield"), "<Root/>", "", "1", "E", XTRA));
		assertTrue(call(new RndExprAim(), "wfValData", aim("", "Yield"), "<Root/>", "", "1", "A", XTRA).contains("id=\"VTEXPAMCOD\""));
		assertTrue(call(new RndExprAim(), "wfValData", aim("AIM03", ""), "<Root/>", "", "1", "A", XTRA).contains("id=\"VTEXPAMDES\""));
	}

	@Test
	void failsOnAFormWithoutItsDetail() throws Exception
	{
		// Renaming the tags leaves no Detail1 to read; the failure reaches the test wrapped in the
		// InvocationTargetException of the reflective call.
		String noDetail = aim("AIM02", "Purity").replace("Detail1", "Detail2");

		assertThrows(InvocationTargetException.class, () -> call(new RndExprAim(), "wfValData", noDetail, noDetail, "", "1", "A", XTRA));
	}
}
