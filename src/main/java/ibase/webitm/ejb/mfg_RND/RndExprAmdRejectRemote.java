/*
 * Remote view of the reject action, offering the same confirm(tranId, xtraParams, forcedFlag) call
 * as the local interface.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface RndExprAmdRejectRemote extends ActionHandlerRemote {
    public String confirm(String tranId, String xtraParams, String forcedFlag)throws RemoteException, ITMException;
}
