/*
 * Validates and defaults the fields of a two-form employee feedback entry: a header form (Detail1)
 * with date, project and employee, and detail lines (Detail2) with project, activity, hours and
 * minutes. wfValData parses the submitted XML into the current form (dom), the header (dom1) and
 * all detail lines (dom2). It runs per-field checks against the database and returns the error
 * string for the first failing field, or "" when every check passes. itemChanged answers a field
 * change or a default request with an XML fragment of values and descriptions for the form to
 * apply. Each Document-based entry point opens its own connection and closes it in finally, while
 * the private helpers only borrow that connection.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ITMDBAccessEJB;
import ibase.webitm.ejb.ValidatorEJB;
import ibase.webitm.utility.GenericUtility;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ejb.Stateless;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless session bean, so no state is kept between calls; every value a check needs is read
 * again from the XML or the database.
 */
@Stateless
public class EmpFeedback extends ValidatorEJB implements
		EmpFeedbackRemote, EmpFeedbackLocal {

	/**
	 * The no-argument form performs no check and always returns an empty string.
	 */
	public String wfValData() throws RemoteException, ITMException {
		return "";
	}

	/**
	 * String entry point: turns the three XML payloads into documents and passes them to the
	 * Document overload along with the form number, edit flag and extra parameters.
	 */
	public String wfValData(String xmlString, String xmlString1, String xmlString2,
			String currentFormNo, String editFlag, String xtraParams)
			throws RemoteException, ITMException {

		System.out.println(" Inside wfValData() method2...............");
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String errString = null;
		try {
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			// The detail payload may hold several sibling Detail2 elements, so it is wrapped in a
			// Root element to form one well-formed document; dom2 stays null when that payload is
			// blank.
			if (xmlString2.trim().length() > 0) {
				dom2 = parseString("<Root>" + xmlString2 + "</Root>");
			}
			errString = wfValData(dom, dom1, dom2, currentFormNo, editFlag,
					xtraParams);
		} catch (Exception e) {
			System.out.println("Exception : EmpFeedbackEJB : wfValData(String xmlString) : ==>\n" + e.getMessage());
			throw new ITMException(e);
		}
		return errString;
	}

	/**
	 * Validates one form: objContext is the form number ("1" header, "2" detail line) and eflag is
	 * the edit flag, where "E" enables the feedback-date change check. The result is "" or the
	 * error string for the first failing field.
	 */
	public String wfValData(Document dom, Document dom1, Document dom2,
			String objContext, String eflag, String xtraParams)
			throws RemoteException, ITMException {
		System.out.println(" Inside wfValData() method...............");
		String errString = "";
		String sql = "";
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		String childNodeName = "";
		int i = 0;
		int currentFormNo = 0;
		String user_Id = "";
		String applDateStr = "";
		String dbDateStr = "";
		Date currentDate = null;
		SimpleDateFormat applDateFormat = null;
		SimpleDateFormat dbDateFormat = null;

		System.out.println("\n\n\n\n\n\n\n\n\n\nEmpFeedbackEJB[wfValData()]");
		try {
			// A failure here is only logged, which leaves the pattern strings empty for the
			// SimpleDateFormat instances built below.
			applDateStr = getApplDateFormat();
			dbDateStr = getDBDateFormat();
		} catch (Exception e) {
			System.out.println("Exception :[EmpFeedbackEJB]While Getting Date Format"+ e.getMessage());
		}
		currentDate = new java.util.Date();
		System.out.println(" After CurrentDate...............");
		applDateFormat = new SimpleDateFormat(applDateStr);
		dbDateFormat = new SimpleDateFormat(dbDateStr);
		try {
			System.out.println(" Inside Try...............");
			conn = getConnection();
			stmt = conn.createStatement();
			// The user id is passed to every getErrorString call so that the message is built for
			// that user.
			user_Id = getValueFromXTRA_PARAMS(xtraParams, "userId");
			getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");

			System.out.println(" After loginSite...............");
			GenericUtility genericUtility = GenericUtility.getInstance();
			System.out.println(" After GenericUtility...............");
			
			System.out.println(" Value of ObjContext ================" + objContext);
			System.out.println("objContext != null ================" + (objContext != null));
			System.out.println(" objContext.trim().length()>0================" + (objContext.trim().length() > 0));

			if (objContext != null && objContext.trim().length() > 0) {
				System.out.println(" current Form no:==============.............." + currentFormNo);
				System.out.println(" current Form no:==============.............." +Integer.parseInt(objContext));
				// A non-numeric form number throws NumberFormatException, which the outer catch
				// turns into ITMException; numbers other than 1 and 2 match no case, so "" is
				// returned.
				currentFormNo = Integer.parseInt(objContext);
				System.out.println(" current Form no:==============.............." + currentFormNo);
			}
			System.out.println("inside currentFormNo ****************" + currentFormNo);
			switch (currentFormNo) {
			case 1:
				System.out.println("inside case currentFormNo ****************" + currentFormNo);
				parentNodeList = dom.getElementsByTagName("Detail1");
				System.out.println("display the parent node list name" + parentNodeList);
				parentNode = parentNodeList.item(0);
				System.out.println("dispaly the parent node name" + parentNode);
				childNodeList = parentNode.getChildNodes();
				System.out.println("Dispaly the child node list" + childNodeList);
				int childNodeListLength = childNodeList.getLength();
				System.out.println(childNodeListLength);
				// The child node name only selects which check runs; each check reads its value
				// from the whole dom by column name. Any break inside the loop ends the scan, so
				// only the first error is reported.
				for (int ctr1 = 0; ctr1 < childNodeListLength; ctr1++) {
					childNode = childNodeList.item(ctr1);
					childNodeName = childNode.getNodeName();
					System.out.println("\n\ns childNodeName****************"+ childNodeName);
					if (childNodeName.equals("feedback_date")) {
						System.out.println(" feedback_date===========*******");
						String feedback_date = genericUtility.getColumnValue("feedback_date",dom);
						String feedback_date2 = genericUtility.getColumnValue("feedback_date",dom2);
						// An empty feedback date is rejected before any parsing, since the parse
						// below would throw on it.
						if (feedback_date == null || feedback_date.equals("")) {
							System.out.println("inside feedback_date");
							errString = getErrorString("feedback_date","VTFDNUL", user_Id);
							break;
						} else if (feedback_date != null) {
							// A date that does not match the application format throws
							// ParseException, which the outer catch turns into ITMException.
							Date domFeedbackDate = applDateFormat.parse(genericUtility.getColumnValue("feedback_date",
													dom));
							if (domFeedbackDate != null) {
								// Feedback dates later than the current moment are rejected.
								if(domFeedbackDate.after(currentDate)) {
					                errString = getErrorString("feedback_date","VTFDNGCD", user_Id);
					                break;
								}else {
									int daysBack = 0;
									// The database computes the whole number of days between now
									// and the submitted date, truncated; a date 3 days and 5 hours
									// back gives 3.
									sql = "SELECT TRUNC(sysdate - to_date(?,'dd:MM:yy'),0) as diff from dual";
									System.out.println("sql for difference :"+sql);
									PreparedStatement diffStmt = conn.prepareStatement(sql);
									diffStmt.setString(1, feedback_date);
									rs = diffStmt.executeQuery();
									if (rs.next()) {
										daysBack = rs.getInt(1);
										System.out.println("Difference sysdate - feedback  :"	+ daysBack);
									}
									diffStmt.close();
									// feedback date may not lie further back than the configured number of days;
									// no limit when the parameter is missing or empty
									String diffDays = getDisparams("999999","DEF_FEEDBACK_DIFF_DAYS",conn);
									// The NULLFOUND and empty tests run before Integer.valueOf, so
									// a missing parameter never reaches the number parse. With a
									// parameter of "10", a daysBack of 12 fails and 10 passes; a
									// non-numeric parameter throws and ends validation through the
									// outer catch.
									if(!diffDays.equals("NULLFOUND") && diffDays.length() > 0 && daysBack>Integer.valueOf(diffDays)){
										errString = getErrorString("feedback_date","VTINVLDDT", user_Id);
										break;
									}
								}
							}
							// Duplicate check: the same employee may have only one feedback per
							// date and project among rows whose status is not 'X'.
							try {
								int count_val = 0;
								String feedback_date_new = genericUtility.getColumnValue("feedback_date",dom);
								// This timestamped string is only logged; the query below binds
								// the bare date string.
								String feedbackStr = new StringBuilder()
									.append(feedback_date_new).append(" ")
									.append("00:00:00").toString();
								System.out.println("value of feedbackStr=================="+ feedbackStr);
								String proj_code = genericUtility.getColumnValue("proj_code", dom);
								System.out.println("value of  projectCode= " + proj_code);
								String emp_code = genericUtility.getColumnValue("emp_code", dom);
								System.out.println("value of  empCode="	+ emp_code);
								
								String tran_id = genericUtility.getColumnValue("tran_id", dom);
								System.out.println("value of  Tran Id= "	+ tran_id);
								
								String sql_new = "";
								// Without a tran_id the query has three placeholders; with one it
								// adds tran_id <> ? so the row being edited is not counted against
								// itself.
								if(tran_id == null){	
									sql_new = "SELECT count(*)  as COUNT FROM EMP_FEEDBACK WHERE  FEEDBACK_DATE=TO_DATE(?,'DD/MM/YY') AND STATUS <> 'X' AND PROJ_CODE=? AND EMP_CODE=?";									
								}else{
									sql_new = "SELECT count(*)  as COUNT FROM EMP_FEEDBACK WHERE  FEEDBACK_DATE=TO_DATE(?,'DD/MM/YY') AND STATUS <> 'X' AND PROJ_CODE=? AND tran_id <> ? AND EMP_CODE=?";								
								}
								System.out.println("value of sql==================" + sql_new);
								PreparedStatement countStmt = conn.prepareStatement(sql_new);
								// paramIdx keeps the bind positions in line with whichever query
								// was chosen: date=1, project=2, then either employee=3, or
								// tran_id=3 and employee=4.
								int paramIdx = 1;
								countStmt.setString(paramIdx++, feedback_date_new);
								countStmt.setString(paramIdx++, proj_code);
								if (tran_id != null) {
									countStmt.setString(paramIdx++, tran_id);
								}
								countStmt.setString(paramIdx, emp_code);
								ResultSet rs_new = countStmt.executeQuery();
								if (rs_new.next()) {
									count_val = rs_new.getInt("COUNT");
								}
								countStmt.close();
								System.out.println("value of count=================="+ count_val);
								
								if (count_val > 0) {
									errString = getErrorString("FEEDBACK_DATE","VTINVTRS", user_Id);
									break;
								}
								
								System.out.println("value of  editFlag:=" + eflag);
								// In edit mode the stored date is compared with the submitted one,
								// because moving the date is only allowed while no live detail
								// lines exist.
								if(eflag.equals("E")){
									String feedback_date_db="";
									// childNode is the feedback_date node of Detail1 here, so this
									// reads the same value the form submitted; an empty node
									// throws, and the catch below throws it on.
									domFeedbackDate = genericUtility.getDateObject(childNode.getFirstChild().getNodeValue().trim());
									
									System.out.println("value of  tranId=" + tran_id);
									String sql_fq ="select feedback_date from emp_feedback where tran_id=?";
									PreparedStatement dateStmt = conn.prepareStatement(sql_fq);
									dateStmt.setString(1, tran_id);
									rs = dateStmt.executeQuery();
									System.out.println("value sqllll====================="+sql_fq);
									if(rs.next()){
										feedback_date_db= rs.getString("feedback_date");
									}
									dateStmt.close();
									// The database string is converted from the database date
									// format to the application format and then parsed, so both
									// Date objects come from the same format before they are
									// compared.
									Date dbFeedbackDate = genericUtility.getDateObject(genericUtility.getValidDateString(feedback_date_db,genericUtility.getDBDateFormat(),GenericUtility.getInstance().getApplDateFormat()));
						
									System.out.println("value of DateObjFromDom=====BEFORE============="+ domFeedbackDate);
									System.out.println("value of DateObjFromDb=====BEFORE============="	+ dbFeedbackDate);
									// compareTo returns 0 only for the same instant, and in that
									// case the date is unchanged and nothing more is checked.
									if(domFeedbackDate.compareTo(dbFeedbackDate) == 0){
										System.out.println("both are same==BEFORE=============");
									} else {
										// getResLineNo reports whether dom2 holds at least one
										// detail line that has a line number and is not flagged
										// "D"; if so, the date change is refused.
										boolean exists = getResLineNo(dom2);
										if(exists) {
											errString = getErrorString("FEEDBACK_DATE","VTFDCNCHG", user_Id);
											break;
									
										}
									}
								}			
							} catch (Exception e) {
								// Any failure in the duplicate or date-change checks is thrown on
								// as ITMException, which ends validation.
								System.out.println(" inside Exception while getting compared feedbackdate2.compareTo(worktime)"		+ e);
								throw new ITMException(e);
							}
						}
					}else if (childNodeName.equals("proj_code")) {
						try {
							String projCode = genericUtility.getColumnValue("proj_code", dom);
							System.out.println("projCode==inside if==" + projCode);
							// A blank or whitespace-only project code is reported before any
							// lookup is made.
							if (projCode == null || projCode.trim().length() == 0 || projCode.equals("")) {
								System.out.println("Project Code is null or length is zero" + projCode);
								errString = getErrorString("proj_code",
										"VTPRJCONVL", user_Id);
								break;
							} else {

								// The project code of the detail lines, read from dom2 through the
								// three-argument getColumnValue with "2", must match the header; a
								// header project that differs from its lines is rejected.
								String detailProjCode = genericUtility
										.getColumnValue("proj_code",
												dom2, "2");
								System.out
										.println(" Project Code Value from dom 2 ( details ) : "
												+ detailProjCode);
								// When no detail project code is found (null), the comparison is
								// skipped and only the existence check below applies.
								if (detailProjCode != null
										&& !projCode.trim().equals(detailProjCode.trim())) {
									errString = getErrorString("proj_code","VTPJAMDNTA", user_Id);
									System.out.println("");
									break;
								} else {
									// A count of 0 means no project row has this code;
									// getCountFromRefTable also returns 0 on a query error, so
									// that case is reported as an unknown project too.
									int count = getCountFromRefTable("project","proj_code",projCode,conn);
									System.out.println("count===============" + count);
									if (projCode != null) {
										if (count == 0) {
											errString = getErrorString("proj_code","VTPRJNVCD", user_Id);
											break;
										}
									}
								}
							}
						} catch (Exception e) {
							System.out.println("inside catch==============" + e);
							throw new ITMException(e);
						}
					}// end of proj_code
				}
				break;
			case 2:
				System.out.println("Case 2 of wfValData()::EmpFeedback");
				// Case 2 reads the first Detail2 element of dom, the detail line currently being
				// edited.
				parentNodeList = dom.getElementsByTagName("Detail2");
				System.out.println("parentNodeList::"+ dom.getElementsByTagName("Detail2"));
				childNodeList = parentNodeList.item(0).getChildNodes();
				System.out.println("value of childNodeList      = "	+ childNodeList);
				int length = childNodeList.getLength();
				for (i = 0; i < length; i++) {
					System.out.println("INSIDE FOR LOOP");
					childNode = childNodeList.item(i);
					System.out.println("value of child Node      = "	+ childNode);
					childNodeName = childNode.getNodeName();
					System.out.println("childNodeName     " + childNodeName);
					if (childNodeName.equals("proj_code")) {
						int count = 0;
						// The project check runs only when the proj_code node has text; an empty
						// node causes no error here.
						if (childNode.getFirstChild() != null) {

							String projCode = genericUtility
									.getColumnValue("proj_code", dom);
							// trim runs before the null test, so a missing proj_code throws here
							// and ends the whole validation through the outer catch, which throws
							// it on as ITMException.
							projCode = projCode.trim();
							System.out.println("projCode==inside if=bbbbbbb="
									+ projCode);
							if (projCode == null) {
								System.out.println("projCode=============="
										+ projCode);
							} else {
								// The project code must exist in the project table, using the same
								// count lookup as the header check.
								count = getCountFromRefTable("project",
										"proj_code", projCode, conn);
								System.out
										.println("count======after getcount========="
												+ count);
								if (count == 0) {
									errString = getErrorString("proj_code",
											"VTPRJNVCD", user_Id);
									break;
								}
							}
						}
					} // end of proj_code
					else if (childNodeName.equals("work_hrs")) {
						String workHrs = genericUtility
								.getColumnValue("work_hrs", dom);
						System.out.println("workHrs==inside if==" + workHrs);
						// Blank hours are rejected first; a lone ".", "+" or "-" is rejected next,
						// because Double.parseDouble would throw on those strings.
						if (workHrs == null || workHrs.trim().length() == 0) {
							System.out
									.println("workHrs==inside if22222222222222=="
											+ workHrs);
							errString = getErrorString("work_hrs",
									"VTWHISNUL", user_Id);
							break;
						} else if (workHrs.equals(".") || workHrs.equals("+")
								|| workHrs.equals("-")) {
							errString = getErrorString("work_hrs", "VTWHNVCD",
									user_Id);
							break;
						} else {

							// Other non-numeric text, such as "abc", makes parseDouble throw, and
							// the outer catch turns that into ITMException instead of a field
							// error.
							double workHours = Double.parseDouble(workHrs);
							System.out.println("value of   workHours ===================="
									+ workHours);
							// The remainder modulo 1 is zero only for whole numbers: "7" passes on
							// to the 0–23 range test, "7.5" leaves 0.5 and gets the decimal error,
							// and "24" is whole but out of range.
							if (workHours % 1 == 0) {
								if (workHours < 0 || workHours > 23) {
									errString = getErrorString("work_hrs",
											"VTWHNVCD", user_Id);
									break;
								}

							} else {
								errString = getErrorString("work_hrs",
										"VTWHINDC", user_Id);
								break;
							}
						}

					} else if (childNodeName.equals("work_min")) {
						// work_hrs is read again here because the zero-duration rule below needs
						// hours and minutes together.
						String workHrs = genericUtility
								.getColumnValue("work_hrs", dom);
						System.out
								.println("workHrs==inside if in work_min=="
										+ workHrs);
						String workMin = genericUtility.getColumnValue(
								"work_min", dom);
						System.out.println("workMin==inside if==" + workMin);
						if (workMin == null || workMin.trim().length() == 0) {
							System.out
									.println("workMin==inside if22222222222222=="
											+ workMin);
							errString = getErrorString("work_min",
									"VTWMISNUL", user_Id);
							break;
						} else if (workMin.equals(".") || workMin.equals("+")
								|| workMin.equals("-")) {
							errString = getErrorString("work_min", "VTWMNVCD",
									user_Id);
							break;
						} else {
							double workHours = Double.parseDouble(workHrs);
							double workMinutes = Double.parseDouble(workMin);

							// Minutes follow the same rules as hours with the range 0–59: "30"
							// passes, "30.5" gets the decimal error and "60" the range error.
							if (workMinutes % 1 == 0) {
								System.out
										.println("in side workMinutes%1==0    =="
												+ workMinutes);
								if (workMinutes < 0 || workMinutes > 59) {
									errString = getErrorString("work_min",
											"VTWMNVCD", user_Id);
									break;
								}
								// both hours and minutes are zero
								if (workHours == 0 && workMinutes == 0) {
									errString = getErrorString("work_min",
											"VTWHMIIN", user_Id);
									break;
								}
							} else {
								errString = getErrorString("work_min",
										"VTWMINDC", user_Id);
								break;
							}
						}// closing of else of if for work_min

					} else if (childNodeName.equals("activity_code")) {
						// An activity_code node with no text node is reported as a missing
						// activity.
						if (childNode.getFirstChild() == null) {

							errString = getErrorString("activity_code",
									"VTACTISNUL", user_Id);
							break;
						} else {
							int count = 0;
							String activityCode = childNode.getFirstChild()
									.getNodeValue().trim();
							if (activityCode != null
									|| !activityCode.trim().equals("")) {
								// The activity must exist in the activity table; a count of 0,
								// which a query error also returns, is reported as unknown.
								count = getCountFromRefTable("activity",
										"activity_code", activityCode, conn);
								System.out.println("count==============="
										+ count);
								if (count == 0) {
									errString = getErrorString(
											"activity_code", "VTACISNEXT",
											user_Id);
									break;
								}
							}

							// the same activity must not appear on another detail line
							boolean exists = false;
							String dbactivityCode = genericUtility
									.getColumnValue("activity_code", dom2);
							// line_no comes from the current detail line in dom and identifies
							// that line among the lines of dom2.
							String lineNo = genericUtility.getColumnValue(
									"line_no", dom);

							// The current line's own activity is excluded by line number in
							// isActivityOnOtherLine, so only another line with the same code counts as a
							// clash.
							exists = isActivityOnOtherLine(dom2,
									genericUtility.getColumnValue("activity_code", dom), lineNo);
							if (exists) {
								errString = getErrorString("activity_code",
										"VTACTEXIST", user_Id);
								break;
							}

						}
					}// end of activity

					else if (childNodeName.equals("work_detail")) {
						 // work_detail is only read and logged; no rule is enforced on it.
						 System.out.println("inside Error =====> ");
						String workDetail = genericUtility.getColumnValue("work_detail", dom);			
					    System.out.println(":::::::::::::validupto:::::::"+ workDetail);
					}   
					
				} 		
				break;
			}//end of switch
		} catch (Exception e) {
			System.out.println("Exception in wfvaldate ::" + e);
			e.printStackTrace();
			throw new ITMException(e);
		} finally {
			// Only the plain Statement and the connection are closed here; each PreparedStatement
			// above is closed right after it is used.
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				System.out.println("Exception finally in wfvaldate ::" + e);
			}
		}
		System.out.println("ErrString ::" + errString);
		return errString;
	}

	/**
	 * This returns the number of rows of tableName whose column columnName equals value. Table and
	 * column names are concatenated into the SQL, so callers must pass fixed identifiers. Any SQL
	 * error yields 0, which callers read as "not found".
	 */
	private int getCountFromRefTable(String tableName, String columnName,
			String value, Connection conn) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			String sql = "SELECT COUNT(*) AS COUNT FROM " + tableName + " WHERE "
					+ columnName + " = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, value);
			rs = stmt.executeQuery();
			// A COUNT(*) query returns one row even when nothing matches, so the if only guards
			// the read and a miss leaves the count at 0.
			if (rs.next()) {
				System.out.println("inside loop********************");
				count = rs.getInt("COUNT");
				System.out.println("************* COUNT IN  " + tableName + " ********" + count);
			}
			if (stmt != null) {
				stmt.close();
				stmt = null;
			}
		} catch (Exception ex) {
			System.out.println("Inside getCountFromRefTable Exception *******"+ ex.getMessage());
		}

		return count;
	}
	

	private boolean isActivityOnOtherLine(Document dom, String activityCode,	String lineNo) throws ITMException {
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		boolean exists = false;
		Node childNode = null;
		String childNodeName = "";
		String lnNo = "";
		String actCode = "";
		int childLen = 0;
		int parentLen = 0;
		parentNodeList = dom.getElementsByTagName("Detail2");
		parentLen = parentNodeList.getLength();
		System.out.println(":::::: Method getEmpCode() is Called::::::");
		System.out.println("lineNo======" + lineNo);
		System.out.println("activitycode======" + activityCode);
		for (int ctr = 0; ctr < parentLen; ctr++) {
			parentNode = parentNodeList.item(ctr);
			childNodeList = parentNode.getChildNodes();
			childLen = childNodeList.getLength();
			// Each line's child nodes are read for their activity_code and line_no text; nodes
			// with no text leave the previous value in place.
			for (int ctr1 = 0; ctr1 < childLen; ctr1++) {
				childNode = childNodeList.item(ctr1);
				childNodeName = childNode.getNodeName();
				if (childNodeName.equals("activity_code")) {
					if (childNode.getFirstChild() != null)
						actCode = childNode.getFirstChild().getNodeValue().trim();
				}
				if (childNodeName.equals("line_no")) {
					if (childNode.getFirstChild() != null)
						lnNo = childNode.getFirstChild().getNodeValue().trim();
				}
			
			}
			System.out.println(":::::::: Values Of Line No BEFORE IF LOOP OF LINE NO :::::::::::");
			System.out.println("The value of Line NO from Dom2=" + lnNo.trim());
			System.out.println("The value of Activity Code from Dom2=" 	+ actCode.trim());
			
			// Line numbers are compared as trimmed strings ignoring case, so "2" and "02" count as
			// different lines.
			if (!lnNo.equalsIgnoreCase(lineNo.trim())) {
				System.out.println(":::::::: Values Of Term Code BEFORE IF LOOP OF Emp Code :::::::::::");
				if (actCode.equalsIgnoreCase(activityCode.trim())) {
					System.out.println("INSIDE IF");
					exists = true;
					// The first clash ends the search, since one clash is enough for the caller to
					// report the error.
					break;
				}
			}

		}
		return exists;
	}

	/**
	 * The no-argument form builds nothing and always returns an empty string.
	 */
	public String itemChanged() throws RemoteException, ITMException {
		return "";
	}

	/**
	 * Parses the payloads in the same way as the string form of wfValData. Unlike that method,
	 * exceptions are only logged here, so a failure returns "" instead of throwing.
	 */
	public String itemChanged(String xmlString, String xmlString1, String xmlString2,String objContext, String currentColName, String eflag,String xtraParams) throws RemoteException, ITMException {
		Document dom = null;
		Document dom1 = null;
		Document dom2 = null;
		String returnString = "";
		try {
			dom = parseString(xmlString);
			dom1 = parseString(xmlString1);
			if (xmlString2.trim().length() > 0) {
				dom2 = parseString("<Root>" + xmlString2 + "</Root>");
			}
			returnString = itemChanged(dom, dom1, dom2, objContext, currentColName, eflag, xtraParams);
		} catch (Exception e) {
			System.out.println("Exception : [EmpFeedbackEJB][itemChanged(String,int)] :==>\n" + e);
			e.printStackTrace();
		}
		return returnString;
	}

	/**
	 * Builds the reply XML for a changed column or a default request: a header carrying editFlag,
	 * one Detail (form 1) or Detail2 (form 2) block of values to set, and a closing Root.
	 */
	public String itemChanged(Document dom, Document dom1, Document dom2,String objContext, String currentColName, String editFlag,	String xtraParams) throws RemoteException, ITMException {

		int currentFormNo = 0;
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		Node childNode = null;
		StringBuffer valueXmlString = new StringBuffer();
		String childNodeName = "";
		String errString = " ";
		// The login site and login employee code from xtraParams become the defaults written by
		// itm_default on the header form.
		String loginSite = GenericUtility.getInstance().getValueFromXTRA_PARAMS(xtraParams, "loginSiteCode");
		System.out.println("EmpFeedbackEJB[itemChanged()]");
		ITMDBAccessEJB itmDBAccess = new ITMDBAccessEJB();
		GenericUtility genericUtility = GenericUtility.getInstance();
		System.out.println("*loginSite case1" + loginSite);

		// Getting ApplDate Format and DbDate Format
		String applDateStr = "";
		String dbDateStr = "";
		try {
			applDateStr = getApplDateFormat();
			dbDateStr = getDBDateFormat();
		} catch (Exception e) {
			System.out.println("Exception :[EmpFeedbackEJB]While Getting Date Format"+ e.getMessage());
		}

		// Instantiating applDateFormat and dbDateFormat Using ApplDateStr and
		// DbDateStr values
		java.util.Date currentDate = new java.util.Date();
		SimpleDateFormat applDateFormat = new SimpleDateFormat(applDateStr);
		SimpleDateFormat dbDateFormat = new SimpleDateFormat(dbDateStr);
		getValueFromXTRA_PARAMS(xtraParams, "userId");
		getValueFromXTRA_PARAMS(xtraParams, "empCode");
		String loginEmpCode = getValueFromXTRA_PARAMS(xtraParams,"loginEmpCode");
		
		try {
			conn = getConnection();
			stmt = conn.createStatement();
			if (objContext != null && objContext.trim().length() > 0) {
				currentFormNo = Integer.parseInt(objContext);
			}
			System.out.println("[EmpFeedbackEJB] [itemChanged] :currentFormNo ....."+ currentFormNo);
			// The header echoes the edit flag back to the caller before the detail block is
			// written.
			valueXmlString.append("<?xml version=\"1.0\"?>\r\n<Root>\r\n").append("<header>\r\n").append("<editFlag>").append(editFlag).append("</editFlag>\r\n").append("</header>\r\n");
			switch (currentFormNo) {
			case 1:
				parentNodeList = dom.getElementsByTagName("Detail1");
				parentNode = parentNodeList.item(0);
				childNodeList = parentNode.getChildNodes();
				int ctr = 0;
				String columnValue = "";
				
				System.out.println("*Inside case1");
				int childNodeListLength = childNodeList.getLength();
				// find the node of the changed column
				while (true) {
					childNode = childNodeList.item(ctr);
					childNodeName = childNode.getNodeName();
					if (childNodeName.equals(currentColName)) {
						if (childNode.getFirstChild() != null) {
							columnValue = childNode.getFirstChild().getNodeValue();
						}
					}
					ctr++;
					if (ctr < childNodeListLength) {
						if (childNodeName.equals(currentColName))
							break;
					} else {
						break;
					}
				}
				stmt = conn.createStatement();
				valueXmlString.append("<Detail>\r\n");
				
				// On an edit default, a header that already has detail rows gets its project code
				// sent back with protect='1'. This matches the wfValData rule that the header
				// project must equal the project of its lines.
				if(currentColName.trim().equals("itm_defaultedit")){	
					int emfeedbackCount = 0;
					String tran_id = getColumnValue("tran_id",dom);
					System.out.println("tran ID>>>>>>>>>>>>>>>>>>"+tran_id);
					String defaulteditquery = "SELECT COUNT(1) AS COUNT FROM EMP_FEEDBACK_DET  WHERE  TRAN_ID  = ?";
					System.out.println("sql>>>>>>>>>>>>>>>>>>>>>>"+defaulteditquery);
					PreparedStatement countStmt = conn.prepareStatement(defaulteditquery);
					countStmt.setString(1, tran_id);
					ResultSet emfeedbackCountRs = countStmt.executeQuery();
					if(emfeedbackCountRs.next()){
						emfeedbackCount = emfeedbackCountRs.getInt("COUNT");
						System.out.println("count>>>>>>>>>>>>>>>>>"+emfeedbackCount);
					}
					countStmt.close();
					// When no detail rows exist for this tran_id, nothing is added, so the project
					// code stays as it is.
					if (emfeedbackCount > 0){
						System.out.println("checking in count condition >>>>>>>>>>"+emfeedbackCount);
						valueXmlString.append("<proj_code protect = '1'>").append(getColumnValue("proj_code",dom)).append("</proj_code>");
					}
				}
				
				if(currentColName.trim().equals("itm_default")){
					
					// On a new header, the site and employee come from the login parameters, and
					// the transaction and status dates are today in the application date format.
					valueXmlString.append("<site_code>").append(loginSite).append("</site_code>");
					valueXmlString.append("<emp_code>").append(loginEmpCode).append("</emp_code>");
					valueXmlString.append("<tran_date>").append(applDateFormat.format(currentDate)).append("</tran_date>");
					valueXmlString.append("<status_date>").append(applDateFormat.format(currentDate)).append("</status_date>");
					System.out.println("===loginSite****==from ===>"+loginSite);					
					String siteDescrSql = "SELECT DESCR FROM SITE WHERE SITE_CODE =? ";
					
					try{
						System.out.println("===loginSite****==>"+siteDescrSql);
						PreparedStatement siteStmt = conn.prepareStatement(siteDescrSql);
						siteStmt.setString(1, loginSite);
						ResultSet siteDescrRs = siteStmt.executeQuery();
						if(siteDescrRs.next()) {	
							System.out.println("===inside idf==>");
							// A null description is sent as an empty element, and a missing site
							// row also yields an empty site_descr.
							String descr = siteDescrRs.getString(1)==null?"":siteDescrRs.getString(1);
							valueXmlString.append("<site_descr>").append(descr).append("</site_descr>");
						}else{
							valueXmlString.append("<site_descr>").append("").append("</site_descr>");
						}
						siteStmt.close();
					}catch(Exception e){
                            System.out.println("Exception :[EmpFeedbackEJB]While Getting Date Format" + e.getMessage());
					}
					// employee name
					String empName= "";
					String empfName = "";
					String empmName = "";
					String emplName = "";
					String employeeDescrSql = "SELECT emp_fname,emp_mname, emp_lname FROM EMPLOYEE WHERE EMP_CODE =?  ";
					PreparedStatement empStmt = conn.prepareStatement(employeeDescrSql);
					empStmt.setString(1, loginEmpCode);
					rs= empStmt.executeQuery();
					try{
						if(rs.next()) {							
							empfName = rs.getString(1)==null?"":rs.getString(1);
							empmName = rs.getString(2)==null?"":rs.getString(2);
							emplName = rs.getString(3)==null?"":rs.getString(3);							
							// The three name parts are joined with single spaces after nulls
							// become "", so a missing middle name leaves two spaces between the
							// first and last names.
							empName=empfName+" "+empmName+" "+emplName;
							valueXmlString.append("<employee_name>").append(empName).append("</employee_name>\r\n");
						}
						empStmt.close();
					}catch(Exception e){
						System.out.println("Exception :[EmpFeedbackEJB]While Getting Date Format" + e.getMessage());
					}
				}
				
				
				// When the changed column is proj_code, the project's descr is sent in CDATA so
				// markup characters in it survive; an unknown code yields an empty description
				// through getValueFromRefTable.
				if (childNodeName.equals("proj_code")) {
					
					String projDescr = "";
					if (columnValue.trim() != null) {
						projDescr = getValueFromRefTable("project","proj_code",columnValue.trim(), "descr", conn);
						valueXmlString.append("<descr><![CDATA[").append(projDescr).append("]]></descr>");
						System.out.println("*Inside projectDescr column====" + projDescr);
						
					} else {
						valueXmlString.append("<descr><![CDATA[").append("").append("]]></descr>");
					}
				}
				
				valueXmlString.append("</Detail>\r\n");
				
				break;
			case 2:
				parentNodeList = dom.getElementsByTagName("Detail2");
				parentNode = parentNodeList.item(0);
				childNodeList = parentNode.getChildNodes();
				int childNodeListLength1 = childNodeList.getLength();
				int ctr1 = 0;
				String columnValue1 = "";
				System.out.println("*Inside case 2");
				// find the node of the changed column
				while (true) {
					childNode = childNodeList.item(ctr1);
					childNodeName = childNode.getNodeName();
					if (childNodeName.equals(currentColName)) {
						if (childNode.getFirstChild() != null) {
							columnValue1 = childNode.getFirstChild().getNodeValue();
						}
					}
					ctr1++;
					if (ctr1 < childNodeListLength1) {
						if (childNodeName.equals(currentColName))
							break;
					} else {
						break;
					}

				}
				stmt = conn.createStatement();
				valueXmlString.append("<Detail2>\r\n");
				
				if (currentColName.trim().equals("itm_default")) {
					String projCodeVal = "";
					String projDescr = "";
					System.out.println("projCodein intmdefault=================");
					
					// A new detail line takes its project code from the header document dom1 and
					// also receives that project's description.
					projCodeVal = genericUtility.getColumnValue("proj_code", dom1);
					System.out.println("projCode=in details====================="+ projCodeVal);
					// When the header has no project code, both elements are sent empty so the
					// line's fields are cleared.
					if(projCodeVal==null){
						valueXmlString.append("<proj_code><![CDATA[").append("").append("]]></proj_code>");
						valueXmlString.append("<project_descr><![CDATA[").append("").append("]]></project_descr>");
					}else{
					valueXmlString.append("<proj_code><![CDATA[").append(projCodeVal).append("]]></proj_code>");
					projDescr = getValueFromRefTable("project",	"proj_code", projCodeVal, "descr", conn);
					System.out.println("*Inside projectDescr column====" + projDescr);
					valueXmlString.append("<project_descr><![CDATA[").append(projDescr).append("]]></project_descr>");
					}
				}
				
				// A changed project code on a line refreshes project_descr, while an activity
				// change below refreshes descr, so the two descriptions go into separate elements.
				if (childNodeName.equals("proj_code")) {
					String projDescr = "";
					if (columnValue1.trim() != null) {
						projDescr = getValueFromRefTable("project","proj_code",columnValue1.trim(), "descr",conn);
						valueXmlString.append("<project_descr><![CDATA[").append(projDescr).append("]]></project_descr>");
						System.out.println("*Inside projectDescr column====" + projDescr);
					} else {
						valueXmlString.append("<project_descr><![CDATA[").append("").append("]]></project_descr>");
					}
				}
				if (childNodeName.equals("activity_code")) {
					String descr = "";
					if (columnValue1.trim() != null) {
						// The activity description is looked up in the activity table by the
						// trimmed code; a miss or error yields "".
						descr = getValueFromRefTable("activity", "activity_code", columnValue1.trim(), "descr",conn);
						valueXmlString.append("<descr><![CDATA[").append(descr).append("]]></descr>");
						System.out.println("desc     activityl==" + descr);
						
					} else {
						valueXmlString.append("<descr><![CDATA[").append("").append("]]></descr>");
					}
				}
				valueXmlString.append("</Detail2>\r\n");
					
				break;
			}// end of switch
			valueXmlString.append("</Root>\r\n");
		} catch (Exception e) {
			System.out.println("Exception :[EmpFeedbackEJB]While Getting Date Format" + e.getMessage());
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (conn != null) {
					conn.close();
					conn = null;
				}
			} catch (Exception e) {
				System.out.println("Exception finally in itemchanged ::" + e);
			}
		}
		System.out.println("ErrString ::" + errString);
		// The reply is returned even though errString is never set in this method; field errors
		// come only from wfValData.
		return valueXmlString.toString();
	}

	/**
	 * The first column named by valueColumn is read from the first matching row. A null key is
	 * searched as an empty string, and a missing row, a null column or an error all return "".
	 */
	private String getValueFromRefTable(String tableName, String keyColumn,
			String keyValue, String valueColumn, Connection conn) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String value = "";
		try {
			// Binding "" instead of null keeps the statement from being run with a null parameter.
			if (keyValue == null)
				keyValue = "";
			String sql = "SELECT " + valueColumn + " FROM " + tableName + " WHERE "
					+ keyColumn + " = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, keyValue);
			rs = stmt.executeQuery();
			if (rs.next()) {
				value = rs.getString(1);
			}
			rs.close();
			stmt.close();
		} catch (Exception ex) {
			System.out.println("Inside getValueFromRefTable Exception *******"
					+ ex.getMessage());
		} finally {
			// The result set and statement may already be closed on the normal path; JDBC treats
			// closing a closed ResultSet or Statement as having no effect, so the second close is
			// harmless.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (Exception ex1) {
			}
		}
		if (value == null) {
			value = "";
		}
		return value;
	}

	/**
	 * Looks up a gencodes description for value: it uses mod_name tableValue when any gencodes row
	 * has that mod_name and fld_name modName, and otherwise uses mod_name 'X'. It returns "" when
	 * value is null or no active row matches.
	 */
	private String getItemChangeString(String value, String modName,
			String tableValue, Connection conn) {
		String RetField = "";
		String sql1 = "";
		ResultSet rs = null;
		Statement stmt = null;
		int id = 0;
		System.out.println("method Called");
		if (value != null) {
			try {
				stmt = conn.createStatement();
				sql1 = "select count(*) as COUNT from gencodes where mod_name = '"
						+ tableValue + "' and fld_name = '" + modName + "'";
				System.out.println("Sql for here-->" + sql1);
				rs = stmt.executeQuery(sql1);
				// COUNT(*) returns one row, so the loop sets id once; any positive count selects
				// the module-specific query.
				while (rs.next()) {
					id = rs.getInt("COUNT");
					System.out.println("Value of Identifier " + id);
				}
				if (id > 0) {
					sql1 = " select descr from gencodes where mod_name = '"
							+ tableValue + "' and fld_name = '" + modName
							+ "' and active = 'Y' and fld_value = '" + value
							+ "' ";
					System.out.println("Sql 1 in Itemchange " + sql1);
				} else {
					sql1 = " select descr from gencodes where mod_name = 'X' and fld_name = '"
							+ modName
							+ "' and active = 'Y' and fld_value = '"
							+ value + "' ";
					System.out.println("Sql 2 in Itemchange " + sql1);
				}
				rs = stmt.executeQuery(sql1);
				// When several rows match, the loop keeps the description of the last row read.
				while (rs.next()) {
					RetField = rs.getString(1);
				}
				System.out.println("DescrValue is : " + RetField);
				rs.close();

			} catch (Exception e) {
				System.out
						.println("Exception :[EmpFeedbackEJB ][itemChanged::case 1::item_ser] :==>\n"
								+ e.getMessage());
			} finally {
				try {
					// Only the statement is closed; setting conn to null clears the local
					// reference but leaves the caller's connection open.
					stmt.close();
					stmt = null;
					rs = null;
					conn = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return RetField;
	}

	/**
	 * Returns true when dom2 has at least one Detail2 line with a non-empty line_no whose
	 * updateFlag attribute, read from an earlier attribute child, is not "D". Lines flagged "D"
	 * are skipped, and no Detail2 lines gives false.
	 */
	public boolean getResLineNo(Document dom2) throws Exception {
		NodeList parentNodeList = null;
		NodeList childNodeList = null;
		Node parentNode = null;
		boolean liveLineFound = false;
		Node childNode = null;
		String childNodeName = "";
		int parentNodeListLength = 0;
		String flag = "";
		System.out.println("enter in to getLineNo::::function::::::::::");
		System.out.println("dom2::::::::::::::" + dom2.toString());
		parentNodeList = dom2.getElementsByTagName("Detail2");
		System.out.println("parentNodeList::::::::::::::"
				+ parentNodeList.toString());
		parentNodeListLength = parentNodeList.getLength();
		System.out.println("parentNodeListLength::::::::::::::"
				+ parentNodeListLength);
		if (parentNodeListLength == 0) {
			liveLineFound = false;
			System.out.println("uniqueFlag==" + liveLineFound);
		}
		System.out.println("end of  getLineNo:::::function :::::::::");
		for (int cnt = 0; cnt < parentNodeListLength; cnt++) {
			parentNode = parentNodeList.item(cnt);
			childNodeList = parentNode.getChildNodes();
			int childLen = childNodeList.getLength();

			for (int cnt1 = 0; cnt1 < childLen; cnt1++) {
				childNode = childNodeList.item(cnt1);
				childNodeName = childNode.getNodeName();
				System.out.println("childNodeName.equals:::::::::::=="
						+ childNodeName);

				// The attribute child must come before line_no in the line for its updateFlag to
				// be tested, since flag is read when line_no is reached.
				if (childNodeName.equals("attribute")) {

					flag = childNode.getAttributes()
							.getNamedItem("updateFlag").getNodeValue();

				}

				if (childNodeName.equals("line_no")) {
					System.out
							.println("childNodeName.equals:::::::::::=="
									+ childNodeName.equals("line_no"));
					if (childNode.getFirstChild() != null) {
						if (!flag.equals("D")) {
							liveLineFound = true;
							// break leaves only the inner loop; later lines are still scanned, but
							// the result cannot go back to false.
							break;
						}
					}
				}

			}
		}

		return liveLineFound;
	}

	/**
	 * Reads the VAR_VALUE of the DISPARM row with the given PRD_CODE and VAR_NAME. It returns
	 * "NULLFOUND" when no row exists and "" when the value is null, and it throws ITMException on
	 * a query failure.
	 */
	private String getDisparams(String prdCode, String varName,
			Connection conn) throws ITMException {
		String retStr = "";
		Statement stmt = null;
		ResultSet rs = null;
		try {
			System.out.println("in DISPARAMS ");
			stmt = conn.createStatement();
			String sql = "SELECT VAR_VALUE FROM DISPARM WHERE PRD_CODE ='"
					+ prdCode + "' AND VAR_NAME ='" + varName + "'";
			System.out.println("sql is of disparm" + sql);
			rs = stmt.executeQuery(sql);

			// The NULLFOUND sentinel separates a missing parameter from one stored as null, which
			// becomes "" below; the feedback-date check skips its limit in both cases.
			if (!rs.next()) {
				retStr = "NULLFOUND";
			} else {
				retStr = rs.getString(1);
			}

		} catch (Exception e) {
			throw new ITMException(e);
		} finally {
			try {
				// Only the statement is closed; the connection belongs to the caller and stays
				// open for the checks that follow.
				stmt.close();
				stmt = null;
				conn = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (retStr == null) {
			retStr = "";
		}
		System.out.println("value of disparm" + retStr);
		return retStr;
	}

}
