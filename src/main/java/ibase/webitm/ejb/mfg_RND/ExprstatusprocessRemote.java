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
	public String process(Document dom,Document dom2, String siteCode, String loginCode) throws RemoteException,ITMException;
	/**
	 * String form taking the header and status XML, then the transaction date and an extra
	 * argument, in that order.
	 */
	public String process(String objContext, String dom, String action, String domStr) throws RemoteException,ITMException;

}
