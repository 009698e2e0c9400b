/*
 * Tests MultiBom's confirm, which builds a new BOM and its lines from an experiment's bill and
 * stamps the new code on the experiment. The data comes from bom.sql plus the unit KG, which
 * rounds with R to 0.001. Success answers VTBOMG0. An experiment that already has a BOM, or is
 * cancelled, is refused. A failing bill line leaves nothing written.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MultiBomTest extends DbTest
{
	@Test
	void generatesANumberedBomFromTheExperimentBill() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/bom.sql'", "INSERT INTO UOM (UNIT, ROUND, ROUND_TO) VALUES ('KG', 'R', 0.001)");
		assertTrue(call(new MultiBom(), "confirm", "EX1", XTRA, "").contains("id=\"VTBOMG0\""));
		// The new BOM's code RBS01001 is stored as the experiment's BOM_CODE__RND.
		assertEquals("RBS01001", value("SELECT BOM_CODE__RND FROM EXPR_HDR WHERE EXPR_NO = 'EX1'"));
		assertEquals(List.of("Coated tablet|PD|100|KG|FG1|D01|Y|N"), rows("SELECT DESCR, TYPE, BATCH_QTY, UNIT, ITEM_CODE, DEPT_CODE, ACTIVE, CONFIRMED FROM BOM WHERE BOM_CODE = 'RBS01001'"));
		// ROUND and ROUND_TO are those of the experiment's unit KG (mended: they were null).
		assertEquals(List.of("RM1|10A|40|10|null|R|0.001", "RM2|10B|5|10|Y|R|0.001", "PK1|20A|2|20|null|R|0.001"),
				rows("SELECT ITEM_CODE, ITEM_REF, QTY_PER, OPERATION, MATCH_POTENCY, ROUND, ROUND_TO FROM BOMDET WHERE BOM_CODE = 'RBS01001' ORDER BY ITEM_REF"));
	}

	@Test
	void aBillLineThatFailsLeavesNoBomAndNoSuccess() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/bom.sql'", "UPDATE EXPR_BILL SET ITEM_CODE = NULL WHERE EXPR_NO = 'EX1' AND LINE_NO = 3");
		// Mended: the first two lines and the stamp were committed, and the reply was VTBOMG0.
		assertFalse(call(new MultiBom(), "confirm", "EX1", XTRA, "").contains("VTBOMG0"));
		// No BOM lines, no BOM header and no stamp remain, so the whole confirm is undone.
		assertEquals("0", value("SELECT COUNT(*) FROM BOMDET WHERE BOM_CODE LIKE 'RB%'"));
		assertEquals("0", value("SELECT COUNT(*) FROM BOM WHERE BOM_CODE LIKE 'RB%'"));
		assertEquals("null", value("SELECT BOM_CODE__RND FROM EXPR_HDR WHERE EXPR_NO = 'EX1'"));
	}

	@Test
	void closesItsConnectionForACancelledOrUnknownExperiment() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/bom.sql'");
		// EX3 is cancelled and EX9 does not exist, and both early exits must release the
		// connection.
		String before = openSessions();
		call(new MultiBom(), "confirm", "EX3", XTRA, "");
		assertEquals(before, openSessions());
		call(new MultiBom(), "confirm", "EX9", XTRA, "");
		assertEquals(before, openSessions());
	}

	@Test
	void refusesAnExperimentWithABomOrCancelled() throws Exception
	{
		// Giving EX1 the existing BOM B1 makes confirm refuse it with VTBOMG1.
		sql("RUNSCRIPT FROM '../examples/bom.sql'", "UPDATE EXPR_HDR SET BOM_CODE__RND = 'B1' WHERE EXPR_NO = 'EX1'");
		assertTrue(call(new MultiBom(), "confirm", "EX1", XTRA, "").contains("id=\"VTBOMG1\""));
		assertTrue(call(new MultiBom(), "confirm", "EX3", XTRA, "").contains("id=\"VTCANC1\""));
		assertEquals("0", value("SELECT COUNT(*) FROM BOM WHERE BOM_CODE LIKE 'RB%'"));
	}
}
