/*
 * Declares the local business interface of the ExplodeDefaultBom bean, with the no-argument and
 * four-argument actionHandler forms and their RemoteException and ITMException clauses.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface ExplodeDefaultBomLocal extends ActionHandlerLocal {

	public String actionHandler() throws RemoteException, ITMException;

	public String actionHandler(String actionType, String xmlString,
			String objContext, String xtraParams) throws RemoteException,
			ITMException;
}
