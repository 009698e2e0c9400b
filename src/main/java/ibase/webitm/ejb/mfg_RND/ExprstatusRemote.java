/*
 * Declares the same three itemChanged signatures as the local view. Each returns the reply as a
 * string and may throw RemoteException or ITMException, so remote callers must handle both.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

/**
 * Remote view of the experiment-status validator.
 */
@Remote
public interface ExprstatusRemote extends ValidatorRemote  {
	public String itemChanged() throws RemoteException, ITMException; 
	
	public String itemChanged(String xmlString, String xmlString1, String xmlString2,
			 String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;


     public String itemChanged(Document dom, Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
}
