/*
 * Tests RndIssue, the material issue form, against the shared material-issue script: itemChanged
 * fills header and line fields, wfValData checks both forms, and postSaveRec posts a saved issue.
 * HDR is issue ISS01 for experiment EX1 at operation 10, site S01; LINE is its first line, taking
 * lot A1 of item RM1 in grams. Each call passes the edited form, HDR, the line rows, the form
 * number and a field or edit flag, and the reply is searched for fields or an error id. Failures
 * that are not a validation answer surface as ITMException inside the reflective wrapper.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.webitm.utility.ITMException;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.Test;

class RndIssueTest extends DbTest
{
	static final String HDR = "<Root><Detail1><expr_iss_no>ISS01</expr_iss_no><expr_no>EX1</expr_no><operation>10</operation>"
			+ "<site_code>S01</site_code><proj_code>P01</proj_code></Detail1></Root>";
	/**
	 * 10000 G at a conversion of 0.001 gives a quantity__std of 10, which equals the bill's
	 * quantity__std_bill of 10.
	 */
	static final String LINE = "<Root><Detail2><line_no>1</line_no><operation>10</operation><line_no__bill>1</line_no__bill>"
			+ "<quantity__std_bill>10</quantity__std_bill><item_code>RM1</item_code><site_code__adj>S01</site_code__adj><lot_no>A1</lot_no>"
			+ "<unit>G</unit><unit__std>KG</unit__std><quantity>10000</quantity><conv_qty__alt>0.001</conv_qty__alt><quantity__std>10</quantity__std></Detail2></Root>";

	@Test
	void itemChangedFillsTheHeaderAndTheLine() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'");
		String reply = call(new RndIssue(), "itemChanged", HDR, HDR, LINE, "1", "expr_no", "A", XTRA);
		// Choosing expr_no fills project and site from the experiment and protects both fields.
		assertTrue(reply.contains("<proj_code protect ='1'>P01</proj_code>") && reply.contains("<site_code protect ='1'>S01</site_code>")
				&& reply.contains("Tablet reformulation"), reply);

		// 10000 G through the generic UOMCONV row G -> KG
		reply = call(new RndIssue(), "itemChanged", LINE, HDR, LINE, "2", "unit", "A", XTRA);
		// 10000 × 0.001 = 10 KG, and the converted value comes back protected.
		assertTrue(reply.contains("<quantity__std protect ='1'>10</quantity__std>") && reply.contains("<conv_qty__alt>0.001</conv_qty__alt>"), reply);

		// lot D1 typed at S01: its bill line, with the stock and stock rate of the listed site S02
		String lot = "<Root><Detail2><line_no>1</line_no><operation>10</operation><site_code__adj>S01</site_code__adj><lot_no>D1</lot_no></Detail2></Root>";
		reply = call(new RndIssue(), "itemChanged", lot, HDR, lot, "2", "lot_no", "A", XTRA);
		// D1's bill line supplies item RM4 and standard quantity 4; the site is replaced by S02,
		// and 30 is the stock rate there.
		assertTrue(reply.contains("<item_code><![CDATA[RM4]]>") && reply.contains("<quantity__std><![CDATA[4]]>")
				&& reply.contains("<site_code__adj><![CDATA[S02]]>") && reply.contains("<rate protect ='1'>30</rate>"), reply);
	}

	@Test
	void wfValDataChecksTheHeaderAndTheLine() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'");
		assertEquals("", call(new RndIssue(), "wfValData", HDR, HDR, LINE, "1", "E", XTRA));
		assertEquals("", call(new RndIssue(), "wfValData", LINE, HDR, LINE, "2", "E", XTRA));

		String newIssue = HDR.replace("ISS01", "");
		// Blanking the issue number in add mode fails header validation.
		assertTrue(call(new RndIssue(), "wfValData", newIssue, newIssue, LINE, "1", "A", XTRA).contains("id=\"VTINVEXPR2\""));
		String unlisted = LINE.replace("<site_code__adj>S01", "<site_code__adj>S09");
		// S09 fails the site check, while S03 passes it but holds no stock of A1, so each case has
		// its own id.
		assertTrue(call(new RndIssue(), "wfValData", unlisted, HDR, unlisted, "2", "E", XTRA).contains("id=\"VTIVSITE\""));
		String noStock = LINE.replace("<site_code__adj>S01", "<site_code__adj>S03");
		assertTrue(call(new RndIssue(), "wfValData", noStock, HDR, noStock, "2", "E", XTRA).contains("id=\"VTINVSTK\""));
	}

	/** A quantity that is no number fails the check instead of passing it. */
	@Test
	void aQuantityThatIsNoNumberFailsValidation() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'");
		// The value 'x' in quantity must raise, not pass the check.
		String line = LINE.replace("<quantity>10000<", "<quantity>x<");
		assertInstanceOf(ITMException.class, assertThrows(InvocationTargetException.class,
				() -> call(new RndIssue(), "wfValData", line, HDR, line, "2", "E", XTRA)).getCause());
	}

	/** The lot typed on a new line proposes what is left of its bill line, though another item's line comes last. */
	@Test
	void aNewLineProposesWhatIsLeftOfItsBillLine() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'");
		String edit = "<Root><Detail2><line_no>2</line_no><operation>10</operation><site_code__adj>S01</site_code__adj><lot_no>A1</lot_no></Detail2></Root>";
		String lines = "<Detail2><line_no>1</line_no><line_no__bill>1</line_no__bill><item_code>RM1</item_code><quantity__std>8</quantity__std></Detail2>"
				+ "<Detail2><line_no>2</line_no><lot_no>A1</lot_no></Detail2>"
				+ "<Detail2><line_no>3</line_no><line_no__bill>2</line_no__bill><item_code>RM4</item_code><quantity__std>4</quantity__std></Detail2>";
		String reply = call(new RndIssue(), "itemChanged", edit, HDR, lines, "2", "lot_no", "A", XTRA);
		assertTrue(reply.contains("<line_no__bill><![CDATA[1]]>") && reply.contains("<quantity__std><![CDATA[2]]>"), reply);
	}

	@Test
	void postSaveRecPostsTheSavedIssueOrRollsBack() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/material-issue.sql'");
		assertEquals("", call(new RndIssue(), "postSaveRec", "<Root><Detail1><expr_iss_no>ISS03</expr_iss_no></Detail1></Root>", "1", "1", "E", XTRA));
		// Posting ISS03 leaves A1 at S02 at 16.0, and the header is marked confirmed by E001.
		assertEquals(16.0, Double.parseDouble(value("SELECT QUANTITY FROM STOCK WHERE SITE_CODE = 'S02' AND LOT_NO = 'A1'")));
		assertEquals("Y|E001", rows("SELECT CONFIRM, EMP_CODE__CONF FROM EXPR_ISS_HDR WHERE EXPR_ISS_NO = 'ISS03'").get(0));

		// ISS02 takes 8 of lot C1, which has 3
		assertTrue(call(new RndIssue(), "postSaveRec", "<Root><Detail1><expr_iss_no>ISS02</expr_iss_no></Detail1></Root>", "1", "1", "E", XTRA)
				.contains("id=\"VTINVSTK\""));
		// C1 keeps its 3 and ISS02 stays unconfirmed, so a short lot posts nothing.
		assertEquals(3.0, Double.parseDouble(value("SELECT QUANTITY FROM STOCK WHERE LOT_NO = 'C1'")));
		assertEquals("N", value("SELECT CONFIRM FROM EXPR_ISS_HDR WHERE EXPR_ISS_NO = 'ISS02'"));

		// an issue saved without its date can't be posted: the failure is thrown, not answered as done
		sql("UPDATE EXPR_ISS_HDR SET EXPR_ISS_DATE = NULL WHERE EXPR_ISS_NO = 'ISS01'");
		assertInstanceOf(ITMException.class, assertThrows(InvocationTargetException.class, () -> call(new RndIssue(), "postSaveRec",
				"<Root><Detail1><expr_iss_no>ISS01</expr_iss_no></Detail1></Root>", "1", "1", "E", XTRA)).getCause());
		// The thrown failure also leaves ISS01 unconfirmed.
		assertEquals("N", value("SELECT CONFIRM FROM EXPR_ISS_HDR WHERE EXPR_ISS_NO = 'ISS01'"));
	}
}
