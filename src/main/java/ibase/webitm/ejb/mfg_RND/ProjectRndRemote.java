/*
 * Remote business view of a validation bean, extending ValidatorRemote. It declares wfValData and
 * itemChanged in no-argument, string and Document forms, two preSaveRec overloads and preSave.
 * preSaveRec and preSave take an already open Connection from the caller.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface ProjectRndRemote extends ValidatorRemote {

    public String wfValData() throws RemoteException, ITMException;
    public String wfValData(Document dom, Document dom1, Document dom2, String objContext, String editFlag,String xtraParams) throws RemoteException,
            ITMException;

    public String wfValData(String xmlString, String xmlString1, String xmlString2, String objContext, String editFlag,String xtraParams)
            throws RemoteException, ITMException;

    public String itemChanged() throws RemoteException, ITMException;

    /**
     * In this view itemChanged takes isBatch and passes no current column, and its XML arguments
     * are named xmlHdr and xmlGrid.
     */
    public String itemChanged(String xmlString, String xmlHdr, String xmlGrid, String objContext, String editFlag, String isBatch, String xtraParams)
            throws RemoteException, ITMException;

    public String itemChanged(Document dom, Document dom2, Document dom3, String objContext, String editFlag, String isBatch, String xtraParams)
            throws RemoteException, ITMException;

    public String preSaveRec(String xmlString, String xmlString2, String objContext, String operation, String editFlag, Connection p_conn)
            throws RemoteException, ITMException;
    
    /**
     * The three-XML preSaveRec also declares Exception, so remote callers must handle any checked
     * exception from it.
     */
    public String preSaveRec(String xmlString, String xmlString1, String xmlString2, String objContext, String operation, String editFlag, Connection p_conn)
            throws RemoteException, ITMException,Exception;
    
    public String preSave(String xmlString, String xmlString1, String objContext, Connection p_conn) throws RemoteException, ITMException;
}
