/*
 * Checks the consumption request form's validation and its field changes. wfValData works on form
 * 1, where each requested row is a set of columns numbered __1, __2 and so on. itemChanged answers
 * XML holding the values and descriptions for the field that changed.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.webitm.utility.ITMException;

import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConsumeOrdIssTest extends DbTest
{
	/**
	 * A form that passes: each value matches a master row from masters(), such as account A100
	 * paired with cost centre C1, and reason R01 under W_CONSUME_ORDER.
	 */
	static final String FORM = "<site_code__reqd>S01</site_code__reqd><emp_code__iss>E001</emp_code__iss><item_ser>RD</item_ser>"
			+ "<acct_code>A100</acct_code><cctr_code>C1</cctr_code><proj_code>P01</proj_code><reas_code>R01</reas_code>"
			+ "<item_code__1>I01</item_code__1><loc_code__1>L01</loc_code__1><lot_no__1>LOT1</lot_no__1><lot_sl__1>1</lot_sl__1><req_qty__1>4</req_qty__1>";

	@BeforeEach
	void masters() throws Exception
	{
		messages("VMSITE1", "VMCCTR2", "VTDUPITEM", "VTINVQTYNL");
		sql("INSERT INTO SITE (SITE_CODE, DESCR) VALUES ('S01', 'R&D centre')", "INSERT INTO EMPLOYEE (EMP_CODE) VALUES ('E001')",
				"INSERT INTO ITEMSER (ITEM_SER) VALUES ('RD')", "INSERT INTO ACCOUNTS (ACCT_CODE) VALUES ('A100'), ('A200')",
				"INSERT INTO COSTCTR (CCTR_CODE) VALUES ('C1')", "INSERT INTO ACCOUNTS_CCTR VALUES ('A100', 'C1')",
				"INSERT INTO PROJECT (PROJ_CODE) VALUES ('P01')",
				"INSERT INTO GENCODES (MOD_NAME, FLD_NAME, FLD_VALUE) VALUES ('W_CONSUME_ORDER', 'REAS_CODE', 'R01')",
				"INSERT INTO ITEM (ITEM_CODE, DESCR, UNIT, ITEM_SER) VALUES ('I01', 'Lactose', 'KG', 'RD')");
	}

	static String validate(String detail1) throws Exception
	{
		return call(new ConsumeOrdIss(), "wfValData", "<Root><Detail1>" + detail1 + "</Detail1></Root>", "<Root/>", "", "1", "A", XTRA);
	}

	@Test
	void wfValDataPassesAGoodForm() throws Exception
	{
		assertEquals("", validate(FORM));
	}

	/** The form number is the fourth argument (the fifth is the edit flag), so form 1 is checked. */
	@Test
	void wfValDataChecksFormOneColumnByColumn() throws Exception
	{
		assertTrue(validate(FORM.replace(">S01<", ">S09<")).contains("id=\"VMSITE1\""));
		// A200 exists but has no ACCOUNTS_CCTR row for C1, so the account and cost centre pair is
		// refused.
		assertTrue(validate(FORM.replace(">A100<", ">A200<")).contains("id=\"VMCCTR2\""));
		String row2 = "<item_code__2>I01</item_code__2><loc_code__2>L01</loc_code__2><lot_no__2>LOT1</lot_no__2><lot_sl__2>1</lot_sl__2>";
		// Row 2 repeats row 1's item, location, lot and lot serial, which answers VTDUPITEM.
		assertTrue(validate(FORM + row2).contains("id=\"VTDUPITEM\""));
		// With a different lot the row is no longer a duplicate, and its empty req_qty__2 answers
		// VTINVQTYNL.
		assertTrue(validate(FORM + row2.replace("LOT1", "LOT2") + "<req_qty__2></req_qty__2>").contains("id=\"VTINVQTYNL\""));
	}

	/** A quantity that is no number fails the check instead of passing it. */
	@Test
	void aQuantityThatIsNoNumberFailsValidation()
	{
		// The failure reaches the caller wrapped in InvocationTargetException, with ITMException
		// as its cause.
		assertInstanceOf(ITMException.class, assertThrows(InvocationTargetException.class,
				() -> validate(FORM.replace("<req_qty__1>4<", "<req_qty__1>x<"))).getCause());
	}

	@Test
	void itemChangedSetsTheDefaultsAndTheFirstFreeLot() throws Exception
	{
		// I01 has three lots at S01: LOT1 with 10 free, LOT2 with 5 free and the earlier expiry,
		// and LOT3 with all 5 allocated.
		sql("INSERT INTO DISPARM VALUES ('999999', 'DEFT_R&DISS_REAS_CODE', 'R01')", "INSERT INTO INVSTAT VALUES ('OK', 'Y', 'M', 'Y')",
				"INSERT INTO STOCK (ITEM_CODE, SITE_CODE, LOC_CODE, LOT_NO, LOT_SL, QUANTITY, ALLOC_QTY, INV_STAT, EXP_DATE) VALUES "
						+ "('I01', 'S01', 'L01', 'LOT1', '1', 10, 0, 'OK', DATE '2099-12-31'), ('I01', 'S01', 'L02', 'LOT2', '1', 5, 0, 'OK', DATE '2098-01-31'), "
						+ "('I01', 'S01', 'L03', 'LOT3', '1', 5, 5, 'OK', DATE '2097-01-31')");
		String form = "<Root><Detail1><site_code__reqd>S01</site_code__reqd><available>Y</available><get_default__val>Y</get_default__val>"
				+ "<item_code__1>I01</item_code__1></Detail1></Root>";

		// itm_default answers the site description and the reason code R01 taken from
		// DEFT_R&DISS_REAS_CODE.
		String reply = call(new ConsumeOrdIss(), "itemChanged", form, "<Root/>", "", "1", "itm_default", "A", XTRA);
		assertTrue(reply.contains("<site_code__reqd_descr><![CDATA[R&D centre]]>") && reply.contains("<reas_code><![CDATA[R01]]>"), reply);

		// Changing item_code__1 picks L02 and LOT2, because LOT3 has nothing free and LOT2 expires
		// before LOT1.
		reply = call(new ConsumeOrdIss(), "itemChanged", form, "<Root/>", "", "1", "item_code__1", "A", XTRA);
		assertTrue(reply.startsWith("<?xml version=\"1.0\"?><Root><header><editFlag>A</editFlag></header><Detail1><item_descr__1><![CDATA[Lactose]]>")
				&& reply.contains("<loc_code__1><![CDATA[L02]]></loc_code__1><lot_no__1><![CDATA[LOT2]]>"), reply);
	}
}
