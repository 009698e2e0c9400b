/*
 * Checks RndTr's itemChanged on the experiment form. Changing line_no fills the line's QC order
 * number, the item with its description, and the item's QC table with its description. Changing
 * expr_no fills the header's site, marked protected, with its description. An experiment with no
 * item on its header or line yields empty item tags.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RndTrTest extends DbTest
{
	@Test
	void lineNoGivesTheLinesOrderItemAndQcTable() throws Exception
	{
		sql("INSERT INTO SITE (SITE_CODE, DESCR) VALUES ('S02', 'Second site')",
				"INSERT INTO EXPR_HDR (EXPR_NO, SITE_CODE, ITEM_CODE) VALUES ('EX1', 'S02', 'I1')",
				"INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO, QORDER_NO) VALUES ('EX1', 1, 'QO7')",
				"INSERT INTO ITEM (ITEM_CODE, DESCR, QC_TABLE) VALUES ('I1', 'Tablet A', 'QT1')",
				"INSERT INTO QC_TABLES (QC_TABLENO, TABLE_DESCR) VALUES ('QT1', 'Tablet tests')");
		String form = "<Root><Detail1><expr_no>EX1</expr_no><line_no>1</line_no></Detail1></Root>";

		// All whitespace is stripped before matching, so Tablet A becomes TabletA and protect =
		// '1' becomes protect='1'.
		String reply = call(new RndTr(), "itemChanged", form, "", "", "1", "line_no", "A", XTRA).replaceAll("\\s", "");
		assertTrue(reply.contains("<qorder_no>QO7</qorder_no><item_code>I1</item_code><item_descr>TabletA</item_descr>"
				+ "<qc_tableno>QT1</qc_tableno><qc_tableno_descr>Tablettests</qc_tableno_descr>"), reply);

		// Same form, but expr_no is the changed field.
		reply = call(new RndTr(), "itemChanged", form, "", "", "1", "expr_no", "A", XTRA).replaceAll("\\s", "");
		// site_code S02 comes from EXPR_HDR, since the form has none.
		assertTrue(reply.contains("<site_codeprotect='1'>S02</site_code><site_descr>Secondsite</site_descr>"), reply);

		// an experiment without an item on its header or line sends an empty item, not "null"
		sql("INSERT INTO EXPR_HDR (EXPR_NO, SITE_CODE) VALUES ('EX2', 'S02')", "INSERT INTO EXPR_RCP (EXPR_NO, LINE_NO) VALUES ('EX2', 1)");
		// The same form pointed at EX2, whose header and line have no item.
		reply = call(new RndTr(), "itemChanged", form.replace("EX1", "EX2"), "", "", "1", "line_no", "A", XTRA).replaceAll("\\s", "");
		assertTrue(reply.contains("<item_code></item_code><item_descr></item_descr>"), reply);
	}
}
