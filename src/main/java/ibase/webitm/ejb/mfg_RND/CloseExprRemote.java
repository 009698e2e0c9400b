/*
 * Remote counterpart of the local view, declaring the same five methods so callers outside the
 * container reach CloseExpr's listing of open confirmed experiments and its closing of the
 * selected ones.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessRemote;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Remote;

import org.w3c.dom.Document;

@Remote
public interface CloseExprRemote extends ProcessRemote
{
    String  getData(String xmlString, String xmlString2, String objContext, String xtraParams)throws RemoteException,ITMException;
    String  process(String xmlString, String xmlString2,String objContext, String xtraParams) throws RemoteException,ITMException;
    String  getData(Document dom, Document dom2, String objContext, String xtraParams)throws RemoteException,ITMException;
    String process(Document dom, Document dom2, String objContext, String xtraParams)throws RemoteException,ITMException;
    String  process()throws RemoteException,ITMException;
}
