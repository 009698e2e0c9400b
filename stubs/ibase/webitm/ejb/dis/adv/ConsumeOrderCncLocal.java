/* Stand-in for the dis module's consume order cancel bean, its local interface (that module is missing). */
package ibase.webitm.ejb.dis.adv;

import ibase.webitm.utility.ITMException;

public interface ConsumeOrderCncLocal
{
	String actionHandler(String tranId, String xtraParams, String forcedFlag) throws ITMException;
}
