/*
 * Declares the remote EJB view, built on ValidatorRemote, with the same methods as the local
 * interface. It has three overloads each of wfValData and itemChanged (no arguments, strings, DOM
 * Documents) and the preSaveRec and postSaveRec hooks. Those hooks take the record data as strings
 * together with a tab name, user id and java.sql.Connection. Every method returns a String and may
 * throw RemoteException or ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote 
public interface RandDRemote extends ValidatorRemote {

	
	 public String wfValData() throws RemoteException, ITMException; 
	 public String wfValData( String headerStr, String detailStr, String childStr, String columnName, String currentValue, String xtraParams ) throws RemoteException, ITMException; 
	 public String wfValData( Document headerDom, Document detailDom, Document childDom, String columnName, String currentValue, String xtraParams ) throws RemoteException, ITMException; 
     public String itemChanged() throws RemoteException, ITMException; 
	 public String itemChanged( String headerStr, String detailStr, String childStr, String columnName, String currentValue, String xtraParams,String objContext ) throws RemoteException, ITMException;
     public String itemChanged( Document headerDom, Document detailDom, Document childDom, String columnName, String currentValue, String xtraParams,String objContext) throws RemoteException, ITMException; 
     public String postSaveRec(String headerStr, String detailStr,String childStr, String tabName, String currentUserId, Connection conn) throws RemoteException, ITMException;
 	 /**
 	  * Only this method also declares plain Exception, and only it receives objName.
 	  */
 	 public String preSaveRec(String headerStr, String detailStr,String childStr, String tabName, String currentUserId,Connection conn,String objName) throws RemoteException, ITMException,Exception;

 }
