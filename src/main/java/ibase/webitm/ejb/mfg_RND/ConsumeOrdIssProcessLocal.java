/*
 * Local process view pairing getData and process, each in a String form and a Document form that
 * take a current and a parent document with objContext and xtraParams, plus a no-argument process.
 * Unlike ConsumeOrdIssLocal, it has no child document and no editFlag.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface ConsumeOrdIssProcessLocal extends ProcessLocal
{
    String getData(String  currDom, String  parentDom,
            String          objContext, String xtraParams)throws RemoteException, ITMException;
        
    String process(String  currDom, String  parentDom,
            String          objContext, String xtraParams)throws RemoteException, ITMException;
    
    String getData(Document  currDom, Document  parentDom,
            String          objContext, String xtraParams)throws RemoteException, ITMException;
    
    String process()throws RemoteException, ITMException; 
    
    String process(Document  currDom, Document  parentDom,
                String          objContext, String xtraParams)throws RemoteException, ITMException;
	
}
