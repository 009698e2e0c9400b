/*
 * Does the post-save work for a project form from its saved XML rows: Detail1 for the project,
 * Detail2 for tasks, Detail3 for task resources. In edit saves a changed extended end date is
 * written and raises the row's NO_RESCHEDULE, while a removed one is cleared. A resource in status
 * 2 gets its end date fixed and can close its task and then the project, with the project's
 * elapsed time from findTimeReq less holidays from countHoliday. Between the header and task
 * passes, updateCriticalPath splits database activity paths with getPathList and stores the
 * longest. When enabled, changed values are kept in instance maps for a forced audit trail.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.system.config.ConnDriver;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.ejb.ptr.ForcedUpdAuditTrail;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The stateless bean keeps working state in instance fields, so call order matters. postSaveRec
 * sets isAuditTrailOpt before it calls updateCriticalPath. updateCriticalPath reads that flag and
 * adds critical_path to HeaderHashMapPassed. postSaveRec then hands all three maps to the audit
 * trail at the end.
 */
@Stateless
public class ProjectRndPostSave extends ValidatorEJB implements ProjectRndPostSaveRemote,ProjectRndPostSaveLocal
{
	/**
	 * Holds the row count of the last UPDATE run in postSaveRec. In updateCriticalPath it holds
	 * the number of projects already storing the new critical path, and a value of 0 there adds
	 * CP_REMINDER=1 to the project update.
	 */
	int count = 0;
	ForcedUpdAuditTrail auditTrail = null;
	/**
	 * Receives the header, task and task-resource maps, in that order, just before
	 * ForcedUpdAuditTrail is built.
	 */
	ArrayList projectArrForAudit = new ArrayList();
	/**
	 * Becomes true when TRANSETUP has a row for window W_PROJECT_RND with AUDIT_TRAIL_OPT '1'. It
	 * decides whether changed values are copied into the three maps below.
	 */
	boolean isAuditTrailOpt = false;
	/**
	 * Header audit values keyed by column name. critical_path comes from updateCriticalPath.
	 * start_date__actual, end_date, tot_comp_time and proj_status are added only when the project
	 * is closed.
	 */
	HashMap HeaderHashMapPassed = new HashMap();
	/**
	 * Task audit values keyed by "projCode-lineNo" of the task. Each value is a map of end_date,
	 * start_date__actual and task_status.
	 */
	HashMap ProjTaskHashMapPassed = new HashMap();
	/**
	 * Resource audit values keyed by "projCode-lineNo" of the resource row. Each value is a map
	 * holding only end_date.
	 */
	HashMap ProjTaskResHashMapPassed = new HashMap();
	HashMap hmForTask=null;
	HashMap hmForTaskRes=null;
	
