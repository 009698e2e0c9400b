/*
 * Runs a text search over experiment records, writes the matches to an XML file in a fixed data
 * directory, and reads that file back one page at a time into lists that clients fetch through
 * getters. A client calls createXmlFile for a new path, passes it to ReadWriteData to fill the
 * file, then passes it to readCountExpXml and readExpXml before calling the getters. The file is
 * the only link between writing and reading. readExpXml clears and refills the instance lists, so
 * the getters show the last page read. ReadWriteData, readExpXml and readCountExpXml each check
 * their path with resolveXmlFile.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.utility.CommonConstants;
import ibase.webitm.utility.ITMException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import javax.ejb.Stateful;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Results are kept in instance lists between readExpXml and the getters, so the bean is stateful:
 * each client keeps its own instance across those calls and sees its own page.
 */
@Stateful 

public class RndExprSearch implements RndExprSearchRemote,RndExprSearchLocal
{ 
	/**
	 * Page lists that readExpXml fills and the getters return. For files written by ReadWriteData,
	 * entry m of each single-value list belongs to the m-th result read. processCodeXml,
	 * processDescrXml and learningXml instead hold one inner list per result.
	 */
	ArrayList	expCountXml=new ArrayList();
	ArrayList	expNoXml=new ArrayList();
	ArrayList	expDateXml=new ArrayList();
	ArrayList 	empNameXml=new ArrayList();
	ArrayList 	projCodeXml=new ArrayList();
	ArrayList 	projNameXml=new ArrayList();
	ArrayList 	expAimCodeXml=new ArrayList();
	ArrayList 	expAimXml=new ArrayList();
	ArrayList 	expPictureXml=new ArrayList();
	ArrayList expAimDescrXml=new ArrayList();
	ArrayList processCodeXml=new ArrayList();
	ArrayList 	processDescrXml=new ArrayList();
	ArrayList 	learningXml=new ArrayList(); 
	ArrayList 	expTitleXml = new ArrayList();
	/**
	 * Stays 0 until setPageSize is called, since int fields default to 0; setPageSize always sets
	 * it to ten.
	 */
	int pageSize ;
	/**
	 * Relative directory for result files. Each method prefixes File.separator, so paths are taken
	 * from the filesystem root rather than the working directory.
	 */
	private static final String XML_FILE_DIR = "../JBoss-2.4.4/xmldatafiles/";
	
	java.util.Date dates=new java.util.Date();
	java.text.SimpleDateFormat smt = new java.text.SimpleDateFormat("dd/mm/yyyy hh:mm:ss.SSS");

	/**
	 * The name is the zero-padded day, month and four-digit year, then an underscore and a random
	 * int that may be negative; day 5 and month 3 give the prefix 0503. The file is created under
	 * the separator-prefixed path, but the returned string leaves that separator off, and the
	 * other methods add it back.
	 */
	public String createXmlFile() throws Exception
	{
		int randomNo=(new java.util.Random()).nextInt();
		java.util.Date dt=new java.util.Date();
		int dd=dt.getDate();
		int mm=dt.getMonth()+1;
		int yy=dt.getYear() + 1900;
		String filedir ="";
		String xmlfilePath= XML_FILE_DIR;
		String strdd=String.valueOf(dd);
		String strmm=String.valueOf(mm);
		String stryy=String.valueOf(yy);
		if (strdd.length()==1)strdd="0"+strdd;
		if (strmm.length()==1)strmm="0"+strmm;
		String filename=strdd+strmm+stryy+"_"+String.valueOf(randomNo);			
		File f=new File(File.separator+xmlfilePath+filename+".xml");
		// createNewFile throws an IOException if the data directory itself is missing. A file that
		// already has this name is left untouched here.
		if (!f.exists())
		{	f.createNewFile(); }
		filedir=xmlfilePath+filename+".xml";		
		return filedir;
	}

	/**
	 * Canonicalizes both the data directory and the requested path, which resolves .. segments,
	 * and accepts the file only if its canonical path lies below the directory. Appending the
	 * separator keeps a sibling directory whose name merely starts with xmldatafiles from passing
	 * the prefix test. A name such as the directory followed by ../a.xml resolves to the parent
	 * and is rejected. The File returned keeps the path as given.
	 */
	private static File resolveXmlFile(String filedir) throws IOException
	{
		File base = new File(File.separator + XML_FILE_DIR).getCanonicalFile();
		File file = new File(File.separator + filedir);
		String target = file.getCanonicalPath();
		if (!target.startsWith(base.getPath() + File.separator))
		{
			throw new IOException("File is not inside the xml data directory: " + filedir);
		}
		return file;
	}				 
	
