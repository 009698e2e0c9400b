/*
 * Local view declaring two families of calls, wfValData and itemChanged, each in a Document form,
 * a String form and a no-argument form. Both families take current, parent and child documents
 * along with objContext, editFlag and xtraParams.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface ConsumeOrdIssLocal extends ValidatorLocal 
{
	String wfValData(Document  currDom,
                Document  parentDom,
                Document  childDom,
                String          objContext,
                String          editFlag,
                String          xtraParams)throws RemoteException, ITMException;
            
	/**
	 * The String form has the same parameters as the Document form, with each of the three
	 * documents passed as text.
	 */
	String wfValData(String  currDom,
                String  parentDom,
                String  childDom,
                String          objContext,
                String          editFlag,
                String          xtraParams)throws RemoteException, ITMException;
	
	String wfValData()throws RemoteException, ITMException;
    
    /**
     * itemChanged takes one argument more than wfValData, ctrlVal, placed after xtraParams.
     */
    String itemChanged(Document  currDom,
            Document  parentDom,
            Document  childDom,
            String          objContext,
            String          editFlag,
            String          xtraParams,
            String          ctrlVal)throws RemoteException, ITMException;
        
String itemChanged(String  currDom,
                   String  parentDom,
                   String  childDom,
                   String  objContext,
                   String          editFlag,
                   String          xtraParams,
                   String          ctrlVal)throws RemoteException, ITMException;
 
 String itemChanged()throws RemoteException, ITMException;

}
