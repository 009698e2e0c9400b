package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface ExprstatusprocessRemote extends ProcessRemote
{
	/**
	 * No-argument form; the bean implementation returns an empty string.
	 */
	public String process() throws RemoteException, ITMException;
	public String process(Document dom,Document dom2, String objContext, String xtraParams) throws RemoteException,ITMException;
	/**
	 * String form taking the header and status XML, then objContext and xtraParams, in that
	 * order.
	 */
	public String process(String xmlString, String xmlString2, String objContext, String xtraParams) throws RemoteException,ITMException;

}
