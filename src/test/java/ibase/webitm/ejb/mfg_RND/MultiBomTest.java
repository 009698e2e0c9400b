package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class MultiBomTest extends DbTest
{
	@Test
	void generatesANumberedBomFromTheExperimentBill() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/bom.sql'");
		assertTrue(call(new MultiBom(), "confirm", "EX1", XTRA, "").contains("id=\"VTBOMG0\""));
		assertEquals("RBS01001", value("SELECT BOM_CODE__RND FROM EXPR_HDR WHERE EXPR_NO = 'EX1'"));
		assertEquals(List.of("Coated tablet|PD|100|KG|FG1|D01|Y|N"), rows("SELECT DESCR, TYPE, BATCH_QTY, UNIT, ITEM_CODE, DEPT_CODE, ACTIVE, CONFIRMED FROM BOM WHERE BOM_CODE = 'RBS01001'"));
		assertEquals(List.of("RM1|10A|40|10|null", "RM2|10B|5|10|Y", "PK1|20A|2|20|null"),
				rows("SELECT ITEM_CODE, ITEM_REF, QTY_PER, OPERATION, MATCH_POTENCY FROM BOMDET WHERE BOM_CODE = 'RBS01001' ORDER BY ITEM_REF"));
	}

	@Test
	void refusesAnExperimentWithABomOrCancelled() throws Exception
	{
		sql("RUNSCRIPT FROM '../examples/bom.sql'", "UPDATE EXPR_HDR SET BOM_CODE__RND = 'B1' WHERE EXPR_NO = 'EX1'");
		assertTrue(call(new MultiBom(), "confirm", "EX1", XTRA, "").contains("id=\"VTBOMG1\""));
		assertTrue(call(new MultiBom(), "confirm", "EX3", XTRA, "").contains("id=\"VTCANC1\""));
		assertEquals("0", value("SELECT COUNT(*) FROM BOM WHERE BOM_CODE LIKE 'RB%'"));
	}
}
