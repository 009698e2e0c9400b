package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ValidatorLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

/**
 * Local view of the amendment validator. Unlike the expr_aim validator, it declares itemChanged
 * overloads.
 */
@Local
public interface RndExprAmdLocal extends ValidatorLocal 
{
	public String wfValData()throws RemoteException, ITMException;
	/**
	 * Here the fifth parameter is editFlag and the sixth xtraParams; there is no currentColumn.
	 */
	public String wfValData(Document dom, Document dom1, Document dom2,String objContext, String editFlag, String xtraParams)  throws RemoteException,ITMException;
	public String wfValData(String xmlString, String xmlString1,String xmlString2,String objContext,String editFlag, String xtraParams) throws RemoteException,ITMException ;

	public String itemChanged()throws RemoteException, ITMException;
	/**
	 * currentColumn is the extra argument beyond the six that the wfValData string overload takes.
	 */
	public String itemChanged(String xmlString, String xmlString1,String xmlString2,String objContext,String currentColumn, String editFlag, String xtraParams) throws RemoteException,ITMException ;
	public String itemChanged(Document dom, Document dom1, Document dom2,String objContext, String currentColumn, String editFlag,String xtraParams) throws RemoteException, ITMException;
}
