/*
 * Local EJB validator interface extending ValidatorLocal. wfValData and itemChanged each come in
 * three forms: one with no arguments, one taking strings and one taking DOM documents. The string
 * and DOM forms take a header and two detail inputs, the object context, the edit flag and extra
 * parameters.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface EmpFeedbackLocal extends ValidatorLocal
{
   public String wfValData() throws RemoteException, ITMException;
   public String wfValData(Document headerDom, Document detailDom, Document detailDom1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;
   public String wfValData(String headerString, String detailString, String detailString1, String objContext, String editFlag, String xtraParams) throws RemoteException, ITMException;
   public String itemChanged() throws RemoteException, ITMException;
   /**
    * itemChanged also takes currentColumn, placed just before editFlag in both its string and DOM
    * forms.
    */
   public String itemChanged(String headerString, String detailString, String detailString1, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
   public String itemChanged(Document headerDom, Document detailDom, Document detail1Dom, String objContext, String currentColumn, String editFlag, String xtraParams) throws RemoteException, ITMException;
}
