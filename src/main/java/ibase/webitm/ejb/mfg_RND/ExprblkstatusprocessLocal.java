package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

/**
 * Local view of the status process bean.
 */
@Local
public interface ExprblkstatusprocessLocal extends ProcessLocal {
	public String process() throws RemoteException, ITMException;	
	
	public String process( String objName, String xtraParams, String editFlag, String xmlString_g ) throws RemoteException, ITMException;	

	public String process( Document domHdr,Document dom, String editFlag, String xtraParams) throws RemoteException, ITMException;	


}
