/*
 * Declares the remote view of the experiment search bean, matching the local view method for
 * method. Callers create a result file, fill it from the database, count and read a page, then
 * fetch the page lists. Remote calls pass values by copy, so each returned list is a snapshot
 * taken when the getter ran.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.util.ArrayList;

import javax.ejb.Remote;

@Remote
public interface RndExprSearchRemote
{  
	public String createXmlFile()throws Exception;
	public void ReadWriteData(String searchText, String type, String filedir)throws Exception;
	/**
	 * stopNo is the exclusive end child position, which the bean names stopTag.
	 */
	public void readExpXml(String filename,int startTag,int stopNo,int img_nos) throws Exception;
	public ArrayList getExpNoXml() throws RemoteException, ITMException;
	public ArrayList getExpDateXml() throws RemoteException, ITMException;
	public ArrayList getEmpNameXml() throws RemoteException, ITMException;
	public ArrayList getProjCodeXml() throws RemoteException, ITMException;
	public ArrayList getProjNameXml() throws RemoteException, ITMException;
	public ArrayList getAimCodeXml() throws RemoteException, ITMException;
	public ArrayList getExpAimXml() throws RemoteException, ITMException;
	public ArrayList getLearningXml() throws RemoteException, ITMException;
	public ArrayList getExpPictureXml() throws RemoteException, ITMException;
	public ArrayList getExpAimDescrXml() throws RemoteException, ITMException;
	public ArrayList getProcessCodeXml() throws RemoteException, ITMException;
	public ArrayList getProcessDescrXml() throws RemoteException, ITMException;
	public ArrayList getTitle() throws RemoteException, ITMException;
	public void setPageSize();
	public int getPageSize();
	public int readCountExpXml(String filename) throws Exception;	
}
