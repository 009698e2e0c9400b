/*
 * Remote EJB business interface extending ProcessRemote, with a no-argument process plus process
 * and getData overloads that take header and detail input either as parsed DOM documents or as
 * strings, followed by an object context and extra parameters.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface ConsumeOrdIssProcessRemote extends ProcessRemote
{
	/**
	 * Every method here returns a String and declares both RemoteException and ITMException.
	 */
	public String process() throws RemoteException, ITMException;
	public String process(Document headerDom, Document detailDom, String objContext, String xtraParams) throws RemoteException, ITMException;
	public String process(String headerString, String detailString, String objContext, String xtraParams) throws RemoteException, ITMException;
	
	/**
	 * getData takes the same arguments as process.
	 */
	public String getData(String headerString, String detailString, String objContext, String xtraParams)throws RemoteException, ITMException ;
    public String getData(Document headerDom, Document detailDom, String objContext, String xtraParams)throws RemoteException, ITMException;
    
}
