/*
 * Local EJB view of the project team validator. It declares the no-argument, string and DOM forms
 * of wfValData and itemChanged, and the string forms parse their XML before calling the DOM forms.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface ProjectTeamLocal extends ValidatorLocal
{ 
  public String wfValData() throws RemoteException, ITMException;
  /**
   * The DOM forms take documents that have already been parsed, and the third document holds the
   * sibling detail rows.
   */
  public String wfValData(Document dom, Document headerDom, Document domDetailOrder, String objContext, String editFlag, String xtraParams)throws RemoteException, ITMException;
  public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException; 
  
  public String itemChanged() throws RemoteException,	ITMException;
  public String itemChanged(String xmlString, String xmlString1,String xmlString2, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException,	ITMException;
  public String itemChanged(Document dom, Document headerDom, Document dom2, String objContext,String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;


}
