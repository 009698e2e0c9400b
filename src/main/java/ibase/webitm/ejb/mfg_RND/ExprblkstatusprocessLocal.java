/*
 * Local EJB view of the BLK experiment status process: no-argument, XML-string and parsed-Document
 * forms of process, each returning a result string.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface ExprblkstatusprocessLocal extends ProcessLocal {
	public String process() throws RemoteException, ITMException;	
	
	public String process( String xmlString, String xmlString2, String objContext, String xtraParams ) throws RemoteException, ITMException;	

	public String process( Document domHdr,Document dom, String objContext, String xtraParams) throws RemoteException, ITMException;	


}