	/**
	 * Returns an empty string when processing completes. Any SQL or other failure is logged and
	 * rethrown as ITMException, including a non-numeric line number or a date that sdf cannot
	 * parse. The reschedule SELECTs read through a second connection opened here, while every
	 * write goes through the caller's conn, which this method never commits or closes.
	 */
	@Override
	public String postSaveRec(String str, String tranId, String windowName, String editFlag , String xtraPrms,Connection conn) throws RemoteException,ITMException
	{
		System.out.println("\n\n-----editFlag in Tomas :  "+editFlag);

		String projCode = null;
		String loginSite = null;
		String lineNo = null;
		String sql = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection validatorConn = null;
		double tot_time_reqd=0;
		String stDate = "";
		String ext_end_date = null;
		Date extEndDateDomF = null;
		Date extEndDateDBF = null;
		java.sql.Date endDate = null;
		java.sql.Date actStartDate = null;
		String startDate = null;
		String timeUnit = null;
		String applDateFmt = "";
		String dbDateFmt = "";

		try
		{
			GenericUtility genericUtility = GenericUtility.getInstance();
			// This second connection, named DriverValidator, serves only the TRANSETUP check and
			// the SELECTs that fetch each row's stored NO_RESCHEDULE and EXT_END_DATE. The finally
			// block closes it.
			validatorConn = new ConnDriver().getConnectDB("DriverValidator");
			try{
				// If either format cannot be read, the error is only logged. The format then stays
				// an empty string and processing goes on.
				applDateFmt = getApplDateFormat();
				dbDateFmt = getDBDateFormat();
			} catch(Exception e)
			{
				System.out.println("Exception :[nProjectRndPostEJB]While Getting Date Format" + e.getMessage());
			}

			// sdf parses every ext_end_date from the document and also re-reads the stored dates.
			// Screen and database values are therefore compared as Date objects built with the
			// same pattern.
			SimpleDateFormat sdf = new SimpleDateFormat(applDateFmt);
			new SimpleDateFormat(dbDateFmt);
			System.out.println("Inside postsaverec ---" + str);
			// ext_end_date, extEndDateDomF, extEndDateDBF and stDate are reset for each row, so a
			// row without an ext_end_date value does not keep the value of the row before it.
			Document detailDom = parseString(str);

			/**********************************Project Header***********************************************************/
			System.out.println("\n-------------Detail1-----------------\n");

			// Each Detail1 element is one project header row. Its children are matched by tag
			// name, and the text of each child's first node is the value.
			NodeList parentNodeList = detailDom.getElementsByTagName("Detail1");
			System.out.println("parentNodeListlength is -->" + parentNodeList.getLength());

			for (int loopCount = 0; loopCount < parentNodeList.getLength(); loopCount++) {
				ext_end_date = null;
				extEndDateDomF = null;
				extEndDateDBF = null;
				stDate = "";
				Node parentNode = parentNodeList.item(loopCount);
				NodeList childNodeList = parentNode.getChildNodes();
				int childnodelength = childNodeList.getLength();
				System.out.println("childnodelength is -->" + childnodelength);
				for (int ctr = 0; ctr < childnodelength; ctr++) {
					Node childNode = childNodeList.item(ctr);
					String childnodename = childNode.getNodeName();

					// proj_code and site_code are read without a null check on the first child, so
					// these elements must carry text. Neither variable is reset per row. The last
					// projCode goes to updateCriticalPath, and the last loginSite is the site
					// whose holidays findTimeReq subtracts in the Detail3 pass.
					if (childnodename.equals("proj_code")) {
						projCode = childNode.getFirstChild().getNodeValue().trim();
						System.out.println("projCode in:  " + projCode);
					}else
					if (childnodename.equals("site_code")) {
						loginSite =  childNode.getFirstChild().getNodeValue().trim();
						System.out.println("loginSite in:  " + loginSite);
					}
					else
					if (childnodename.equals("ext_end_date")) {
						// An empty ext_end_date element has no text child. ext_end_date then stays
						// null for this row, which counts as no date on screen.
						if(childNode.getFirstChild() != null){
							ext_end_date =  childNode.getFirstChild().getNodeValue();
							System.out.println("ext_end_date in:  " + ext_end_date);
						}
						else{
							System.out.println("ext_end_date is null:  ");
						}
						if(ext_end_date != null){
							extEndDateDomF = sdf.parse(ext_end_date);
							System.out.println("extEndDateDomF in:  " + extEndDateDomF);
							// stDate is the screen date rewritten as dd-MMM-yy, with the month
							// abbreviation from the JVM default locale. It becomes the text inside
							// the EXT_END_DATE literal of the reschedule UPDATE, so the database
							// does the conversion.
							SimpleDateFormat sdfOut = new SimpleDateFormat("dd-MMM-yy");
							stDate = sdfOut.format(extEndDateDomF);
							System.out.println("stDate in:  " + stDate);
						}
					}
				}
				// Only a row whose project code is known reaches the database. The reschedule
				// check needs the project's current NO_RESCHEDULE and EXT_END_DATE.
				if (projCode != null) {
					sql = "SELECT NO_RESCHEDULE,EXT_END_DATE FROM PROJECT WHERE PROJ_CODE=?";
					System.out.println("Select SQL :: " + sql);
					PreparedStatement st = validatorConn.prepareStatement(sql);
					st.setString(1, projCode);
					ResultSet rs1 = st.executeQuery();

					if (rs1.next()) {
						String reschedule = rs1.getString("NO_RESCHEDULE");
						java.sql.Date extEndDateDB = rs1.getDate("ext_end_date");
						System.out.println("reschedule : "+  reschedule);
						System.out.println("extEndDateDB: "+ extEndDateDB);

						// The stored date is printed with the fixed pattern dd/MM/yy and read back
						// with sdf. It thus passes through the same application pattern as the
						// screen value before compareTo. A null stored date leaves extEndDateDBF
						// null.
						SimpleDateFormat sdfOut2 = new SimpleDateFormat("dd/MM/yy");
						if(extEndDateDB != null){
							extEndDateDBF = sdf.parse(sdfOut2.format(extEndDateDB));
							System.out.println("extEndDateDBF in:  " + extEndDateDBF);
						}
						// A null NO_RESCHEDULE counts as 0, so the first accepted change writes 1.
						// A non-numeric value makes parseInt throw and the save fails with
						// ITMException.
						if(reschedule==null)
						{
							reschedule="0";
						}
						int reschedulecount = Integer.parseInt(reschedule);
						System.out.println("reschedule before: "+  reschedulecount);
						System.out.println("reschedule after: "+(reschedulecount+1));

						try {
							// The reschedule logic runs only for edit saves, where editFlag is
							// "E". For any other flag the stored row is read and left as it is.
							if (editFlag.equals("E")) {
								boolean dateOnScreen = false;
								boolean dateChanged = false;
								System.out.println("before setting --> val is -->"+dateOnScreen+" && val1 is --> " + dateChanged);

								// The four checks below cover every pairing of screen date and
								// stored date. Only this first one writes: it clears the stored
								// extended end date when the screen has none, and leaves
								// NO_RESCHEDULE unchanged.
								if(ext_end_date == null && extEndDateDB != null){
									System.out.println(" extEndDateDom is 'NULL' && extEndDateDB is '"+extEndDateDB+"' ");
									dateOnScreen = false;
									System.out.println("extEndDateDom == null && extEndDateDB != null : "+dateOnScreen);

									String sql1 = "UPDATE PROJECT SET EXT_END_DATE = '' WHERE PROJ_CODE =?";
									System.out.println("sql :::::::::::::::::: " + sql1);
									PreparedStatement pstmt1 = conn.prepareStatement(sql1);
									pstmt1.setString(1, projCode);
									count = pstmt1.executeUpdate();
									System.out.println("NO. OF RECORDS UPDATED IN  PROJECT IS :::::::::::::::::: "+  count);
									pstmt1.close();
									pstmt1 = null;
								}
								// Together with the next check, this makes dateOnScreen true
								// exactly when the row carried an ext_end_date, whatever is
								// stored.
								if(ext_end_date != null && extEndDateDB == null){
									System.out.println(" extEndDateDom is '"+ext_end_date+"' && extEndDateDB is 'NULL' ");
									dateOnScreen = true;
									System.out.println("extEndDateDom != null && extEndDateDB == null : "+dateOnScreen);
								}
								if(ext_end_date != null && extEndDateDB != null){
									System.out.println(" extEndDateDom is '"+ext_end_date+"' && extEndDateDB is '"+extEndDateDB+"' ");
									dateOnScreen = true;
									System.out.println("extEndDateDom != null && extEndDateDB == null : "+dateOnScreen);
								}
								if(ext_end_date == null && extEndDateDB == null){
									System.out.println(" extEndDateDom is 'NULL' && extEndDateDB is 'NULL' ");
									dateOnScreen = false;
									System.out.println("extEndDateDom == null && extEndDateDB == null : "+dateOnScreen);
								}
								// dateChanged is true when the new date differs from the stored one, or
								// when nothing was stored before. The count goes up only when
								// there is a date on screen (dateOnScreen) and it has changed (dateChanged).
								if(extEndDateDomF != null && extEndDateDBF != null  ){
									System.out.println(" extEndDateDomF "+extEndDateDomF);
									System.out.println(" extEndDateDBF "+extEndDateDBF);
									System.out.println("extEndDateDomF.compareTo(extEndDateDBF) == 0 : "+extEndDateDomF.compareTo(extEndDateDBF));
									if(extEndDateDomF.compareTo(extEndDateDBF) == 0){
										dateChanged = false;
										System.out.println("extEndDateDomF.compareTo(extEndDateDBF) == 0 : "+dateChanged);
									}
									else{
										dateChanged = true;
										System.out.println("inside else val1 : "+dateChanged);
									}
								}else if(extEndDateDomF != null && extEndDateDBF == null){
									dateChanged = true;
									System.out.println("extEndDateDomF != null && extEndDateDBF == null : "+dateOnScreen);
								}else {
									dateChanged = false;
								}
								System.out.println("after setting --> val is -->"+dateOnScreen+" && val1 is --> " + dateChanged);

								// Example: stored NO_RESCHEDULE 2 and a screen date different from
								// the stored one give NO_RESCHEDULE = 3, with EXT_END_DATE set
								// from stDate. An equal date, or no screen date, leaves both
								// columns as they are.
								if(dateOnScreen && dateChanged){
									System.out.println("reschedule before: "+  reschedulecount);
									System.out.println("reschedule after: "+(reschedulecount+1));
									System.out.println("Update True");
									String sql1 = "UPDATE PROJECT SET NO_RESCHEDULE = "+(reschedulecount+1)+", EXT_END_DATE = '"+stDate+"' WHERE PROJ_CODE =?";
									System.out.println("sql :::::::::::::::::: " + sql1);
									PreparedStatement pstmt1 = conn.prepareStatement(sql1);
									pstmt1.setString(1, projCode);
									count = pstmt1.executeUpdate();
									System.out.println("NO. OF RECORDS UPDATED IN  PROJECT IS :::::::::::::::::: "+  count);
									pstmt1.close();
									pstmt1 = null;
								}else{
									System.out.println("Update false");
								}
							}
						} catch (SQLException e) {
							System.out.println("Exception inside upddate "+ e.getMessage());
							throw new ITMException(e);
						}
					}
					// Closing the statement also closes rs1, as JDBC requires of a statement's
					// open result set.
					st.close();
					st = null;
				}
			}

			// check whether forced audit trail is enabled for the project window
			int countAuditTrail=0;
			// Any positive count turns on audit collection for the rest of this call, including
			// the critical path step that follows.
			pstmt = validatorConn.prepareStatement("SELECT COUNT(1) FROM TRANSETUP WHERE UPPER(TRAN_WINDOW)='W_PROJECT_RND' AND AUDIT_TRAIL_OPT='1'");
			rs=pstmt.executeQuery();

			if(rs.next())
			{
				countAuditTrail=rs.getInt(1);
			}
			rs.close();
			pstmt.close();

			if(countAuditTrail > 0)
			{
				isAuditTrailOpt = true;
			}

			// Runs once, with the project code from the last Detail1 row, before tasks and
			// resources are processed. It must come after the TRANSETUP check, because it adds the
			// new critical path to HeaderHashMapPassed only when isAuditTrailOpt is already true.
			// Any exception it throws ends the save.
			updateCriticalPath(projCode, conn);

			/**********************************End of Header Entry/Start of ProjectTask Entry***********************************************************/
			System.out.println("\n-------------Detail2-----------------\n");

			// Each Detail2 element is a task row. It goes through the same four date checks and
			// the same reschedule rule as the header, but is keyed by project code and line number
			// in PROJ_TASK.
			NodeList parentProjectTask = detailDom.getElementsByTagName("Detail2");
			System.out.println("parentNodeListlength is -->" + parentProjectTask.getLength());

			for (int loopProjectTask = 0; loopProjectTask < parentProjectTask.getLength(); loopProjectTask++) {
				ext_end_date = null;
				extEndDateDomF = null;
				extEndDateDBF = null;
				stDate = "";
				Node parentNodeProject = parentProjectTask.item(loopProjectTask);
				NodeList childNodeListProject = parentNodeProject.getChildNodes();
				int childnodelengthProject = childNodeListProject.getLength();
				System.out.println("childnodelength is -->" + childnodelengthProject);
				for (int ctr = 0; ctr < childnodelengthProject; ctr++) {
					Node childNode = childNodeListProject.item(ctr);
					String childnodename = childNode.getNodeName();

					if (childnodename.equals("proj_code")) {
						projCode = childNode.getFirstChild().getNodeValue().trim();
						System.out.println("projCode in:  " + projCode);
					}else
					if (childnodename.equals("line_no")) {
						lineNo = childNode.getFirstChild().getNodeValue().trim();
						System.out.println("lineNo in:  " + lineNo);
					}
					else
					if (childnodename.equals("ext_end_date")) {
						if(childNode.getFirstChild() != null){
							ext_end_date =  childNode.getFirstChild().getNodeValue();
							System.out.println("ext_end_date in:  " + ext_end_date);
						}
						else{
							System.out.println("ext_end_date is null:  ");
						}
						if(ext_end_date != null){
							extEndDateDomF = sdf.parse(ext_end_date);
							System.out.println("extEndDateDomF in:  " + extEndDateDomF);
							SimpleDateFormat sdfOut = new SimpleDateFormat("dd-MMM-yy");
							stDate = sdfOut.format(extEndDateDomF);
							System.out.println("stDate in:  " + stDate);
						}
					}
				}

				// Both keys are needed. projCode and lineNo are declared outside the loop, so a
				// row lacking one of these elements reuses the value of an earlier row, even a
				// header row for projCode.
				if (projCode != null && lineNo != null ) {
					int line_no_int=0;
					// An empty line_no counts as 0. Any non-numeric text makes parseInt throw, and
					// the whole save fails with ITMException.
					if (lineNo.length() == 0)
						line_no_int = 0;
					else
						line_no_int = Integer.parseInt(lineNo);
					// The line number is a parsed int, so it goes into the SQL text directly,
					// while the project code stays a bound parameter.
					sql = "SELECT NO_RESCHEDULE,ext_end_date FROM PROJ_TASK WHERE PROJ_CODE=? AND LINE_NO="+line_no_int+" ";
					System.out.println("Select SQL :: " + sql);
					PreparedStatement st = validatorConn.prepareStatement(sql);
					st.setString(1, projCode);
					ResultSet rs1 = st.executeQuery();

					if (rs1.next()) {
						String reschedule = rs1.getString("NO_RESCHEDULE");
						java.sql.Date extEndDateDB = rs1.getDate("ext_end_date");
						System.out.println("reschedule : "+  reschedule);
						System.out.println("extEndDateDB: "+ extEndDateDB);
						SimpleDateFormat sdfOut2 = new SimpleDateFormat("dd/MM/yy");
						if(extEndDateDB != null){
							extEndDateDBF = sdf.parse(sdfOut2.format(extEndDateDB));
							System.out.println("extEndDateDBF in:  " + extEndDateDBF);
						}
						if(reschedule==null)
						{
							reschedule="0";
						}
						int reschedulecount = Integer.parseInt(reschedule);
						System.out.println("reschedule before: "+  reschedulecount);
						System.out.println("reschedule after: "+(reschedulecount+1));

						try {
							// Same decision as for the header. The stored date is cleared when the
							// screen has none. NO_RESCHEDULE goes up by one only when a screen
							// date differs from the stored one, or nothing was stored.
							if (editFlag.equals("E")) {
								boolean dateOnScreen = false;
								boolean dateChanged = false;
								System.out.println("before setting --> val is -->"+dateOnScreen+" && val1 is --> " + dateChanged);

								if(ext_end_date == null && extEndDateDB != null){
									System.out.println(" extEndDateDom is 'NULL' && extEndDateDB is '"+extEndDateDB+"' ");
									dateOnScreen = false;
									System.out.println("extEndDateDom == null && extEndDateDB != null : "+dateOnScreen);

									String sql1 = "UPDATE PROJ_TASK SET EXT_END_DATE = '' WHERE PROJ_CODE =? AND LINE_NO="+line_no_int+"";
									System.out.println("sql :::::::::::::::::: " + sql1);
									PreparedStatement pstmt1 = conn.prepareStatement(sql1);
									pstmt1.setString(1, projCode);
									count = pstmt1.executeUpdate();
									System.out.println("NO. OF RECORDS UPDATED IN  PROJ_TASK_RES IS :::::::::::::::::: "+  count);
									pstmt1.close();
									pstmt1 = null;
								}
								if(ext_end_date != null && extEndDateDB == null){
									System.out.println(" extEndDateDom is '"+ext_end_date+"' && extEndDateDB is 'NULL' ");
									dateOnScreen = true;
									System.out.println("extEndDateDom != null && extEndDateDB == null : "+dateOnScreen);
								}
								if(ext_end_date != null && extEndDateDB != null){
									System.out.println(" extEndDateDom is '"+ext_end_date+"' && extEndDateDB is '"+extEndDateDB+"' ");
									dateOnScreen = true;
									System.out.println("extEndDateDom != null && extEndDateDB == null : "+dateOnScreen);
								}
								if(ext_end_date == null && extEndDateDB == null){
									System.out.println(" extEndDateDom is 'NULL' && extEndDateDB is 'NULL' ");
									dateOnScreen = false;
									System.out.println("extEndDateDom == null && extEndDateDB == null : "+dateOnScreen);
								}
								if(extEndDateDomF != null && extEndDateDBF != null  ){
									System.out.println(" extEndDateDomF "+extEndDateDomF);
									System.out.println(" extEndDateDBF "+extEndDateDBF);
									System.out.println("extEndDateDomF.compareTo(extEndDateDBF) == 0 : "+extEndDateDomF.compareTo(extEndDateDBF));
									if(extEndDateDomF.compareTo(extEndDateDBF) == 0){
										dateChanged = false;
										System.out.println("extEndDateDomF.compareTo(extEndDateDBF) == 0 : "+dateChanged);
									}
									else{
										dateChanged = true;
										System.out.println("inside else val1 : "+dateChanged);
									}
								}else if(extEndDateDomF != null && extEndDateDBF == null){
									dateChanged = true;
									System.out.println("extEndDateDomF != null && extEndDateDBF == null : "+dateOnScreen);
								}else {
									dateChanged = false;
								}
								System.out.println("after setting --> val is -->"+dateOnScreen+" && val1 is --> " + dateChanged);

								if(dateOnScreen && dateChanged){
									System.out.println("reschedule before: "+  reschedulecount);
									System.out.println("reschedule after: "+(reschedulecount+1));
									System.out.println("Update True");
									String sql1 = "UPDATE PROJ_TASK SET NO_RESCHEDULE = "+(reschedulecount+1)+", EXT_END_DATE = '"+stDate+"' WHERE PROJ_CODE =? AND LINE_NO="+line_no_int+"";
									System.out.println("sql :::::::::::::::::: " + sql1);
									PreparedStatement pstmt1 = conn.prepareStatement(sql1);
									pstmt1.setString(1, projCode);
									count = pstmt1.executeUpdate();
									System.out.println("NO. OF RECORDS UPDATED IN  PROJ_TASK_RES IS :::::::::::::::::: "+  count);
									pstmt1.close();
									pstmt1 = null;
								}else{
									System.out.println("Update false");
								}
							}
						} catch (SQLException e) {
							System.out.println("Exception inside upddate "+ e.getMessage());
							throw new ITMException(e);
						}
					}
					st.close();
					st = null;
				}
			}

			/*************************************End Project Task Table / Start of Task Resource**************************************************************/
			String resExtEndDate = null;
			Date resExtEndDateDomF = null;
			Date resExtEndDateDBF = null;
			String resStDate = "";
			System.out.println("\n-------------Detail3-----------------\n");
			String lineNoTsk = "";
			String resStatus = null;

			NodeList parentTaskRes = detailDom.getElementsByTagName("Detail3");
			System.out.println("parentNodeListlength is -->" + parentTaskRes.getLength());

			for (int loopTaskRes = 0; loopTaskRes < parentTaskRes.getLength(); loopTaskRes++) {
				resExtEndDate = null;
				resExtEndDateDomF = null;
				resExtEndDateDBF = null;
				resStDate = "";
				NodeList childNodeList1 = parentTaskRes.item(loopTaskRes).getChildNodes();
				int childnodelength1 = childNodeList1.getLength();

				for (int ctr1 = 0; ctr1 < childnodelength1; ctr1++) {
					Node childNode1 = childNodeList1.item(ctr1);
					String childnodename1 = childNode1.getNodeName();
					// Unlike the earlier passes, these are independent ifs. proj_code is also not
					// trimmed here.
					if (childnodename1.equals("proj_code")) {
						projCode = childNode1.getFirstChild().getNodeValue();
						System.out.println("projCode in:  " + projCode);
					}
					if (childnodename1.equals("line_no")) {
						lineNo = childNode1.getFirstChild().getNodeValue().trim();
						System.out.println("lineNo in:  " + lineNo);
					}
					// line_no__tsk is the line number of the task this resource belongs to. It
					// drives the task and project closing checks further down.
					if (childnodename1.equals("line_no__tsk")) {
						lineNoTsk = childNode1.getFirstChild().getNodeValue().trim();
						System.out.println("lineNoTsk in:  " + lineNoTsk);
					}
					if (childnodename1.equals("ext_end_date")) {
						if(childNode1.getFirstChild() != null){
							resExtEndDate = childNode1.getFirstChild().getNodeValue();
							System.out.println("extEndDateDom in:  " + resExtEndDate);
						}
						else{
							System.out.println("ext_end_date is null:  ");
						}
						if(resExtEndDate != null){
							resExtEndDateDomF = sdf.parse(resExtEndDate);
							System.out.println("extEndDateDomF in:  " + resExtEndDateDomF);
							SimpleDateFormat sdfOut = new SimpleDateFormat("dd-MMM-yy");
							resStDate = sdfOut.format(resExtEndDateDomF);
							System.out.println("stDate in:  " + resStDate);
						}
					}
					if (childnodename1.equals("status")) {
						resStatus = childNode1.getFirstChild().getNodeValue().trim();
						System.out.println("resStatus:  " + resStatus);
					}
				}

				// Same reschedule check as in the task pass, run against PROJ_TASK_RES by the
				// resource's own line_no.
				if (projCode != null && lineNo != null ) {
					int line_no_int=0;
					if (lineNo.length() == 0)
						line_no_int = 0;
					else
						line_no_int = Integer.parseInt(lineNo);
					sql = "SELECT NO_RESCHEDULE,EXT_END_DATE FROM PROJ_TASK_RES WHERE PROJ_CODE=? AND LINE_NO="+line_no_int+" ";
					System.out.println("Select SQL :: " + sql);
					PreparedStatement st = validatorConn.prepareStatement(sql);
					st.setString(1, projCode);
					ResultSet rs1 = st.executeQuery();

					if (rs1.next()) {
						String reschedule = rs1.getString("NO_RESCHEDULE");
						java.sql.Date extEndDateDB = rs1.getDate("EXT_END_DATE");
						System.out.println("reschedule : "+  reschedule);
						System.out.println("extEndDateDB: "+ extEndDateDB);
						SimpleDateFormat sdfOut2 = new SimpleDateFormat("dd/MM/yy");
						if(extEndDateDB != null){
							resExtEndDateDBF = sdf.parse(sdfOut2.format(extEndDateDB));
							System.out.println("extEndDateDBF in:  " + resExtEndDateDBF);
						}
						if(reschedule==null)
						{
							reschedule="0";
						}

						try {
							if (editFlag.equals("E")) {
								boolean dateOnScreen = false;
								boolean dateChanged = false;
								System.out.println("before setting --> val is -->"+dateOnScreen+" && val1 is --> " + dateChanged);

								if(resExtEndDate == null && extEndDateDB != null){
									System.out.println(" extEndDateDom is 'NULL' && extEndDateDB is '"+extEndDateDB+"' ");
									dateOnScreen = false;
									System.out.println("extEndDateDom == null && extEndDateDB != null : "+dateOnScreen);

									String sql1 = "UPDATE PROJ_TASK_RES SET EXT_END_DATE = '' WHERE PROJ_CODE =? AND LINE_NO="+line_no_int+"";
									System.out.println("sql :::::::::::::::::: " + sql1);
									PreparedStatement pstmt1 = conn.prepareStatement(sql1);
									pstmt1.setString(1, projCode);
									count = pstmt1.executeUpdate();
									System.out.println("NO. OF RECORDS UPDATED IN  PROJ_TASK_RES IS :::::::::::::::::: "+  count);
									pstmt1.close();
									pstmt1 = null;
								}
								if(resExtEndDate != null && extEndDateDB == null){
									System.out.println(" extEndDateDom is '"+resExtEndDate+"' && extEndDateDB is 'NULL' ");
									dateOnScreen = true;
									System.out.println("extEndDateDom != null && extEndDateDB == null : "+dateOnScreen);
								}
								if(resExtEndDate != null && extEndDateDB != null){
									System.out.println(" extEndDateDom is '"+resExtEndDate+"' && extEndDateDB is '"+extEndDateDB+"' ");
									dateOnScreen = true;
									System.out.println("extEndDateDom != null && extEndDateDB == null : "+dateOnScreen);
								}
								if(resExtEndDate == null && extEndDateDB == null){
									System.out.println(" extEndDateDom is 'NULL' && extEndDateDB is 'NULL' ");
									dateOnScreen = false;
									System.out.println("extEndDateDom == null && extEndDateDB == null : "+dateOnScreen);
								}
								if(resExtEndDateDomF != null && resExtEndDateDBF != null  ){
									System.out.println("extEndDateDom != null && extEndDateDB == null : "+dateOnScreen);
									System.out.println(" extEndDateDomF "+resExtEndDateDomF);
									System.out.println(" extEndDateDBF "+resExtEndDateDBF);
									System.out.println("extEndDateDomF.compareTo(extEndDateDBF) == 0 : "+resExtEndDateDomF.compareTo(resExtEndDateDBF));
									if(resExtEndDateDomF.compareTo(resExtEndDateDBF) == 0){
										dateChanged = false;
										System.out.println("extEndDateDomF.compareTo(extEndDateDBF) == 0 : "+dateChanged);
									}
									else{
										dateChanged = true;
										System.out.println("inside else val1 : "+dateChanged);
									}
								}else if(resExtEndDateDomF != null && resExtEndDateDBF == null){
									dateChanged = true;
									System.out.println("extEndDateDomF != null && extEndDateDBF == null : "+dateOnScreen);
								}else {
									dateChanged = false;
								}
								System.out.println("after setting --> val is -->"+dateOnScreen+" && val1 is --> " + dateChanged);

								if(dateOnScreen && dateChanged){
									// The count is parsed only when an update is due, so a
									// non-numeric NO_RESCHEDULE fails the save only in that case.
									int reschedulecount = Integer.parseInt(reschedule);
									System.out.println("reschedule before: "+  reschedulecount);
									System.out.println("reschedule after: "+(reschedulecount+1));
									System.out.println("Update True");
									String sql1 = "UPDATE PROJ_TASK_RES SET NO_RESCHEDULE = "+(reschedulecount+1)+", EXT_END_DATE = '"+resStDate+"' WHERE PROJ_CODE =? AND LINE_NO="+line_no_int+"";
									System.out.println("sql :::::::::::::::::: " + sql1);
									PreparedStatement pstmt1 = conn.prepareStatement(sql1);
									pstmt1.setString(1, projCode);
									count = pstmt1.executeUpdate();
									System.out.println("NO. OF RECORDS UPDATED IN  PROJ_TASK_RES IS :::::::::::::::::: "+  count);
									pstmt1.close();
									pstmt1 = null;
								}else{
									System.out.println("Update false");
								}
							}
						} catch (SQLException e) {
							System.out.println("Exception inside upddate "+ e.getMessage());
							throw new ITMException(e);
						}
					}
					else
					{
						// A missing resource row skips the reschedule check, but not the status 2
						// handling below.
						System.out.println(" * * * * No record selected * * * * ");
					}
					st.close();
					st = null;
				}

				// This branch runs for every resource row in status 2, whatever editFlag is. It
				// uses the caller's connection, so it sees the updates made earlier in this same
				// call.
				if ("2".equalsIgnoreCase(resStatus)) // 2 - USE
				{
					// end date is EXT_END_DATE, or EXP_END_DATE when no extension is given
					pstmt = conn.prepareStatement("SELECT (CASE WHEN EXT_END_DATE IS NULL THEN EXP_END_DATE ELSE EXT_END_DATE END)AS END_DATE  FROM PROJ_TASK_RES WHERE PROJ_CODE=? AND LINE_NO=?");
					pstmt.setString(1, projCode);
					pstmt.setString(2, lineNo);

					rs=pstmt.executeQuery();

					if(rs.next())
					{
						// endDate is declared outside the loop and keeps its previous value when
						// no row matches. If both end columns are null, endDate is null, the
						// endDate.toString() call below throws, and the save fails.
						endDate=rs.getDate("END_DATE");
					}
					rs.close();
					pstmt.close();

					// A UNIT_TIME of 'D' becomes "d". findTimeReq treats any unit other than
					// y/years or m/months as days.
					PreparedStatement stmt1 = conn.prepareStatement("SELECT UNIT_TIME,START_DATE FROM PROJ_TASK_RES WHERE PROJ_CODE = ? AND LINE_NO=?");
					stmt1.setString(1, projCode);
					stmt1.setString(2, lineNo);
					ResultSet rs3 = stmt1.executeQuery();
					if (rs3.next()) {
						startDate = rs3.getString("START_DATE");
						timeUnit = rs3.getString("UNIT_TIME");
						timeUnit = (timeUnit != null) ? timeUnit : "";
						if (timeUnit.equalsIgnoreCase("D")) {
							timeUnit = "d";
						}
						// startDate and endDate are converted from the DB date format into the
						// application format that findTimeReq reads. The result here only reaches
						// the log.
						tot_time_reqd = findTimeReq(conn,
							loginSite, timeUnit,
							genericUtility.getValidDateString(startDate,
								genericUtility.getDBDateFormat(),
								genericUtility.getApplDateFormat()),
							genericUtility.getValidDateString(endDate.toString(),
								genericUtility.getDBDateFormat(),
								genericUtility.getApplDateFormat()));

						System.out.println("[ Total time RESOURCE took ]" + tot_time_reqd);
					}
					stmt1.close();
					stmt1 = null;

					// Writes the effective end date into END_DATE. END_DATE thus becomes
					// EXT_END_DATE when an extension exists, and EXP_END_DATE otherwise.
					PreparedStatement pstmt1 = conn.prepareStatement("UPDATE PROJ_TASK_RES SET END_DATE = ? WHERE PROJ_CODE=? AND LINE_NO = ?");
					pstmt1.setDate(1, endDate);
					pstmt1.setString(2, projCode);
					pstmt1.setString(3, lineNo);
					pstmt1.executeUpdate();
					pstmt1.close();
					pstmt1 = null;
					System.out.println("[ -------isAuditTrailOpt---------]"+ isAuditTrailOpt);
					if(isAuditTrailOpt)
					{
						hmForTaskRes=new HashMap();
						String endDateStr=endDate!=null?genericUtility.getValidDateString(endDate.toString(),genericUtility.getDBDateFormat(),genericUtility.getApplDateFormat()):"";

						hmForTaskRes.put("end_date",endDateStr);

						// The key is "projCode-lineNo", so a second status 2 row with the same key
						// in one call replaces the first entry.
						ProjTaskResHashMapPassed.put(projCode+"-" + lineNo, hmForTaskRes);
					}

					// the task is closed only when all its resources are in status 2 or 3
					boolean allFinished=true;
					String selQry12="SELECT STATUS,LINE_NO__TSK FROM PROJ_TASK_RES WHERE PROJ_CODE=? AND LINE_NO__TSK =?";
					System.out.println("[ QUERY FIRED ]"+ selQry12);

					PreparedStatement pstmtJob = conn.prepareStatement(selQry12);
					pstmtJob.setString(1,projCode);
					pstmtJob.setString(2,lineNoTsk);
					ResultSet rsJob = pstmtJob.executeQuery();
					// Each row in status 2 or 3 keeps allFinished true. The first other status
					// sets it false and stops the scan. A task with no matching resource rows also
					// leaves allFinished true.
					while (rsJob.next()){

						String jobStatus=rsJob.getString("STATUS");
						lineNoTsk=rsJob.getString("LINE_NO__TSK");

						if ("2".equals(jobStatus.trim()) || "3".equals(jobStatus.trim())) {
							allFinished = true;
						}
						else
						{
							allFinished = false;
							System.out.println("[ jobStatus ]"+jobStatus);
							System.out.println("[ ALL JOBS NOT CLOSED SO BREAK ]");
							break;
						}
					}

					if(allFinished)
					{
						java.sql.Date actStartDateFrmProject=null;

						// The task's actual start is the earliest START_DATE among its resources.
						// startDate keeps the same value as a DB-format string for findTimeReq.
						String selQuery=" SELECT MIN(START_DATE) FROM PROJ_TASK_RES WHERE PROJ_CODE = ? AND LINE_NO__TSK = ?";
						System.out.println("[ QUERY FIRED ]"+ selQuery);
						PreparedStatement pstmtMin = conn.prepareStatement(selQuery);
						pstmtMin.setString(1,projCode);
						pstmtMin.setString(2,lineNoTsk);
						ResultSet rsMin = pstmtMin.executeQuery();
						if(rsMin.next()){
							actStartDate = rsMin.getDate(1);
							actStartDateFrmProject = actStartDate;
							startDate = rsMin.getString(1);
						}
						rsMin.close();
						pstmtMin.close();

						// Unit handling is the same as for the resource. Elapsed time runs from
						// the earliest resource start to this resource's end date, and is only
						// logged.
						PreparedStatement stmt1Tsk = conn.prepareStatement("SELECT UNIT_TIME FROM PROJ_TASK WHERE PROJ_CODE = ? AND LINE_NO=?");
						stmt1Tsk.setString(1, projCode);
						stmt1Tsk.setString(2, lineNoTsk);
						ResultSet rs2Tsk = stmt1Tsk.executeQuery();

						if (rs2Tsk.next()) {
							timeUnit = rs2Tsk.getString("UNIT_TIME");
							timeUnit = (timeUnit != null) ? timeUnit : "";
							if (timeUnit.equalsIgnoreCase("D")) {
								timeUnit = "d";
							}
							tot_time_reqd = findTimeReq(conn,
								loginSite, timeUnit,
								genericUtility.getValidDateString(startDate,
									genericUtility.getDBDateFormat(),
									genericUtility.getApplDateFormat()),
								genericUtility.getValidDateString(endDate.toString(),
									genericUtility.getDBDateFormat(),
									genericUtility.getApplDateFormat()));

							System.out.println("[ Total time RESOURCE took ]" + tot_time_reqd);
						}
						stmt1Tsk.close();
						stmt1Tsk = null;

						// Task status 4 is written with endDate as END_DATE. endDate is the end
						// date of the resource row that completed the set.
						String updTaskSql=" UPDATE PROJ_TASK SET END_DATE = ? ,START_DATE__ACTUAL = ? , TASK_STATUS = '4' WHERE PROJ_CODE = ? AND LINE_NO = ?";
						System.out.println("[ QUERY FIRED ]"+ updTaskSql);
						PreparedStatement pstmtTask = conn.prepareStatement(updTaskSql);
						pstmtTask.setDate(1, endDate);
						pstmtTask.setDate(2, actStartDate);
						pstmtTask.setString(3, projCode);
						pstmtTask.setString(4, lineNoTsk);
						// The project check runs only if the task row was updated. A lineNoTsk
						// that matches no PROJ_TASK row stops the chain here.
						if (pstmtTask.executeUpdate() > 0)
						{
							if(isAuditTrailOpt)
							{
								hmForTask=new HashMap();
								String endDateStr=endDate!=null?genericUtility.getValidDateString(endDate.toString(),genericUtility.getDBDateFormat(),genericUtility.getApplDateFormat()):"";
								String startDateStr=actStartDate!=null?genericUtility.getValidDateString(actStartDate.toString(),genericUtility.getDBDateFormat(),genericUtility.getApplDateFormat()):"";
								hmForTask.put("end_date",endDateStr);
								hmForTask.put("start_date__actual",startDateStr);
								hmForTask.put("task_status","4");
								ProjTaskHashMapPassed.put(projCode+"-" + lineNoTsk, hmForTask);
							}

							// the project is closed only when all its tasks are in status 4 or 6
							allFinished=true;
							String selQueryTskFromProject="SELECT TASK_STATUS FROM PROJ_TASK WHERE PROJ_CODE=?";
							System.out.println("[ QUERY FIRED ]"+ selQueryTskFromProject);

							PreparedStatement pstmtTskSts = conn.prepareStatement(selQueryTskFromProject);
							pstmtTskSts.setString(1,projCode);
							ResultSet rsTskSts = pstmtTskSts.executeQuery();
							// Same scan as for resources. Every task of the project must be in
							// status 4 or 6, and the task just closed already counts, because its
							// update used this connection.
							while (rsTskSts.next()){

								String jobStatusTsk=rsTskSts.getString("TASK_STATUS");

								System.out.println("[ TASK_STATUS ]"+jobStatusTsk);
								if ("4".equals(jobStatusTsk.trim()) || "6".equals(jobStatusTsk.trim())) {
									allFinished = true;
								}
								else
								{
									allFinished = false;
									System.out.println("[ ALL TASKS NOT CLOSED SO BREAK ]");
									break;
								}
							}

							if(allFinished)
							{
								// The project's actual start is the earliest START_DATE__ACTUAL
								// among its tasks. It replaces the task-level start held in
								// actStartDateFrmProject.
								PreparedStatement pstmtPrj = conn.prepareStatement(" SELECT MIN(START_DATE__ACTUAL) FROM PROJ_TASK WHERE PROJ_CODE=?");
								pstmtPrj.setString(1, projCode);
								ResultSet rsPrj = pstmtPrj.executeQuery();

								if(rsPrj.next())
								{
									actStartDateFrmProject = rsPrj.getDate(1);
									startDate=rsPrj.getString(1);
								}
								rsPrj.close();
								pstmtPrj.close();

								PreparedStatement stmt1PrjToTsk = conn.prepareStatement("SELECT UNIT_TIME FROM PROJECT WHERE PROJ_CODE = ?");
								stmt1PrjToTsk.setString(1, projCode);
								ResultSet rs2PrjToTsk = stmt1PrjToTsk.executeQuery();

								if (rs2PrjToTsk.next()) {
									timeUnit = rs2PrjToTsk.getString(1);
									timeUnit = (timeUnit != null) ? timeUnit : "";
									// Months, days and years become m, d and y; other values pass
									// unchanged. Example: a span findTimeReq counts as 60 days,
									// with no holidays, gives 2.0 in months. The result of this
									// call is what goes into TOT_COMP_TIME. If PROJECT has no row,
									// tot_time_reqd keeps the value from the task step.
									if (timeUnit.equalsIgnoreCase("months"))
										timeUnit = "m";
									else if (timeUnit.equalsIgnoreCase("days"))
										timeUnit = "d";
									else if (timeUnit.equalsIgnoreCase("years"))
										timeUnit = "y";
									tot_time_reqd = findTimeReq(conn,
										loginSite, timeUnit,
										genericUtility.getValidDateString(startDate,
											genericUtility.getDBDateFormat(),
											genericUtility.getApplDateFormat()),
										genericUtility.getValidDateString(endDate.toString(),
											genericUtility.getDBDateFormat(),
											genericUtility.getApplDateFormat()));

									System.out.println("[ Total time project took ]" + tot_time_reqd);
								}
								stmt1PrjToTsk.close();
								stmt1PrjToTsk = null;
								// The header audit values mirror the UPDATE below. Dates are
								// converted to the application format, and an absent date becomes
								// an empty string.
								if(isAuditTrailOpt)
								{
									String startDateStrHdr=actStartDateFrmProject!=null?genericUtility.getValidDateString(actStartDateFrmProject.toString(),genericUtility.getDBDateFormat(),genericUtility.getApplDateFormat()):"";
									String endDateStrHdr=endDate!=null?genericUtility.getValidDateString(endDate.toString(),genericUtility.getDBDateFormat(),genericUtility.getApplDateFormat()):"";

									HeaderHashMapPassed.put("start_date__actual",startDateStrHdr);
									HeaderHashMapPassed.put("end_date",endDateStrHdr);
									HeaderHashMapPassed.put("tot_comp_time",Double.toString(tot_time_reqd));
									HeaderHashMapPassed.put("proj_status","C");
								}

								// Closes the project with status C. Its end date is again endDate,
								// the end date of the resource that completed the chain.
								String updPrjSql = "UPDATE PROJECT SET START_DATE__ACTUAL = ?,END_DATE =?,TOT_COMP_TIME =?, PROJ_STATUS = 'C' WHERE PROJ_CODE = ?";
								System.out.println("[ UPDATING PROJECT QUERY FIRED ]"+ updPrjSql);
								PreparedStatement pstmtUpdPrj = conn.prepareStatement(updPrjSql);
								pstmtUpdPrj.setDate(1, actStartDateFrmProject);
								pstmtUpdPrj.setDate(2, endDate);
								pstmtUpdPrj.setDouble(3,tot_time_reqd);
								pstmtUpdPrj.setString(4, projCode);
								pstmtUpdPrj.executeUpdate();
							}
						}
					}
					rsJob.close();
					pstmtJob.close();
				}
			}

			// The maps are added header first, then tasks, then resources. The list is passed with
			// the project code from the last row processed.
			if(isAuditTrailOpt)
			{
				projectArrForAudit.add(HeaderHashMapPassed);
				projectArrForAudit.add(ProjTaskHashMapPassed);
				projectArrForAudit.add(ProjTaskResHashMapPassed);

				try
				{
					System.out.println("Exception :ProjectRndPostSaveEJB :ForcedUpdAuditTrail:ProjTaskHashMapPassed.size()=>"+ProjTaskHashMapPassed.size());
					// ForcedUpdAuditTrail is built only when at least one map has entries. The
					// constructor call is the whole step, and the object is not kept.
					if(HeaderHashMapPassed.size()!=0 ||  ProjTaskHashMapPassed.size()!=0 || ProjTaskResHashMapPassed.size()!=0 )
					{
						System.out.println("-----ForcedUpdAuditTrail---");
						new ForcedUpdAuditTrail(projCode,projectArrForAudit);
					}
				}
				catch(Exception e)
				{
					System.out.println("Exception :ProjectRndPostSaveEJB :confirmFeedback : From ForcedUpdAuditTrail()");
					// Audit failures are wrapped and rethrown, and the outer catch turns them into
					// ITMException.
					throw new Exception(e);
				}
			}
		}
		catch(SQLException e)
		{
			System.out.println("sqlException :[ProjectRndPostSaveEJB][in postSaveRec:] :==>\n"+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		catch(Exception e)
		{
			System.out.println("Exception :[ProjectRndPostSaveEJB][in postSaveRec:] :==>\n"+e.getMessage());
			e.printStackTrace();
			throw new ITMException(e);
		}
		finally
		{
			// Closes only validatorConn; conn belongs to the caller and stays open. A failure
			// while closing also surfaces as ITMException.
			try
			{
				if(validatorConn != null)
				{
					validatorConn.close(); validatorConn=null;
				}
			}
			catch(Exception e)
			{
				System.out.println("Exception :[ProjectRndPostSaveEJB][in postSaveRec:] :==>\n"+e.getMessage());
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
		return "";
	}

/**
 * Splits the comma-separated activity path from GET_ACTIVITY_PATH into complete "start-...-end"
 * strings. tempStartList holds pending branch starts and parallelPath holds pending parallel
 * branches. parallelOpen sends plain elements to parallelPath once a parallel branch has been opened.
 */
public ArrayList getPathList(String path)
{
	// Elements are handled in order. With a single element, the input string is returned as the
	// only path, unchanged.
	String[] pathArr = path.split(",");
	String link = "";
	String startedForLink ="";
	String processedLink = "";
	String endLink = "";
	boolean parallelOpen = false;
	String branchStart = "";
	ArrayList pathListArr = new ArrayList();
	ArrayList tempStartList = new ArrayList();
	ArrayList parallelPath = new ArrayList();
	for(int i=0;i<pathArr.length;i++)
	{
		link = pathArr[i];
		if(pathArr.length>1)
		{
		if(link.startsWith("start-"))
		{
			// The first element sets the common prefix. For "start-5", startedForLink becomes
			// "start-" and "5" is queued as the first pending start. For "start-5-4", the prefix
			// is "start-5-" and "4" is queued.
			if(i==0)
			{
				startedForLink = link.substring(0,link.lastIndexOf("-")+1);
				tempStartList.add(link.substring(link.lastIndexOf("-")+1));
			}
			else{
				// One element may hold several finished branches joined by "-". The loop takes
				// them off one at a time until no "end" remains, then handles the rest as a
				// branching link and breaks out.
				while(true)
				{
					if(link.indexOf("end")>0)
					{
						// endLink is the text up to and including the first "end", removed from
						// link before the branch is built.
						endLink = link.substring(0,link.indexOf("end")+3);
						link = link.replaceFirst(endLink,"");
						branchStart ="";
						// With no parallel branch open, the branch continues from the oldest
						// pending start, which is consumed.
						if(parallelPath.size()==0)
						{
							if(tempStartList.size()>0)
							{
								branchStart = (String)tempStartList.get(0)==null?"":(String)tempStartList.get(0);
								processedLink = processedLink+branchStart;
								tempStartList.remove(0);
							}
							else
							{
								branchStart="";
							}
						}
						else
						{
							// With parallel branches open, the shared start and the next parallel
							// start are joined, so "5" and "4" give "5-4". The shared start is
							// dropped only after its last parallel branch has been used.
							if(tempStartList.size()>0)
							{
								branchStart = (String)parallelPath.get(0)==null?"":(String)parallelPath.get(0);
								processedLink = processedLink+(tempStartList.get(0)==null?"":(String)tempStartList.get(0))+"-"+branchStart;
								parallelPath.remove(0);
								if(parallelPath.size()==0)
								tempStartList.remove(0);
							}
							else
							{
									branchStart = (String)parallelPath.get(0)==null?"":(String)parallelPath.get(0);
									processedLink = processedLink+branchStart;
									parallelPath.remove(0);
							}
						}
						 if(!branchStart.equals(""))
						 {
							// Example: for path "start-5,start-5-4-end", element 0 sets
							// startedForLink to "start-" and pending to ["5"]. Element 1 has
							// endLink "start-5-4-end", branchStart "5" and processedLink "5".
							// endList is then "-4-end", so "start-5-4-end" is added.
							String endList = endLink.replaceFirst("start-"+branchStart,"");
							pathListArr.add(startedForLink+processedLink+endList);
							processedLink = "";
							parallelOpen = false;
						 }
						 else
						 {
							// With no pending start, the whole branch text is appended after the
							// prefix.
							pathListArr.add(startedForLink+processedLink+endLink);
							processedLink = "";
							parallelOpen = false;
						 }
						 // Strips the hyphen that joined this branch to the next one in the same
						 // element, so the next pass sees text beginning "start-".
						 if(link.startsWith("-"))
							 link = link.replaceFirst("-","");
					}
					else
					{
						// Whatever remains after all ended branches is treated as a branching
						// link. Empty text, or text not beginning "start-", is dropped by the
						// break.
						if(link.indexOf("end")==-1 && link.length()>0 && link.startsWith("start-"))
						{
							// keeps the previous link when no start link is pending
							if(tempStartList.size()>0)
								 branchStart = (String)tempStartList.get(0)==null?"":(String)tempStartList.get(0);
							// A link that starts from the current pending start either adds a new
							// start (ending on branchStart) or opens a parallel branch. In the second case
							// the shared part replaces the first pending start.
							if(link.startsWith("start-"+branchStart))
							{
								// Example: with pending start "5", the link "start-5-4" does not
								// end in "-5". The pending start is set to the text between
								// "start-" and the last hyphen, which is "5". "4" is queued as a
								// parallel start and parallelOpen is set.
								if(link.endsWith("-"+branchStart))
								{
									tempStartList.add(link.substring(link.lastIndexOf("-")+1));
								}
								else
								{
									tempStartList.set(0, link.substring(6,link.lastIndexOf("-")));
									parallelPath.add(link.substring(link.lastIndexOf("-")+1));
									parallelOpen = true;
								}
							}
							else
							{
								// A link that does not begin from the pending start is matched
								// against the oldest parallel start instead. That parallel start
								// is removed either way.
								String parallelStart = "";
								if(parallelPath.size()>0)
								{
									parallelStart = (String)parallelPath.get(0)==null?"":(String)parallelPath.get(0);
									parallelPath.remove(0);
									if(link.startsWith("start-"+parallelStart))
									{
										if(link.endsWith("-"+parallelStart))
										{
											tempStartList.add(link.substring(link.lastIndexOf("-")+1));
										}
										else
										{
											// Example: branchStart "5" and the link "start-4-3"
											// set the pending start to "5-4" and queue "3" as a
											// parallel start.
											tempStartList.set(0, branchStart+"-"+link.substring(6,link.lastIndexOf("-")));
											parallelPath.add(link.substring(link.lastIndexOf("-")+1));
											parallelOpen = true;
										}
									}
								}
							}
						}

						break;
					}
				}
			}
		}
		else{
			// A plain element, one not beginning "start-", is queued as a pending start. Once a
			// parallel branch is open, it is queued as a parallel start instead.
			if(parallelOpen == false)
			{
				tempStartList.add(link);
			}
			else{
				parallelPath.add(link);
			}
		}
	}
	else{
		pathListArr.add(link);
	}
	}
	System.out.println("pathList : "+pathListArr);
	return pathListArr;
}

	/**
	 * Finds the longest task path of the project and stores it on PROJECT and PROJ_TASK. Any
	 * failure is printed and rethrown wrapped in Exception.
	 */
	public void updateCriticalPath(String projCode, Connection conn) throws Exception
	{
		PreparedStatement pstmt=null;
		ResultSet rs=null;
		String path1="";
		String sql ="";
		int maxLineNo=0;
		int taskDuration =0;
		try
		{
			System.out.println("[--------------updateCriticalPath() method called------------------------]");
			// The end task is the highest LINE_NO__SEQ among tasks whose EXP_END_DATE or
			// EXT_END_DATE equals the latest effective end date. Example: if tasks with sequence 4
			// and 7 both end on the latest date, maxLineNo is 7.
			sql ="SELECT MAX(LINE_NO__SEQ) FROM PROJ_TASK  WHERE PROJ_CODE=? AND "+
			" (EXP_END_DATE = (SELECT MAX(CASE WHEN EXT_END_DATE IS NULL THEN EXP_END_DATE ELSE EXT_END_DATE END)AS MAX_DATE "+
			"\t\tFROM PROJ_TASK WHERE PROJ_CODE=?) "+
			"\tOR "+
			"\tEXT_END_DATE = (SELECT MAX(CASE WHEN EXT_END_DATE IS NULL THEN EXP_END_DATE ELSE EXT_END_DATE END)AS MAX_DATE "+
			"\t\tFROM PROJ_TASK WHERE PROJ_CODE=?) )";
			System.out.println("[sql]=>"+sql);
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1, projCode);
			pstmt.setString(2, projCode);
			pstmt.setString(3, projCode);
			rs=pstmt.executeQuery();
			if(rs.next())
			{
				// MAX over no rows still returns one row holding NULL, which getInt reads as 0.
				maxLineNo=rs.getInt(1);
			}

			rs.close();
			pstmt.close();

			// GET_ACTIVITY_PATH is a database function that takes the project code and the end
			// task's sequence number as text. Its result, prefixed with "start-" and that number,
			// is what getPathList splits.
			sql="select GET_ACTIVITY_PATH(?,?) from dual ";
			System.out.println("[sql]=>"+sql);
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1, projCode);
			pstmt.setString(2, String.valueOf(maxLineNo));
			rs=pstmt.executeQuery();
			if(rs.next())
			{
				path1=rs.getString(1);
			}
			rs.close();
			pstmt.close();

			// Either result means there is no path to store. The method then returns without
			// touching PROJECT or PROJ_TASK.
			if("Invalid Task".equalsIgnoreCase(path1) || "-end".equalsIgnoreCase(path1))
			{ return;	}

			String path ="start-"+maxLineNo+path1;
			System.out.println("[path]=>"+path);
			ArrayList pathList = getPathList(path);

			String activityPath = "";
			int sumOfTask=0;
			int maxOfAll=0;
			HashMap pathMap =new HashMap();
			for(int i=0;i<pathList.size();i++)
			{
				activityPath = (String)pathList.get(i);
				// Drops the leading "start-" and everything from "-end" on, so "start-7-4-1-end"
				// becomes "7-4-1". A path without "-end" makes substring throw.
				activityPath = activityPath.substring(6,activityPath.indexOf("-end"));
				System.out.println("[path nodes]=>"+activityPath);
				String[] tskArr = activityPath.split("-");
				for(int j=0;j<tskArr.length;j++)
				{
					System.out.println("[line]=>"+tskArr[j]);
					// duration of each line no of the path
					sql=" select GETTASKDURATION(?,?) from dual ";
					System.out.println("[sql]=>"+sql);
					// Each node's duration comes from the GETTASKDURATION database function, one
					// query per node.
					pstmt=conn.prepareStatement(sql);
					pstmt.setString(1, projCode);
					pstmt.setString(2, tskArr[j]);
					rs=pstmt.executeQuery();
					if(rs.next())
					{
						// If the function returns no row, taskDuration keeps the previous task's
						// value and that value is added again.
						taskDuration=rs.getInt(1);
					}
					rs.close();
					pstmt.close();
					sumOfTask=sumOfTask+taskDuration;
				}
				System.out.println("[sumoftaskduration]=>"+sumOfTask);
				// keep the path of each total duration and the greatest total
				pathMap.put(sumOfTask, activityPath);

				// pathMap is keyed by the total, so of two paths with the same total only the
				// later one is kept. Example: totals 7 for "7-4-1" and 9 for "7-5-1" give maxOfAll
				// 9, and "7-5-1" becomes the critical path.
				if(maxOfAll<sumOfTask)
				{
					maxOfAll=sumOfTask;
				}
				sumOfTask=0;
			}
			System.out.println("[maxOfAll]=>"+maxOfAll);
			System.out.println("[maxPathMap]=>"+pathMap);

			Iterator itr = pathMap.entrySet().iterator();
			Map.Entry tpMap = null;
			String criticalPath=null;

			while (itr.hasNext())
			{
				tpMap = (Map.Entry) itr.next();
				System.out.println("" + tpMap.getKey());
				// Picks the path whose total equals maxOfAll. With an empty path list,
				// criticalPath stays null and the indexOf call below throws.
				if(maxOfAll==Integer.parseInt(tpMap.getKey().toString()))
				{
					criticalPath=(String)tpMap.getValue();
					break;
				}
			}
			System.out.println("[criticalPath]=>"+criticalPath);

			// count projects already having this critical path
			sql="SELECT COUNT(1) FROM PROJECT WHERE CRITICAL_PATH=? AND CRITICAL_PATH IS NOT NULL";
			System.out.println("[sql]=>"+sql);
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1, criticalPath);
			rs=pstmt.executeQuery();
			if(rs.next())
			{
				// COUNT always returns one row, so count is overwritten here on every run.
				count=rs.getInt(1);
			}
			rs.close();
			pstmt.close();

			// reverse the order of the nodes in the path
			if(criticalPath.indexOf("-") != -1)
			{
				 // Example: "7-5-1" becomes "1-5-7", so the stored path ends with the end task
				 // found above.
				 String[] criticalPathArray = criticalPath.split("-");
				 StringBuffer criticalPathBuff=new StringBuffer();
				 for(int k = criticalPathArray.length - 1;k>=0;k--)
				 {
					 criticalPathBuff.append(criticalPathArray[k]+"-");
				 }
				 criticalPath=criticalPathBuff.toString().substring(0,criticalPathBuff.toString().length() - 1);
			}

			sql="UPDATE PROJECT SET CRITICAL_PATH=?";

			// CP_REMINDER=1 is added only when no project already stores this critical path.
			if(count==0)
			{
				sql=sql+",CP_REMINDER=1 ";
			}

			// Only projects in status P, A or R are updated. For any other status updatedRows is 0
			// and no CP_NODE is marked.
			sql = sql+" WHERE PROJ_CODE=? AND PROJ_STATUS IN ('P','A','R')";
			System.out.println("[sql]=>"+sql);
			pstmt=conn.prepareStatement(sql);
			pstmt.setString(1, criticalPath);
			pstmt.setString(2, projCode);
			int updatedRows=pstmt.executeUpdate();
			System.out.println("[critical path updated]=>"+updatedRows);

			// Recorded for the audit trail even when the UPDATE matched no row.
			if(isAuditTrailOpt)
			{
				 HeaderHashMapPassed.put("critical_path",criticalPath);
			}

			// Nodes are marked in the reversed order that was stored. This method only sets
			// CP_NODE to 'Y' and does not clear marks left from earlier runs.
			String[] nodes = criticalPath.split("-");
			for(int i=0;i<nodes.length;i++)
			{
				// updatedRows is overwritten by each node's update. Once one LINE_NO__SEQ matches
				// no row, the nodes after it are skipped.
				if(updatedRows>0)// only while the previous update touched a row
				{
					sql=" UPDATE PROJ_TASK SET CP_NODE ='Y' WHERE PROJ_CODE=? AND LINE_NO__SEQ=?";
					System.out.println("[sql]=>"+sql);
					pstmt=conn.prepareStatement(sql);
					pstmt.setString(1, projCode);
					pstmt.setString(2, nodes[i]);
					updatedRows=pstmt.executeUpdate();
					System.out.println("[critical path node] line no =>"+i+" is updated ="+updatedRows);
				}
			}
			pstmt.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new Exception(e);
		}
	}
	/**
	 * Returns the time between two application-format dates in days, months (divided by 30) or
	 * years (divided by 365). Holidays of site siteCode are subtracted, scaled the same way, and the
	 * result is rounded to 2 decimals. Both dates count, so the same start and end day gives 1.
	 */
	private double findTimeReq(Connection conn,String siteCode, String unit , String startDate, String endDate) throws Exception
    {
		// d is the final result, cut to at most two decimals by df.
		double d = 0.0;
		int mon = 0, years =0;
		DecimalFormat df = new DecimalFormat( "#.##" );
		GenericUtility genericUtility = GenericUtility.getInstance();
		try
		{
            int daysInMonth = 30;
            if(unit !=null) unit = unit.trim();
            else unit = "";

            System.out.println("StartDateStr ["+ startDate +"] endDateStr ["+ endDate +"]unit ["+ unit +"]");

            // Both strings must be in the application date format that getDateObject reads. Every
            // caller here converts them from the DB format first.
            java.util.Date dateS = genericUtility.getDateObject(startDate);
            java.util.Date dateE = genericUtility.getDateObject(endDate);

			Calendar calS = new GregorianCalendar();
			calS.setTime(dateS);

			int dayS = calS.get(Calendar.DAY_OF_MONTH) ;
			int monS = calS.get(Calendar.MONTH);  //jan=0
			int yearS = calS.get(Calendar.YEAR) ;

			Calendar calE = new GregorianCalendar();
			calE.setTime(dateE);

			int dayE = calE.get(Calendar.DAY_OF_MONTH) ;
			int monE = calE.get(Calendar.MONTH);       //dec=11
			int yearE = calE.get(Calendar.YEAR) ;

			// Calendar months are 0-based, so this gives 31 only for a start in July (6) and an
			// end in August (7). Every other pair uses 30.
			if(monS==6 && monE==7)
				daysInMonth=31;
			else if(monS==11 && monE==12)
				daysInMonth=31;
			else
				daysInMonth=30;

			// The span comes from differences of date fields, not a calendar count. A year counts
			// 365 days and a month counts daysInMonth days, whatever the real lengths are.
			int diff = yearE-yearS;
			System.out.println(" !!yearE  "+yearE +"- yearS "+ yearS +" tempyear "+diff);

			years = diff*365 ;

			diff = monE-monS;

			System.out.println(" !!monE  "+monE +"- monS "+ monS +" tempyear "+diff);

			mon = diff* daysInMonth;

			diff = dayE-dayS;

			System.out.println(" !!monE  "+dayE +"- monS "+ dayS +" tempyear "+diff);

		   // Example: dayS=28, monS=0, dayE=3, monE=1 in the same year give 0 + 1*30 + (3-28) + 1
		   // = 6.
		   double totalday = years + mon + diff + 1.0;
		   System.out.println(" !! totday "+ totalday);

		   if(unit.equalsIgnoreCase("y") || unit.equalsIgnoreCase("years"))
	    	{
			totalday  =  totalday/365.0;
	    	}

		   if(unit.equalsIgnoreCase("m") || unit.equalsIgnoreCase("months"))
	    	{
			totalday  =  totalday/30.0;
	    	}

		   double pow = 0.0;

		   // Rounds to three decimals first. For example, 45 days in months is 1.5 and stays 1.5.
		   pow = Math.pow(10, 3);
		   System.out.println("Tomas :  d1 :"+pow);
		   double tot_time_reqd = Math.round(totalday * pow) / pow;
		   System.out.println("tot_time_reqd  :  ["+ tot_time_reqd +"]");
	       System.out.println("start date :  ["+ startDate +"]");
	       System.out.println("end date :  ["+ endDate +"]");

		   // Holidays are counted as whole days over the same range, then scaled to the unit
		   // below. For example, 3 holidays in months become 0.1.
		   double  countHDay = countHoliday(conn,siteCode,startDate,endDate);

		   System.out.println("countHDay :  ["+ countHDay +"]");

		   if(unit.equalsIgnoreCase("d") || unit.equalsIgnoreCase("days"))
	    	{
			   System.out.println(" !! totday hol days "+ countHDay);
	    	}

		   if(unit.equalsIgnoreCase("y") || unit.equalsIgnoreCase("years"))
	    	{
			   countHDay  =  (countHDay/365);
			   System.out.println(" !! totday hol years "+ countHDay);
	    	}

		   if(unit.equalsIgnoreCase("m") || unit.equalsIgnoreCase("months"))
	    	{
			   countHDay  =  (countHDay/30);
			   System.out.println(" !! totday hol months "+ countHDay);
	    	}

		   System.out.println("Only Holiday tot_time_reqd  :  ["+ countHDay +"]");

	       // A zero count leaves the value as it is. Continuing the example, 1.5 - 0.1 = 1.4.
	       if(countHDay > 0)
	    	   tot_time_reqd   =  tot_time_reqd  -  countHDay;
	       System.out.println("With Holiday tot_time_reqd  :  ["+ tot_time_reqd +"]");

	       // DecimalFormat rounds with HALF_EVEN by default, and the formatted text is parsed back
	       // into a double.
	       d = Double.parseDouble(df.format(tot_time_reqd));
	       System.out.println("With Holiday tot_time_reqd formated :  ["+ d +"]");
		}catch(Exception e)
		{
	       // Errors are logged and rethrown unchanged to the caller.
	       System.out.println("Exception :ProjectEJB :findTimeReq(Connection, String,String,String,String):"+e.getMessage()+":");
	       throw e;
		}
		return d;
    }
  /**
   * Counts holiday rows of type W or H in the holiday table linked to the site through hol_tblno,
   * with hol_date inside the range. BETWEEN includes both end days. Any failure is only logged and
   * 0 is returned.
   */
  private double countHoliday(Connection conn, String siteCode, String startDate, String endDate) {

		double holidayCount =0.0;
		PreparedStatement pst = null;
		ResultSet rst = null;
		GenericUtility genericUtility = GenericUtility.getInstance();
		try{
			pst = conn.prepareStatement("SELECT count(*) as count FROM holiday h, site s WHERE h.hol_tblno=s.hol_tblno AND h.hol_type IN('W','H') AND s.site_code=? AND hol_date BETWEEN ? AND ?");
		    pst.setString(    1, siteCode);
		    // Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...]. The
		    // converted string must be in that form, or the call throws and the count falls back
		    // to 0.
		    pst.setTimestamp(2, Timestamp.valueOf(genericUtility.getValidDateTimeString(startDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) ));
			pst.setTimestamp(3, Timestamp.valueOf(genericUtility.getValidDateTimeString(endDate, genericUtility.getApplDateFormat(), genericUtility.getDBDateFormat()) ));
			rst = pst.executeQuery();
			// A COUNT query always returns a row, so the else branch is reached only if no row
			// comes back.
			if(rst.next())
				holidayCount  = rst.getDouble("count");
			else
				holidayCount  = 0;
		}
		catch(Exception e)
		{
			System.out.println("Exception (countHoliday):  "+ e.getMessage() );
		}
		return holidayCount;
	}
}
