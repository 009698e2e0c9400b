package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface RndExprAmdRejectLocal extends ActionHandlerLocal {
    /**
     * Local view of the reject action; the bean reads the arguments as tranId, xtraParams and
     * forcedFlag.
     */
    public String confirm(String tranId, String xtraParams, String forcedFlag)throws RemoteException, ITMException;
}
