/*
 * Local EJB view of the amendment confirm action, offering confirm with a transaction id, extra
 * parameters and a forced flag, and returning a message string.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface RndExprAmdConfirmLocal extends ActionHandlerLocal 
{


	public String confirm(	String tranId, 
				String xtraParams, 
				String forcedFlag )
	throws RemoteException, ITMException;
}
