package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface BomCalcMethodLocal extends ValidatorLocal
{
	String wfValData() throws RemoteException, ITMException;
	
	String wfValData(String strIn1, String strIn2, String strIn3, String strIn4, String strIn5, String strIn6)
	throws RemoteException, ITMException;
	
	public String wfValData(Document dom, Document dom1, Document dom2, String objName, String editFlag, String xtraParams)
	throws RemoteException, ITMException;
	
	String itemChanged() throws RemoteException, ITMException;

	String itemChanged(String strIn1, String strIn2, String strIn3, String strIn4, String strIn5, String strIn6, String ip_attr_val) throws RemoteException, ITMException;

	String itemChanged(Document dom, Document dom1, Document dom2, String currentColumn, String editFlag, String xtraParams, String ip_attr_val)	throws RemoteException, ITMException;
}
