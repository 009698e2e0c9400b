/*
 * Local EJB view of this action handler, declaring a no-argument actionHandler and one taking five
 * strings, both able to throw ITMException.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@Local
public interface TRGeneratorLocal extends ActionHandlerLocal{

	 String actionHandler() throws RemoteException, ITMException;

	 String actionHandler(String arg0, String arg1,
		    String arg2, String arg3, String arg4) throws RemoteException, ITMException;

}
