package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class RndIssueDefaultTest extends DbTest
{
	/**
	 * %s is the operation: 10 draws lots A1, D1 and B1, and 20 draws C1.
	 */
	static final String FORM = "<Root><Detail1><expr_no>EX1</expr_no><operation>%s</operation><site_code>S01</site_code></Detail1></Root>";

	/** The lot and adjusting site of each line of a reply, as "lot@site". */
	static List<String> lines(String reply)
	{
		List<String> lines = new ArrayList<>();
		// The lazy .*? pairs each lot with the next adjusting site, so every line must list lot_no
		// before site_code__adj.
		Matcher m = Pattern.compile("<lot_no><!\\[CDATA\\[(\\w+)]]></lot_no>.*?<site_code__adj><!\\[CDATA\\[(\\w+)]]>").matcher(reply);
		while (m.find())
		{
			lines.add(m.group(1) + "@" + m.group(2));
		}
		return lines;
	}

	@Test
	void defaultLinesTakeEachLotOnceFromTheFirstSiteWithStock() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'");
		// One empty line serves as the template that the default lines fill.
		String line = "<Detail2><line_no></line_no></Detail2>";

		// A1 has stock at S01 and S02: one line (the mended break); D1 is only at the listed site
		// S02; B1, after it, is tried at the form's site S01 again (the mended reset).
		String reply = call(new RndIssueDefault(), "actionHandler", "Default", line, String.format(FORM, "10"), "2", XTRA);
		assertEquals(List.of("A1@S01", "D1@S02", "B1@S01"), lines(reply));
		assertEquals(true, reply.contains("<quantity__std><![CDATA[5]]></quantity__std>"));
		// a bill line with no alternate unit: none for the line's unit, its own as the standard unit
		sql("UPDATE EXPR_BILL SET UNIT__ALT = NULL WHERE LOT_NO = 'A1'");
		reply = call(new RndIssueDefault(), "actionHandler", "Default", line, String.format(FORM, "10"), "2", XTRA);
		assertEquals(true, reply.contains("<unit><![CDATA[]]></unit><unit__std><![CDATA[KG]]></unit__std>"), reply);
		// C1 is short everywhere (8 on the bill, 3 in stock): no line
		assertEquals(List.of(), lines(call(new RndIssueDefault(), "actionHandler", "Default", line, String.format(FORM, "20"), "2", XTRA)));
	}
}
