package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface RndExprAmdRejectLocal extends ActionHandlerLocal {
    /**
     * Local view of the reject action; the parameter names differ from the bean, which reads them
     * as tranId, xtraParams and forcedFlag.
     */
    public String confirm(String errString, String objContext, String editFlag)throws RemoteException, ITMException;
}