	/**
	 * Finds matching experiments, then runs two more queries per experiment for its route steps
	 * and learning lines. Results go into local lists kept index-parallel: entry g of every list
	 * belongs to the g-th experiment. A database failure is rethrown as ITMException before any
	 * file writing. A path outside the data directory is rejected only after the queries have run.
	 */
	public void ReadWriteData(String searchText, String type,String filedir) throws Exception
	{		
		dates=new java.util.Date(); 
		String fileNo=null;Connection conn=null;
		PreparedStatement pstmt=null;ResultSet rs=null;
		ArrayList expNo=new ArrayList();
		ArrayList expDate=new ArrayList();
		ArrayList empName=new ArrayList();
		ArrayList projCode=new ArrayList();
		ArrayList projName=new ArrayList();
		ArrayList expAimCode=new ArrayList();
		ArrayList expAim=new ArrayList();
		ArrayList expAimDescr=new ArrayList();
		ArrayList procTranIds=new ArrayList();
		ArrayList procCode=new ArrayList();
		ArrayList processDescr=new ArrayList();
		ArrayList learning=new ArrayList();
		try
		{		
			conn = new ibase.system.config.ConnDriver().getConnectDB("Driver");
			if(conn==null)
				System.out.println("Connection Failed.....");
				String sql="";
				// Blank, non-null text is only logged. It is still bound to the query, without the
				// wildcards added below.
				if(searchText != null && searchText.trim().equals(""))
				{
					System.out.println("The entered value is blank to search, searching failed  : '"+searchText+"'");
				}
				else			
				searchText="%" + searchText + "%";
				String	stype="";
				// Keyword searches the header's KEY_WORD_SEARCH column. Any other type searches
				// the observation parameters of the experiment's process steps, where one
				// experiment can match through several steps, and DISTINCT returns each row once.
				// Both orders put the newest experiment first.
				if ((type).equals("Keyword")){
					sql="SELECT a.expr_no,a.expr_date,TRIM(NVL( b.emp_fname,'')) || ' ' || TRIM(NVL(b.emp_mname,'')) || ' ' || TRIM(NVL( b.emp_lname,'')) as employee_name"
						+ ",a.proj_code,a.aim_code,a.expr_aim,c.descr,d.descr "
						+ "FROM expr_hdr a,employee b,project c,expr_aim d "
						+ "WHERE a. expr_emp__code=b.emp_code(+) "
						+ "AND a.proj_code=c.proj_code(+) "
						+ "AND a.aim_code=d.aim_code(+) "
						+ "AND CONTAINS(a.KEY_WORD_SEARCH,?,1) > 0 ORDER BY a.EXPR_DATE DESC";  
				}
				else
				{					 
					sql="SELECT distinct a.expr_no,a.expr_date,TRIM(NVL( b.emp_fname,'')) || ' ' || TRIM(NVL(b.emp_mname,'')) || ' ' || TRIM(NVL( b.emp_lname,'')) "
						+ ",a.proj_code,a.aim_code,a.expr_aim,c.descr,d.descr "
						+ "FROM expr_hdr a,employee b,project c,expr_aim d,expr_route e,expr_process f "
						+ "WHERE a. expr_emp__code=b.emp_code(+) "
						+ "AND a.proj_code=c.proj_code(+) "
						+ "AND a.aim_code=d.aim_code(+) AND a.expr_no=e.expr_no "
						+ "AND e.tran_id__exp_proc=f.tran_id "					
						+ "AND CONTAINS(f.observ_parm,?,1) > 0 "
						+ "GROUP BY a.expr_no,a.expr_date,TRIM(NVL( b.emp_fname,'')) || ' ' || TRIM(NVL(b.emp_mname,'')) || ' ' || TRIM(NVL( b.emp_lname,'')) "
						+ ",a.proj_code,a.aim_code,a.expr_aim,a.experiment_learning,c.descr,d.descr  "
						+ "ORDER BY a.EXPR_DATE DESC";
				}
		
				// The search text is the only bind parameter in either query.
				pstmt=conn.prepareStatement(sql);
				pstmt.setString(1,searchText); 
				
				rs=pstmt.executeQuery(); 

				// Columns 7 and 8 are the project and aim descriptions from the outer-joined
				// tables, so they can be null when no match exists.
				while(rs.next())
				{
					expNo.add(rs.getString(1));	
					expDate.add(rs.getDate(2));						
					empName.add(rs.getString(3));						
					projCode.add(rs.getString(4));						
					expAimCode.add(rs.getString(5));						
					expAim.add(rs.getString(6));						
					projName.add(rs.getString(7));						
					expAimDescr.add(rs.getString(8)); 
				}
				if(!rs.next())
				{
				}
				rs.close();
				rs = null;
				pstmt.close();
				pstmt=null; 
				// Each matched experiment adds exactly one inner list, possibly empty, to
				// procTranIds, processDescr and learning. This keeps them aligned with expNo for
				// the writing loop below.
				for(int i=0;i<expNo.size();i++)
				{
 					PreparedStatement pstmt1 = null;
					ResultSet rs1 = null;
					ArrayList procTranIdArList = new ArrayList();
					ArrayList processCodeArList = new ArrayList();					
					ArrayList processDescrArList = new ArrayList();	
					// nvl turns missing ids, codes and descriptions into a single space. Route
					// rows without a transaction id are dropped, and rows come in transaction id
					// order.
					pstmt1 = conn.prepareStatement("SELECT nvl(a.tran_id__exp_proc,' '),nvl(a.PROC_CODE,' '),nvl(b.descr,' ') FROM expr_route a,process b WHERE a.PROC_CODE=b.PROC_CODE(+)AND expr_no=? AND a.tran_id__exp_proc IS NOT NULL ORDER BY a.tran_id__exp_proc");
					pstmt1.setString(1,(String)expNo.get(i));
					rs1 = pstmt1.executeQuery(); 
					while(rs1.next())
					{
						procTranIdArList.add(rs1.getString(1));	
						processCodeArList.add(rs1.getString(2));	
						processDescrArList.add(rs1.getString(3));
					}
					if(!rs1.next())
					{}
					procTranIds.add(procTranIdArList);
					procCode.add(processCodeArList);
					processDescr.add(processDescrArList);
					rs1.close();
					rs1 = null;
					pstmt1.close();
					pstmt1=null; 
					//learning
					ArrayList learnAr = new ArrayList();
					PreparedStatement pstmt2 = null;
					ResultSet rs2 = null;	
					// Learning lines come in tran_id order, and a null line becomes a single
					// space.
					String sql2="SELECT nvl(experiment_learning,' ') FROM expr_lear_det WHERE  expr_no=? ORDER BY tran_id";
					pstmt2 = conn.prepareStatement(sql2);
					pstmt2.setString(1,(String)expNo.get(i));
					rs2 = pstmt2.executeQuery(); 
					while(rs2.next())
					{
						learnAr.add(rs2.getString(1));						
					}
					if(!rs2.next())
					{}
					learning.add(learnAr);
					rs2.close();
					rs2 = null;
					pstmt2.close();
					pstmt2=null; 									
				}
				// Nulling after the close lets the finally block skip a second close on the normal
				// path.
				conn.close();
				conn=null;
		}
		catch(Exception e)
		{
			System.out.println("Message  :  "+e.getMessage());
			throw new ITMException(e);
		}
		finally
		{
			if(rs!=null)rs.close();
			if(pstmt!=null)pstmt.close();
			if(conn!=null)conn.close();
		}
		 
		System.out.println("\n"+"Total "+expNo.size()+" records are generated..........."+"\n");		
		ArrayList chunk_const=new ArrayList();
		ArrayList Chunk=new ArrayList();
		ArrayList article=new ArrayList();
		ArrayList aimAr=new ArrayList();
		// resolveXmlFile runs first, so a path outside the directory throws before FileWriter
		// opens and truncates anything. The writer uses the same separator-prefixed string that
		// was checked.
		String xmlFilePath=File.separator+filedir;
		File xmlFile=resolveXmlFile(filedir);
		FileWriter xmlWriter=new FileWriter(xmlFilePath);	
		// provider, title and IMAGE_SOURCE become the first element children of OneBoxResults,
		// separated by newline text nodes. readCountExpXml and readExpXml count these children by
		// position. title carries urlText with the result count, plus urlLink.
		xmlWriter.write("<?xml version='1.0' encoding='"+CommonConstants.ENCODING+"'?>");
		xmlWriter.write("\n"+"<OneBoxResults>");
		xmlWriter.write("\n"+"<provider>ACME Experiment Directory</provider>");
		xmlWriter.write("\n"+"<title>");
		xmlWriter.write("\n"+"<urlText>"+expNo.size()+" results in the ACME directory</urlText>");
		xmlWriter.write("\n"+"<urlLink>http://directory.corp.acme.com/cgi-bin/search?smith</urlLink>");
		xmlWriter.write("\n"+"</title>");
		xmlWriter.write("\n"+"<IMAGE_SOURCE>http://directory.corp.acme.com/images/directory.jpg</IMAGE_SOURCE>");		
		xmlWriter.write("\n");
		// With no results, only the header and the closing tag are written.
		if(expNo.size()>0)
		{
			for(int g=0;g<expNo.size();g++)
			{
				xmlWriter.write("\n"+"<MODULE_RESULT>");
				xmlWriter.write("\n"+"<Field name=\"expr_hdr_expr_no\"><![CDATA["+expNo.get(g)+"]]></Field>");
				// expDate holds java.sql.Date values, whose text form is yyyy-mm-dd. readExpXml
				// later rearranges that text by character position.
				xmlWriter.write("\n"+"<Field name=\"expr_hdr_expr_date\"><![CDATA["+expDate.get(g)+"]]></Field>");
				xmlWriter.write("\n"+"<Field name=\"employee_name\"><![CDATA["+empName.get(g)+"]]></Field>");
				xmlWriter.write("\n"+"<Field name=\"expr_hdr_proj_code\"><![CDATA["+projCode.get(g)+"]]></Field>");
				xmlWriter.write("\n"+"<Field name=\"project_descr\"><![CDATA["+projName.get(g)+"]]></Field>");
				xmlWriter.write("\n"+"<Field name=\"expr_hdr_aim_code\"><![CDATA["+expAimCode.get(g)+"]]></Field>");				
				xmlWriter.write("\n"+"<Field name=\"expr_hdr_expr_aim\"><![CDATA["+expAim.get(g) +"]]></Field>");
				// Picture names follow result position, counting from one: the third result gets
				// Picture3.jpg.
				xmlWriter.write("\n"+"<Field name=\"picture\"><![CDATA[Picture"+(g+1)+".jpg]]></Field>");
				xmlWriter.write("\n"+"<Field name=\"expr_aim_descr\"><![CDATA["+expAimDescr.get(g) +"]]></Field>");
				// Multi-value fields nest numbered children ProcTranId1, ProcTranId2 and so on.
				// readExpXml reads them by skipping text nodes, not by their names.
				xmlWriter.write("\n"+"<Field name=\"expr_route_tran_id__exp_proc\">");
				ArrayList procTranId=(ArrayList)procTranIds.get(g);
				for(int i=0;i<procTranId.size();i++)
				{
					xmlWriter.write("\n"+"\t"+"<ProcTranId"+(i+1)+" name=\"ProcTranId"+(i+1)+"\">"+"<![CDATA["+procTranId.get(i)+"]]>"+"</ProcTranId"+(i+1)+">");
				}				
				xmlWriter.write("\n"+"</Field>");
				xmlWriter.write("\n"+"<Field name=\"process_descr\">");
				ArrayList procDescrFor=(ArrayList)processDescr.get(g);
				for(int i=0;i<procDescrFor.size();i++)
				{
					xmlWriter.write("\n"+"\t"+"<ProcessDescr"+(i+1)+" name=\"ProcessDescr"+(i+1)+"\">"+"<![CDATA["+procDescrFor.get(i)+"]]>"+"</ProcessDescr"+(i+1)+">");
				}				
				xmlWriter.write("\n"+"</Field>");
				xmlWriter.write("\n"+"<Field name=\"expr_hdr_experiment_learning\">");
				ArrayList learnFor=(ArrayList)learning.get(g);
				for(int i=0;i<learnFor.size();i++)
				{
					xmlWriter.write("\n"+"\t"+"<expLearning"+(i+1)+" name=\"expLearning"+(i+1)+"\">"+"<![CDATA["+learnFor.get(i)+"]]>"+"</expLearning"+(i+1)+">");
				}
				xmlWriter.write("\n"+"</Field>");
				xmlWriter.write("\n"+"</MODULE_RESULT>");
				xmlWriter.write("\n");
			}
		}
		xmlWriter.write("\n"+"</OneBoxResults>");		
		xmlWriter.close();
		expNo.removeAll(expNo);
		expDate.removeAll(expDate);
		empName.removeAll(empName);
		projCode.removeAll(projCode);
		projName.removeAll(projName);
		expAimCode.removeAll(expAimCode);
		expAim.removeAll(expAim);
		expAimDescr.removeAll(expAimDescr);
		procTranIds.removeAll(procTranIds);
		procCode.removeAll(procCode);
		processDescr.removeAll(processDescr);
		learning.removeAll(learning);
		dates=new java.util.Date(); 		
	}	
				
					
	/**
	 * Scans child positions startTag up to stopTag minus one of OneBoxResults. For each
	 * MODULE_RESULT there, it reads the k-th MODULE_RESULT in the document, where k starts at
	 * img_nos and rises by one per result, so both offsets must point at the same results. In a
	 * file from ReadWriteData, result m is child 7 + 2m, so startTag 7, stopTag 27 and img_nos 0
	 * read results 0 to 9.
	 */
	public void readExpXml(String filename,int startTag,int stopTag,int img_nos) throws Exception
	{
		dates=new java.util.Date(); 
		String environmentTag="";
		// Clearing first means the getters return only this page, even if the call later fails.
		expNoXml.removeAll(expNoXml);
		expDateXml.removeAll(expDateXml);
		empNameXml.removeAll(empNameXml);
		projCodeXml.removeAll(projCodeXml);
		projNameXml.removeAll(projNameXml);
		expAimCodeXml.removeAll(expAimCodeXml);
		expAimXml.removeAll(expAimXml);
		expPictureXml.removeAll(expPictureXml);
		expTitleXml.removeAll(expTitleXml);
		expAimDescrXml.removeAll(expAimDescrXml);
		processCodeXml.removeAll(processCodeXml);
		processDescrXml.removeAll(processDescrXml);
		learningXml.removeAll(learningXml);
		
		String filePath=resolveXmlFile(filename).getPath();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Rejecting DOCTYPE declarations keeps the parser from loading DTDs or external entities
		// named in the file.
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(filePath);
		// The child nodes include the newline text nodes between elements, which is why results
		// sit at odd positions.
		NodeList tempRes = doc.getElementsByTagName("OneBoxResults").item(0).getChildNodes();
					int temp=0;	 
					int k = img_nos;
					try
					{
					for (int i=startTag; i<stopTag; i++) 
					{
						// Skips whitespace text nodes and positions past the end, where item
						// returns null.
						if((tempRes.item(i)!=null) && (!tempRes.item(i).getNodeName().equals("#text")))
						if (((tempRes.item(i)).getNodeName().equals("MODULE_RESULT")))
						{
							NodeList nl =doc.getElementsByTagName("MODULE_RESULT");
							int len = nl.getLength();
							NodeList n=nl.item(k).getChildNodes();
							for(int j=0;j<n.getLength();j++)
							{
								Node cNode=n.item(j);
								if(!cNode.getNodeName().equals("#text"))
								{
									// For a plain Field, the first child is its CDATA section, so
									// value is the stored text. For the nested fields, the first
									// child is only whitespace and is replaced below.
									String value=String.valueOf(cNode.getFirstChild().getNodeValue());
									if((cNode.getNodeName()).equals("Field"))
									{
										Node attr=cNode.getAttributes().getNamedItem("name");
										if((attr.getNodeValue()).equals("expr_hdr_expr_no"))
										{
											expNoXml.add(value);
										}
										if((attr.getNodeValue()).equals("expr_hdr_expr_date"))
										{											
											// Turns yyyy-mm-dd into dd/mm/yyyy by position:
											// characters 8-9 are the day, 5-6 the month and 0-3
											// the year.
											String a=value.substring(8,10);
											String b=value.substring(5,7);
											String c=value.substring(0,4);
											value=a+"/"+b+"/"+c;
											expDateXml.add(value);
										}
										if((attr.getNodeValue()).equals("employee_name"))
										{
											empNameXml.add(value);
										}
										if((attr.getNodeValue()).equals("expr_hdr_proj_code"))
										{
											projCodeXml.add(value);
										}
										if((attr.getNodeValue()).equals("project_descr"))
										{
											projNameXml.add(value);
										}
										if((attr.getNodeValue()).equals("expr_hdr_aim_code"))
										{
											expAimCodeXml.add(value);
										}
										if((attr.getNodeValue()).equals("expr_hdr_expr_aim"))
										{
											expAimXml.add(value);
										}
										if((attr.getNodeValue()).equals("picture"))
										{
											expPictureXml.add(value);
										}
										if((attr.getNodeValue()).equals("expr_aim_descr"))
										{
											expAimDescrXml.add(value);
										}	
										//inner loop
										ArrayList proc=new ArrayList();
										ArrayList pro=new ArrayList();
										ArrayList learnArList=new ArrayList();
										//process tran id
										if((attr.getNodeValue()).equals("expr_route_tran_id__exp_proc"))
										{
											// This field holds the ProcTranId children, so
											// processCodeXml receives transaction ids rather than
											// process codes.
											NodeList n2 = n.item(j).getChildNodes();
											for(int z=0;z<n2.getLength();z++)
											{
												Node cNode2 = n2.item(z);
												if(!cNode2.getNodeName().equals("#text"))
												{
													value=String.valueOf(cNode2.getFirstChild().getNodeValue());
													proc.add(value);
												} 
											}											
											processCodeXml.add(proc);
										}
										//process descr
										if((attr.getNodeValue()).equals("process_descr"))
										{
											NodeList n2 = n.item(j).getChildNodes();
											for(int z=0;z<n2.getLength();z++)
											{
												Node cNode2 = n2.item(z);
												if(!cNode2.getNodeName().equals("#text"))
												{
													value=String.valueOf(cNode2.getFirstChild().getNodeValue());
													pro.add(value);
												} 
											}
											processDescrXml.add(pro);
										}
										if((attr.getNodeValue()).equals("expr_hdr_experiment_learning"))
										{
											NodeList n2 = n.item(j).getChildNodes();
											for(int z=0;z<n2.getLength();z++)
											{
												Node cNode2 = n2.item(z);
												if(!cNode2.getNodeName().equals("#text"))
												{
													value=String.valueOf(cNode2.getFirstChild().getNodeValue());
													learnArList.add(value);
												} 
											}
											learningXml.add(learnArList);
										}
									}
								}
							}
							// k advances only for MODULE_RESULT children, so it stays in step with
							// the results found in the range.
							k++;
						}
					}//for
				}//try
				catch(Exception e)
				{
					// Errors inside the page loop, such as k running past the last result or a
					// date string that is too short, are printed and not rethrown. The lists keep
					// what was read before the failure, and the title is still read.
					System.out.println("Exception : "+e);
				} 
				// temp stays 0, so the first title element is read, and its urlText and urlLink
				// values go to expTitleXml in that order.
				NodeList nl = doc.getElementsByTagName("title");
				NodeList n = nl.item(temp).getChildNodes();
				for(int j=0;j<n.getLength();j++)
				{
					Node cNode=n.item(j);
					if(!cNode.getNodeName().equals("#text"))
					{
						expTitleXml.add(cNode.getFirstChild().getNodeValue());
					}
				}
		dates=new java.util.Date();
	}
	/**
	 * Each getter returns the instance list itself, which the next readExpXml clears and refills.
	 */
	public ArrayList getExpNoXml()
	{
		return expNoXml; 
	}
	public ArrayList getExpDateXml()
	{
		return expDateXml; 
	}
	public ArrayList getEmpNameXml()
	{
		return empNameXml; 
	}	
	public ArrayList getProjCodeXml()
	{
		return projCodeXml; 
	}	
	public ArrayList getProjNameXml()
	{
		return projNameXml; 
	}	
	public ArrayList getAimCodeXml()
	{
		return expAimCodeXml; 
	}	
	public ArrayList getExpAimXml()
	{
		return expAimXml; 
	}
	public ArrayList getExpPictureXml()
	{
		return expPictureXml; 
	}	
	public ArrayList getTitle()
	{
		return expTitleXml; 
	}
	public ArrayList getExpAimDescrXml()
	{
		return expAimDescrXml; 
	}
	public ArrayList getProcessCodeXml()
	{
		return processCodeXml;
	}
	public ArrayList getProcessDescrXml()
	{
		return processDescrXml; 
	}
	public ArrayList getLearningXml()
	{
		return learningXml;
	}
	
	public void setPageSize() {
		pageSize = 10;
	}

	public int getPageSize() {
		return pageSize;
	}
	/**
	 * Returns the number of child nodes of OneBoxResults, text nodes included, minus two. For a
	 * file written by ReadWriteData with N results there are 7 + 2N children, so the value is 5 +
	 * 2N: 5 with no results, 25 with ten.
	 */
	public int readCountExpXml(String filename) throws Exception
	{
		String environmentTag="";
		String filePath=resolveXmlFile(filename).getPath();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(filePath);
		NodeList tempRes = doc.getElementsByTagName("OneBoxResults").item(0).getChildNodes();
		int count=-2;	
		
		return tempRes.getLength() +count;
		
	}
}
