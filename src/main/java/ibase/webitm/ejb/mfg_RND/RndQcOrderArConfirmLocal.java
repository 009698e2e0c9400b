/*
 * Local EJB view of the QC order confirm action: a no-argument confirm, and confirm taking order
 * number, '~'-separated extra parameters and edit flag.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ActionHandlerLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

@SuppressWarnings("serial")
@Local
public interface RndQcOrderArConfirmLocal extends ActionHandlerLocal{
	public String confirm() throws RemoteException,ITMException;
	public String confirm(String qorderNo, String xtraParams, String editFlag) throws RemoteException,ITMException;
}
