/* Stand-in for the ERP host's JNDI settings (the host is missing): they name HostContextFactory. */
package ibase.system.config;

import java.util.Properties;

import javax.naming.Context;

public class AppConnectParm
{
	public Properties getProperty()
	{
		Properties props = new Properties();
		props.put(Context.INITIAL_CONTEXT_FACTORY, HostContextFactory.class.getName());
		return props;
	}
}
