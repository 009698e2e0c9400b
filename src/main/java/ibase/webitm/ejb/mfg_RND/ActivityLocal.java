/*
 * Declares the local business view of the Activity bean on top of ValidatorLocal. Callers validate
 * or react to edits either by passing raw XML strings, which the bean parses into documents, or by
 * passing documents that are already parsed.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface ActivityLocal extends ValidatorLocal
{
	String wfValData() throws RemoteException, ITMException;
	
	String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams)
	throws RemoteException, ITMException;
	
	/**
	 * The form number arrives in objName. In Activity, only form 1 is checked, and any other
	 * number returns an empty error string, while a non-numeric value fails with ITMException.
	 */
	public String wfValData(Document dom, Document dom1, Document dom2, String objName, String editFlag, String xtraParams)
	throws RemoteException, ITMException;
	
	String itemChanged() throws RemoteException, ITMException;

	String itemChanged(String xmlString, String xmlString1, String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;

	String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams)throws RemoteException, ITMException;
}
