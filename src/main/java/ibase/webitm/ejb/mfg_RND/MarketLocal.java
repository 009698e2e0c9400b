/*
 * Declares the local EJB view of Market for callers in the same container: the no-argument, String
 * and Document forms of wfValData and itemChanged. The String forms take raw XML, which the bean
 * parses and passes to the Document forms with the same remaining arguments.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface MarketLocal extends ValidatorLocal
{
	/**
	 * In the bean this form returns an empty string, meaning no error.
	 */
	public String wfValData() throws RemoteException,ITMException;
	public String wfValData(Document headerDom,Document detailDom ,Document currentdom,String objContext,String editFlag, String xtraParams) throws RemoteException,ITMException;
	/**
	 * Parameter names and order are the bean's own: header, detail and current XML, then form
	 * number.
	 */
	public String wfValData(String headerString,String detailString,String currentDomStr,String objContext,String editFlag, String xtraParams) throws RemoteException,ITMException;
	public String itemChanged() throws RemoteException, ITMException;
	public String itemChanged(String headerOtherData, String detailXmlString , String currentDocString ,	String objContext , String currentColumn,String editFlag, String xtraParams) throws RemoteException, ITMException;
	public String itemChanged(Document headerDom, Document detailDom, Document currentDom, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
	
}
