/*
 * Local business view implemented by CloseExpr. Each String overload parses its XML and passes the
 * documents to the Document overload; getData lists open confirmed experiments in a date range,
 * and process closes the selected ones.
 */
package ibase.webitm.ejb.mfg_RND;

import ibase.webitm.ejb.ProcessLocal;
import ibase.webitm.utility.ITMException;

import java.rmi.RemoteException;

import javax.ejb.Local;

import org.w3c.dom.Document;

@Local
public interface CloseExprLocal extends ProcessLocal
{	
    String  getData(String xmlString, String xmlString2, String objContext, String xtraParams)throws RemoteException,ITMException;
    String  process(String xmlString, String xmlString2,String objContext, String xtraParams) throws RemoteException,ITMException;
    String getData(Document dom, Document dom2, String objContext, String xtraParams) throws RemoteException, ITMException;
    String process(Document dom, Document dom2, String objContext, String xtraParams)throws RemoteException,ITMException;
    String  process()throws RemoteException,ITMException;
}
