/*
 * Declares the local EJB view, built on ValidatorLocal, of a form handler. It offers wfValData and
 * itemChanged, each in a no-argument form, a string form and a DOM Document form, with itemChanged
 * also taking objContext. It adds the save hooks preSaveRec and postSaveRec. These take header,
 * detail and child strings, a tab name, the current user id and a caller-supplied
 * java.sql.Connection.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local 
public interface RandDLocal extends ValidatorLocal { 
	 public String wfValData() throws RemoteException, ITMException; 
	 public String wfValData( String headerStr, String detailStr, String childStr, String columnName, String currentValue, String xtraParams ) throws RemoteException, ITMException; 
	 public String wfValData( Document headerDom, Document detailDom, Document childDom, String columnName, String currentValue, String xtraParams ) throws RemoteException, ITMException; 
     public String itemChanged() throws RemoteException, ITMException; 
	 public String itemChanged( String headerStr, String detailStr, String childStr, String columnName, String currentValue, String xtraParams,String objContext ) throws RemoteException, ITMException;
     public String itemChanged( Document headerDom, Document detailDom, Document childDom, String columnName, String currentValue, String xtraParams,String objContext) throws RemoteException, ITMException; 
     public String postSaveRec(String headerStr, String detailStr,String childStr, String tabName, String currentUserId, Connection conn) throws RemoteException, ITMException;
 	 /**
 	  * Declares plain Exception in addition to the other two, so callers of preSaveRec must handle
 	  * any checked exception. It also takes objName, which postSaveRec lacks.
 	  */
 	 public String preSaveRec(String headerStr, String detailStr,String childStr, String tabName, String currentUserId,Connection conn,String objName) throws RemoteException, ITMException,Exception;


 }
