/*
 * Declares a remote EJB view, built on ValidatorRemote, for field-level validation and item-change
 * hooks. Both wfValData and itemChanged come in three forms: one with no arguments, one taking
 * header, detail and child data as strings, and one taking the same data as DOM Documents.
 * itemChanged also takes an objContext string. Each method returns a String.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface ProjectTeamRemote extends ValidatorRemote {

	public String wfValData() throws RemoteException, ITMException;
	public String wfValData(String headerStr, String detailStr, String childStr, String columnName, String currentValue, String xtraParams) throws RemoteException, ITMException;
	public String wfValData(Document headerDom, Document detailDom, Document childDom, String columnName, String currentValue, String xtraParams) throws RemoteException, ITMException;
	public String itemChanged() throws RemoteException, ITMException;
	public String itemChanged(String headerStr, String detailStr, String childStr, String columnName, String currentValue, String xtraParams,String objContext) throws RemoteException, ITMException ;
	public String itemChanged(Document headerDom, Document detailDom, Document childDom, String columnName, String currentValue, String xtraParams,String objContext) throws RemoteException, ITMException ;

}
