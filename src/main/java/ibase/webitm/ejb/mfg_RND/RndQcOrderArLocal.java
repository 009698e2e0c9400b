/*
 * Local business view of a QC order validator. wfValData and itemChanged each come in three forms:
 * no arguments, plain strings, or parsed Document objects with context and flags.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface RndQcOrderArLocal extends ValidatorLocal
{
	public String wfValData() throws RemoteException,ITMException;
	public String wfValData(String arg0, String arg1, String arg2,
			String arg3, String arg4, String arg5) throws RemoteException,ITMException;
	public String wfValData(Document dom, Document dom1, Document dom_h,
			String objContext, String editFlag, String objName)  throws RemoteException,
			ITMException;
	
	public String itemChanged() throws RemoteException,ITMException;
	public String itemChanged(String arg0, String arg1, String arg2,
			String arg3, String arg4, String arg5, String arg6)  throws RemoteException,ITMException;
			/**
			 * The Document form also takes the changed column name, the edit flag and xtraParams
			 * alongside three DOMs.
			 */
			public String itemChanged(Document dom,  Document dom1, Document dom2,
					String objContext, String columnName, String editFlag, String xtraParams)  throws RemoteException,ITMException;

			
}
