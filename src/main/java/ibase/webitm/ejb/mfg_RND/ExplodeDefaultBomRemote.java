/*
 * Declares the remote business interface of the ExplodeDefaultBom bean, with the same two
 * actionHandler forms and exception clauses as the local interface.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface ExplodeDefaultBomRemote extends ActionHandlerRemote {

	public String actionHandler() throws RemoteException, ITMException;

	public String actionHandler(String actionType, String xmlString,
			String objContext, String xtraParams) throws RemoteException,
			ITMException;

}
