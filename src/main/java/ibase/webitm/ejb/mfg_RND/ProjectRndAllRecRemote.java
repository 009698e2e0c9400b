/*
 * Remote EJB view of the project task listing bean, declaring the no-argument actionHandler and
 * the four-string form that ProjectRndAllRec implements.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface ProjectRndAllRecRemote extends ActionHandlerRemote {

	public String actionHandler() throws RemoteException, ITMException;

	public String actionHandler(String actionType, String xmlString, String objContext, String xtraParams) throws RemoteException, ITMException;
}
