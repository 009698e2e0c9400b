/*
 * Stand-in for the ERP host's JNDI naming (the host is missing): a context whose lookup gives a
 * new instance of the bean bound at a name, and that holds nothing else.
 */
package ibase.system.config;

import ibase.webitm.ejb.ITMDBAccessEJB;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.function.Supplier;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class HostContextFactory implements InitialContextFactory
{
	private static final Map<String, Supplier<Object>> BEANS = new HashMap<>();
	static
	{
		BEANS.put("ibase/ITMDBAccessEJB/local", ITMDBAccessEJB::new);
		BEANS.put("ibase/MasterStatefulEJB/local", ibase.webitm.ejb.MasterStatefulEJB::new);
		BEANS.put("ibase/ConsumeOrderCnc/local", ibase.webitm.ejb.dis.adv.ConsumeOrderCnc::new);
	}

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment)
	{
		return (Context) Proxy.newProxyInstance(HostContextFactory.class.getClassLoader(), new Class<?>[] { Context.class },
				(proxy, method, args) -> {
					switch (method.getName())
					{
					case "lookup":
						Supplier<Object> bean = BEANS.get(String.valueOf(args[0]));
						if (bean == null)
						{
							throw new NameNotFoundException(String.valueOf(args[0]));
						}
						return bean.get();
					case "close":
						return null;
					// Even toString, equals and hashCode throw here, wrapped in
					// UndeclaredThrowableException, unlike usual JNDI contexts.
					default:
						throw new OperationNotSupportedException(method.getName());
					}
				});
	}
}
