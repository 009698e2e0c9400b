/*
 * Remote EJB view of the same action handler, declaring the no-argument actionHandler and the
 * five-string form, each throwing RemoteException or ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

@Remote
public interface TRGeneratorRemote extends ActionHandlerRemote {

	 String actionHandler() throws RemoteException, ITMException;

	 String actionHandler(String arg0, String arg1, String arg2,
		    String arg3, String arg4) throws RemoteException, ITMException;

}
