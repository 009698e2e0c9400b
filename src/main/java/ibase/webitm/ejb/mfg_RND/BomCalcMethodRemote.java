/*
 * Declares the remote business view of the BomCalcMethod bean, repeating the local validation and
 * item-change calls for clients outside the container.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface BomCalcMethodRemote extends ValidatorRemote
{
	String wfValData() throws RemoteException, ITMException;

	/**
	 * In BomCalcMethod, parse and validation failures are printed rather than thrown, so a failed
	 * parse returns null instead of raising ITMException.
	 */
	String wfValData(String headStr, String detailStr, String detailStr2, String objContext, String editFlag, String xtraParams)
	throws RemoteException, ITMException;
	
	public String wfValData(Document dom, Document dom1, Document dom2, String objName, String editFlag, String xtraParams)
	throws RemoteException, ITMException;

	String itemChanged() throws RemoteException, ITMException;

	String itemChanged(String headStr, String detailStr, String detailStr2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

	String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams)throws RemoteException, ITMException;
}
