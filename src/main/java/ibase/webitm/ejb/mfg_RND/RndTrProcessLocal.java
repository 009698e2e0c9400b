/*
 * Local EJB view of a process bean that declares five methods. process has a no-argument form, a
 * Document form and an XML-string form, and getData has Document and string forms. Every one
 * returns String and may throw RemoteException or ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface RndTrProcessLocal extends ProcessLocal
{
	public String process() throws RemoteException, ITMException;
    String process(Document xmlDoc, Document xmlGrid, String sql, String indentNo )throws RemoteException, ITMException;
	String process(String xmlDoc, String xmlGrid, String sql, String indentNo)throws RemoteException, ITMException;
	public String getData(String dom, String dom1, String objContext, String xtraParams)throws RemoteException, ITMException;
	public String getData(Document dom, Document dom1, String objContext, String xtraParams)throws RemoteException, ITMException;
}
