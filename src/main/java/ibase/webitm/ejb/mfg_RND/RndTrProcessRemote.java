/*
 * Remote EJB counterpart of RndTrProcessLocal, declaring the same five methods. These are the
 * three process overloads and the two getData overloads, each returning String and able to throw
 * RemoteException or ITMException to remote callers.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote	
public interface RndTrProcessRemote extends ProcessRemote
{
	public String process() throws RemoteException, ITMException;
    String process(Document xmlDoc, Document xmlGrid, String sql, String indentNo )throws RemoteException, ITMException;
	String process(String xmlDoc, String xmlGrid, String sql, String indentNo)throws RemoteException, ITMException;
	public String getData(String dom, String dom1, String objContext, String xtraParams)throws RemoteException, ITMException;
	public String getData(Document dom, Document dom1, String objContext, String xtraParams)throws RemoteException, ITMException;
}
