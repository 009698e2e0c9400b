/*
 * Local view declaring one operation, postSaveRec, which takes record XML, a tranId, objContext,
 * editFlag, xtraParams and the caller's open Connection, and returns a String.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;
import java.sql.Connection;

import javax.ejb.Local;

@Local
public interface ProjectRndPostSaveLocal extends ValidatorLocal {
    
    String postSaveRec(String xmlString, String tranId, String objContext, String editFlag, String xtraParams, Connection p_conn)
            throws RemoteException, ITMException;
}
