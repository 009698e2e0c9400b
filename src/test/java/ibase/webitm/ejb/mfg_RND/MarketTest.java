/*
 * Tests Market's validation of a market header and its country rows, and its item-change replies.
 * country builds one Detail2 row that links market M01 to a country code. On form 2 the third
 * argument carries all of the market's rows, and duplicates are found among them. Replies are
 * empty on success and otherwise carry a message id.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.webitm.utility.GenericUtility;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class MarketTest extends DbTest
{
	static String country(String code)
	{
		return "<Detail2><market_code>M01</market_code><count_code>" + code + "</count_code></Detail2>";
	}

	@Test
	void validatesTheMarketAndItsCountries() throws Exception
	{
		messages("VTMARDESC", "VTCONTCD1", "VTDUPCON");
		sql("INSERT INTO COUNTRY (COUNT_CODE, DESCR) VALUES ('IN', 'India')", "INSERT INTO COUNTRY (COUNT_CODE, DESCR) VALUES ('US', 'USA')");
		String header = "<Root><Detail1><market_code>M01</market_code><descr>South Asia</descr></Detail1></Root>";
		String rows = country("IN") + country("US");

		assertEquals("", call(new Market(), "wfValData", header, header, "", "1", "A", XTRA));
		assertTrue(call(new Market(), "wfValData", header.replace("South Asia", ""), header, "", "1", "A", XTRA).contains("id=\"VTMARDESC\""));
		// IN appears only once among the market's rows, so it passes.
		assertEquals("", call(new Market(), "wfValData", "<Root>" + country("IN") + "</Root>", header, rows, "2", "A", XTRA));
		// A second IN row among all the rows makes it a duplicate.
		assertTrue(call(new Market(), "wfValData", "<Root>" + country("IN") + "</Root>", header, rows + country("IN"), "2", "A", XTRA)
				.contains("id=\"VTDUPCON\""));
		// FR has no COUNTRY row, so VTCONTCD1 is reported.
		assertTrue(call(new Market(), "wfValData", "<Root>" + country("FR") + "</Root>", header, country("FR"), "2", "A", XTRA)
				.contains("id=\"VTCONTCD1\""));
	}

	/** Form 2 without the market's rows is an error, not a pass. */
	@Test
	void failsWithoutTheMarketsCountries() throws Exception
	{
		sql("INSERT INTO COUNTRY (COUNT_CODE, DESCR) VALUES ('IN', 'India')");
		String header = "<Root><Detail1><market_code>M01</market_code><descr>South Asia</descr></Detail1></Root>";

		// The all-rows argument is empty here, so the bean has no rows to check and throws.
		assertThrows(InvocationTargetException.class, () -> call(new Market(), "wfValData", "<Root>" + country("IN") + "</Root>", header, "", "2", "A", XTRA));
	}

	@Test
	void namesTheCountry() throws Exception
	{
		sql("INSERT INTO COUNTRY (COUNT_CODE, DESCR) VALUES ('IN', 'India')");

		String reply = call(new Market(), "itemChanged", "<Root>" + country("IN") + "</Root>", "<Root/>", "", "2", "count_code", "A", XTRA);
		assertTrue(reply.contains("<country_descr><![CDATA[India]]></country_descr>") && reply.trim().endsWith("</Root>"), reply);
		// An ampersand in the description checks that the reply stays well-formed and the value
		// survives a parse unchanged.
		execute("UPDATE COUNTRY SET DESCR = ? WHERE COUNT_CODE = 'IN'", "Trinidad & Tobago");
		reply = call(new Market(), "itemChanged", "<Root>" + country("IN") + "</Root>", "<Root/>", "", "2", "count_code", "A", XTRA);
		assertEquals("Trinidad & Tobago", GenericUtility.getInstance().getColumnValue("country_descr", GenericUtility.getInstance().parseString(reply)));
		// The itm_default event on form 1 clears market_code.
		assertTrue(call(new Market(), "itemChanged", "<Root><Detail1><market_code>M01</market_code></Detail1></Root>", "<Root/>", "", "1",
				"itm_default", "A", XTRA).contains("<market_code></market_code>"));
	}
}
