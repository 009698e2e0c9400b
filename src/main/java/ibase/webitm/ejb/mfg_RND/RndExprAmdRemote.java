/*
 * Declares the remote validation contract for experiment amendments. wfValData and itemChanged
 * each come in three forms: one with no arguments, one taking three DOM documents and one taking
 * three XML strings. The last two forms also take the object context, edit flag and extra params,
 * and itemChanged additionally takes the current column.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface RndExprAmdRemote extends ValidatorRemote {   
    public String wfValData()throws RemoteException,ITMException;
	public String wfValData( Document  dom, Document dom1, Document dom2, String objContext , String editFlag , String xtraParams )throws RemoteException,ITMException;
	public String wfValData(String xmlString,String xmlString1,String xmlString2, String objContext, String editFlag, String xtraParams)throws RemoteException,ITMException;
	public String itemChanged()throws RemoteException,ITMException;
	public String itemChanged(String xmlString, String xmlString1, String xmlString2,String objContext,String currentColumn,String editFlag, String xtraParams)throws RemoteException,ITMException;
	public String itemChanged( Document dom,Document dom1, Document dom2, String objContext, String currentColumn, String editFlag, String xtraParams  )throws RemoteException,ITMException;
}
