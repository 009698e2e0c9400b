/*
 * Local business view of a validation bean, extending ValidatorRemote. wfValData and itemChanged
 * each come in three forms: no arguments, three XML strings, or three parsed Documents, plus
 * objContext, editFlag and xtraParams. itemChanged also takes currentColumn. preSaveRec and
 * preSave receive an already open Connection from the caller.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local 
public interface ProjectRndLocal extends ValidatorRemote{
	public String wfValData() throws RemoteException,ITMException;
	public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag,String xtraParams)  throws RemoteException,ITMException ;
	public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag,String xtraParams) throws RemoteException,ITMException;
	public String itemChanged() throws RemoteException,ITMException;
	public String itemChanged(String  xmlString, String xmlString2, String xmlString3, String currentColumn, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;
	public String itemChanged(Document dom, Document dom2, Document dom3, String currentColumn, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;
	public String preSaveRec(String xmlString,String objContext,String tabName, String errCode, String xtraParams,Connection p_conn) throws RemoteException, ITMException;
	/**
	 * This preSaveRec overload also declares plain Exception, so callers must catch or declare it,
	 * unlike the objContext form above.
	 */
	public String preSaveRec(String xmlString,String xmlString2,String xmlString3,String tabName, String errCode, String xtraParams,Connection p_conn) throws RemoteException, ITMException,Exception;
	public String preSave(String xmlString,String objContext,String errCode, Connection p_conn)throws RemoteException, ITMException;
}
