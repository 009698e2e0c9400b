/*
 * Drives RndExprSearch's file-based search. createXmlFile makes the result file, ReadWriteData
 * writes the experiments matching a term into it, and readExpXml loads a range of the root's nodes
 * back into the bean. The getters then answer the loaded fields as lists, so their values come
 * from the last readExpXml call on the same bean. EX1 carries every linked record, EX2 none, and
 * EX3 matches neither search term, which shows both a full match and one with missing links.
 */
package ibase.webitm.ejb.mfg_RND;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RndExprSearchTest extends DbTest
{
	/**
	 * One bean per test instance, since the getters read what readExpXml stored on it.
	 */
	private final RndExprSearch bean = new RndExprSearch();
	private String file;

	/** EX1 with employee, project, aim, two route steps and two learning lines; EX2 with none of them; EX3 not found. */
	@BeforeEach
	void experiments() throws Exception
	{
		// The directory must exist before createXmlFile writes there; the path it returns is
		// resolved from the root, hence the leading slash.
		new File("/JBoss-2.4.4/xmldatafiles").mkdirs();
		sql("INSERT INTO EMPLOYEE (EMP_CODE, EMP_FNAME, EMP_MNAME, EMP_LNAME) VALUES ('E001', 'Asha', 'K', 'Rao')",
				"INSERT INTO PROJECT (PROJ_CODE, DESCR) VALUES ('P01', 'Film coating')",
				"INSERT INTO EXPR_AIM (AIM_CODE, DESCR) VALUES ('A01', 'Improve stability')",
				"INSERT INTO PROCESS (PROC_CODE, DESCR) VALUES ('MIX', 'Mixing'), ('COAT', 'Coating')",
				"INSERT INTO EXPR_HDR (EXPR_NO, EXPR_DATE, EXPR_EMP__CODE, PROJ_CODE, AIM_CODE, EXPR_AIM, KEY_WORD_SEARCH) VALUES "
						+ "('EX1', DATE '2024-03-15', 'E001', 'P01', 'A01', 'Stable coat', 'tablet Coating polymer'), "
						+ "('EX2', DATE '2024-03-10', NULL, NULL, NULL, 'Trial', 'coating trial'), "
						+ "('EX3', DATE '2024-03-20', NULL, NULL, NULL, 'Granules', 'granulation')",
				"INSERT INTO EXPR_ROUTE (EXPR_NO, TRAN_ID__EXP_PROC, PROC_CODE) VALUES ('EX1', 'T01', 'MIX'), ('EX1', 'T02', 'COAT'), ('EX3', 'T03', 'MIX')",
				"INSERT INTO EXPR_PROCESS (TRAN_ID, OBSERV_PARM) VALUES ('T01', 'Viscosity rose'), ('T02', 'low viscosity film'), ('T03', 'no change')",
				"INSERT INTO EXPR_LEAR_DET (TRAN_ID, EXPR_NO, EXPERIMENT_LEARNING) VALUES ('L01', 'EX1', 'Mix longer'), ('L02', 'EX1', 'Coat thinner')");
		file = call(bean, "createXmlFile");
		assertTrue(new File("/" + file).isFile(), file);
	}

	@AfterEach
	void deleteFile()
	{
		// Deletes the result file so the next test starts from a fresh one.
		new File("/" + file).delete();
	}

	/** Searches into the file, reads the results among the root's nodes 0..stop-1 back, answers the count. */
	private String search(String term, String type, String stop) throws Exception
	{
		// The order is needed: the write fills the file, the read loads root nodes 0 to stop-1
		// into the bean, and the count is taken from the file.
		call(bean, "ReadWriteData", term, type, file);
		call(bean, "readExpXml", file, "0", stop, "0");
		return call(bean, "readCountExpXml", file);
	}

	@Test
	void keywordSearchWritesTheFoundExperimentsAndReadsThemBackByPage() throws Exception
	{
		// COATING matches EX1's 'Coating' and EX2's 'coating', so keyword matching ignores case;
		// readCountExpXml answers 9 for this result.
		assertEquals("9", search("COATING", "Keyword", "11"));
		assertEquals("[EX1, EX2]", call(bean, "getExpNoXml"));
		assertEquals("[15/03/2024, 10/03/2024]", call(bean, "getExpDateXml"));
		// EX2 has no employee, so its name is two spaces. Project and aim come back null, and
		// route steps and learning lines come back as empty lists.
		assertEquals("[Asha K Rao,   ]", call(bean, "getEmpNameXml"));
		assertEquals("[Film coating, null]", call(bean, "getProjNameXml"));
		assertEquals("[Improve stability, null]", call(bean, "getExpAimDescrXml"));
		assertEquals("[[T01, T02], []]", call(bean, "getProcessCodeXml"));
		assertEquals("[[Mixing, Coating], []]", call(bean, "getProcessDescrXml"));
		assertEquals("[[Mix longer, Coat thinner], []]", call(bean, "getLearningXml"));

		// Reading only node 9 loads EX2 alone, and its picture name comes back as Picture2.jpg.
		call(bean, "readExpXml", file, "9", "10", "1");
		assertEquals("[EX2]", call(bean, "getExpNoXml"));
		assertEquals("[Picture2.jpg]", call(bean, "getExpPictureXml"));
	}

	@Test
	void otherTypesSearchTheProcessObservationsOnceAnExperiment() throws Exception
	{
		// The observation search matches both of EX1's route steps yet lists EX1 once; EX3's 'no
		// change' does not match.
		assertEquals("7", search("viscosity", "Observation", "8"));
		assertEquals("[EX1]", call(bean, "getExpNoXml"));
		assertEquals("[[Mixing, Coating]]", call(bean, "getProcessDescrXml"));
	}

	@Test
	void aFailedSearchIsThrownWritesNoResultsAndClosesItsConnection() throws Exception
	{
		// Dropping EXPR_HDR makes the search query fail.
		sql("DROP TABLE EXPR_HDR");
		String open = openSessions();
		assertThrows(InvocationTargetException.class, () -> call(bean, "ReadWriteData", "coating", "Keyword", file));
		// The file is still empty after the failure, so a failed search leaves no partial results.
		assertEquals(0, new File("/" + file).length());
		assertEquals(open, openSessions());
	}
}
