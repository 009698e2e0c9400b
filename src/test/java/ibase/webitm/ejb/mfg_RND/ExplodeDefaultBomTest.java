package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ExplodeDefaultBomTest extends DbTest
{
	/**
	 * The quantity is filled in by String.format. The due date is in dd/MM/yy form, unlike the ISO
	 * date that RNDExplodeBom is given below.
	 */
	static final String FORM = "<Root><Detail3><site_code>S01</site_code><bom_code>B1</bom_code><item_code>FG1</item_code><quantity>%s</quantity><due_date>15/03/24</due_date></Detail3></Root>";

	/** Each line of a reply as "item quantity". */
	static List<String> lines(String reply)
	{
		List<String> lines = new ArrayList<>();
		// Pairs each item code with the first marked quantity after it. DOTALL lets the reluctant
		// .*? cross the reply's line breaks. Only digits and dots are captured, so a signed or
		// exponent quantity would not be listed.
		Matcher m = Pattern.compile("<item_code[^>]*><!\\[CDATA\\[(\\w+)]]>.*?<quantity isSrvCallOnChg='1'><!\\[CDATA\\[([\\d.]+)]]>", Pattern.DOTALL).matcher(reply);
		while (m.find())
		{
			lines.add(m.group(1) + " " + m.group(2));
		}
		return lines;
	}

	static String explode(String quantity) throws Exception
	{
		// The "3" goes with a form whose only detail is Detail3.
		return call(new ExplodeDefaultBom(), "actionHandler", "Default", String.format(FORM, quantity), "3", XTRA);
	}

	@Test
	void explodesTheBomWithItsSubBomAndTheLineAfterIt() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/bom.sql'");
		String reply = explode("50");
		// FG1 is of structure F, its lines are not (mended: the line's own item is read); RM1's 20
		// goes up to 25 (X, 5); the sub-BOM SB1 is exploded by its own code (mended) to 2 x 25 / 10
		// of RM2; PK1 after it keeps the outer quantity, 4 x 50 / 100 (mended: its own instance).
		assertEquals(List.of("RM1 25", "RM2 5", "PK1 2"), lines(reply));
		// The CRLF between the tags is part of the expected text. A reply with other separators
		// fails even when its values match.
		assertTrue(reply.contains("<unit__alt isSrvCallOnChg='1'><![CDATA[BOX]]></unit__alt>\r\n<unit isSrvCallOnChg='1'><![CDATA[NOS]]></unit>\r\n"
				+ "<quantity__alt isSrvCallOnChg='1'><![CDATA[0.2]]></quantity__alt>\r\n<conv__qty__alt isSrvCallOnChg='1'><![CDATA[0.1]]></conv__qty__alt>"));
	}

	@Test
	void aSubBomWithoutLinesAddsNoneAndASubBomErrorIsTheExplosionsError() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/bom.sql'", "DELETE FROM BOMDET WHERE BOM_CODE = 'SB1'");
		// Mended: the sub-BOM's explosion ended in a NullPointerException.
		assertEquals(List.of("RM1 25", "PK1 2"), lines(explode("50")));
		// SB1's component XX9 is neither item nor BOM: the whole explosion answers VTITEM1 (mended:
		// the error was spliced in among B1's lines).
		sql("INSERT INTO BOMDET (BOM_CODE, ITEM_CODE, ITEM_REF, QTY_PER, REQ_TYPE, MIN_QTY, OPERATION) VALUES ('SB1', 'XX9', '10A', 1, 'S', 0, 10)");
		// Goes straight to RNDExplodeBom, which answers the error as the whole reply rather than
		// as one line among B1's lines.
		String reply = call(new RNDExplodeBom(), "rndExplodeBom", "<Root><Detail><site_code>S01</site_code><item_code>FG1</item_code><bom_code>B1</bom_code>"
				+ "<line_type>B</line_type><quantity>50</quantity><due_date>2024-03-15</due_date><mfg_lead_time>0</mfg_lead_time><qc_lead_time>0</qc_lead_time></Detail></Root>");
		assertTrue(reply.startsWith("<Root><Errors><error id=\"VTITEM1\""), reply);
	}

	@Test
	void aComponentOfStructureFIsLeftOut() throws Exception
	{
		// The CASE runs only over FG1 and PK1: FG1 becomes P and PK1 becomes F. PK1 is then the
		// component that must drop out.
		sql("RUNSCRIPT FROM '../examples/bom.sql'", "UPDATE ITEM SET ITEM_STRU = CASE ITEM_CODE WHEN 'FG1' THEN 'P' ELSE 'F' END WHERE ITEM_CODE IN ('FG1', 'PK1')");
		assertEquals(List.of("RM1 25", "RM2 5"), lines(explode("50")));
	}
}
