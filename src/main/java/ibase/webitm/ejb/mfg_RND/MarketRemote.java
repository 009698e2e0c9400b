/*
 * Declares the remote EJB view of Market, with the same six methods as MarketLocal, for clients
 * outside the container; each may throw RemoteException as well as ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface MarketRemote extends ValidatorRemote 
{
	public String wfValData() throws RemoteException,ITMException;
	public String wfValData(Document headerDom,Document detailDom ,Document currentdom,String objContext,String editFlag, String xtraParams) throws RemoteException,ITMException;
	/**
	 * Unlike itemChanged, a failure in this String form reaches the caller as ITMException rather
	 * than as an empty string.
	 */
	public String wfValData(String headerString,String detailString,String currentDomStr,String objContext,String editFlag, String xtraParams) throws RemoteException,ITMException;
	public String itemChanged() throws RemoteException, ITMException;
	public String itemChanged(String headerOtherData, String detailXmlString , String currentDocString ,	String objContext , String currentColumn,String editFlag, String xtraParams) throws RemoteException, ITMException;
	public String itemChanged(Document headerDom, Document detailDom, Document currentDom, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
}
