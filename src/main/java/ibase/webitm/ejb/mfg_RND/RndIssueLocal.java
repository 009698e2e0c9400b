package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

/**
 * Local validator view for issues, offering validation and item-change handling on either XML
 * strings or parsed Documents.
 */
@Local
public interface RndIssueLocal extends ValidatorLocal{
	public String wfValData() throws RemoteException,ITMException;
	public String wfValData(String arg0, String arg1,String arg2, String arg3, String arg4, String arg5) throws RemoteException,ITMException;
	/**
	 * The same validation as the string form, taking three Documents plus three strings.
	 */
	public String wfValData(Document arg0,Document arg1,Document arg2,String arg3, String arg4, String arg5) throws RemoteException,ITMException;
	public String itemChanged() throws RemoteException,ITMException;
	public String itemChanged(String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6)throws RemoteException, ITMException;
	/**
	 * Item-change handling taking three Documents plus four strings.
	 */
	public String itemChanged(Document arg0, Document arg1, Document arg2,String arg3, String arg4, String arg5, String arg6)throws RemoteException, ITMException;

}
