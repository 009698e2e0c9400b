/*
 * Remote EJB view of the BLK experiment status process, declaring the same three process
 * signatures as the local view, for callers outside the container.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface ExprblkstatusprocessRemote extends ProcessRemote {
	public String process() throws RemoteException, ITMException;	
	
	public String process( String xmlString, String xmlString2, String objContext, String xtraParams ) throws RemoteException, ITMException;	

	public String process( Document domHdr,Document dom, String objContext, String xtraParams) throws RemoteException, ITMException;	

}
