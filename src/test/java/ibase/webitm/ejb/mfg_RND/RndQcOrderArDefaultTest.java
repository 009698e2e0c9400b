/*
 * Checks that the Default action of RndQcOrderArDefault turns each QC_TABLEDET row of the table
 * named in Detail1 into one Detail element of the reply.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RndQcOrderArDefaultTest extends DbTest
{
	@Test
	void defaultsOneSpecLinePerRowOfTheQcTable() throws Exception
	{
		sql("INSERT INTO QC_TABLES (QC_TABLENO) VALUES ('QT1')",
				"INSERT INTO QC_TABLEDET (QC_TABLENO, LINE_NO, SPEC_CODE, EXPECTED_RESULT) VALUES ('QT1', 1, 'T0001', 'White'), ('QT1', 2, 'T0002', '99%')");

		String reply = call(new RndQcOrderArDefault(), "actionHandler", "Default", "<Root><Detail1><qc_tableno>QT1</qc_tableno></Detail1></Root>", "2", XTRA);
		// Splitting on <Detail> gives one more piece than there are tags: 2 tags give 3 pieces, so
		// the count is 2.
		assertEquals(2, reply.split("<Detail>").length - 1);
		// The second row's spec and expected result, its LINE_NO 2 as seq_no, and operation 1,
		// which no inserted row holds.
		assertTrue(reply.contains("<Detail><spec_code><![CDATA[T0002]]></spec_code><expected_result><![CDATA[99%]]></expected_result>"
				+ "<seq_no><![CDATA[2]]></seq_no><operation><![CDATA[1]]></operation></Detail>"));
	}
}
