/*
 * Stand-in for the ERP host's part in one request (the host is missing):
 *   Runner <Bean> <method> [arg ...] [-- <method> [arg ...] ...]
 * creates the bean ibase.webitm.ejb.mfg_RND.<Bean>, calls the method with the arguments (an
 * argument @file stands for that file's text; a Document parameter gets the argument parsed; a
 * Connection parameter gets a connection of ConnDriver, committed and closed after the call) and
 * prints the reply. Before a postSaveRec of window w_project_rnd it saves the form on that
 * connection (MasterStatefulEJB.saveForm), as the host saves a form before its post-save. Calls
 * after "--" go to the same instance, as one page of the host calls a bean in sequence. The
 * beans' own log goes to standard error, the replies to standard output.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.webitm.utility.GenericUtility;

import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Document;

public class Runner
{
	public static void main(String[] args) throws Exception
	{
		PrintStream replies = System.out;
		System.setOut(System.err);
		Object bean = Class.forName("ibase.webitm.ejb.mfg_RND." + args[0]).getDeclaredConstructor().newInstance();
		int start = 1;
		for (int end = 1; end <= args.length; end++)
		{
			if (end == args.length || args[end].equals("--"))
			{
				replies.println(call(bean, args[start], Arrays.copyOfRange(args, start + 1, end)));
				start = end + 1;
			}
		}
	}

	/** Calls the bean's method of that name that takes these arguments, Strings first, and gives its reply. */
	public static Object call(Object bean, String methodName, String... args) throws Exception
	{
		Method chosen = null;
		for (Method method : bean.getClass().getMethods())
		{
			if (method.getName().equals(methodName) && takes(method, args.length)
					&& (chosen == null || stringsOnly(method) && !stringsOnly(chosen)))
			{
				chosen = method;
			}
		}
		if (chosen == null)
		{
			throw new NoSuchMethodException(methodName + " with " + args.length + " arguments");
		}
		List<Object> values = new ArrayList<>();
		Connection conn = null;
		int next = 0;
		for (Class<?> type : chosen.getParameterTypes())
		{
			if (type == Connection.class)
			{
				conn = new ConnDriver().getConnectDB("DriverITM");
				conn.setAutoCommit(false);
				values.add(conn);
				continue;
			}
			String arg = args[next++];
			if (arg.startsWith("@"))
			{
				arg = new String(Files.readAllBytes(Paths.get(arg.substring(1))), StandardCharsets.UTF_8);
			}
			values.add(type == int.class ? (Object) Integer.valueOf(arg.trim())
					: type == Document.class ? (Object) GenericUtility.getInstance().parseString(arg) : arg);
		}
		try
		{
			if (conn != null && methodName.equals("postSaveRec") && "w_project_rnd".equals(args[2]))
			{
				MasterStatefulEJB.saveForm(conn, "project_rnd", (String) values.get(0));
			}
			return chosen.invoke(bean, values.toArray());
		}
		finally
		{
			if (conn != null && !conn.isClosed())
			{
				conn.close();
			}
		}
	}

	private static boolean takes(Method method, int argCount)
	{
		int count = 0;
		for (Class<?> type : method.getParameterTypes())
		{
			if (type == Connection.class)
			{
				continue;
			}
			if (type != String.class && type != int.class && type != Document.class)
			{
				return false;
			}
			count++;
		}
		return count == argCount;
	}

	private static boolean stringsOnly(Method method)
	{
		for (Class<?> type : method.getParameterTypes())
		{
			if (type != String.class && type != Connection.class)
			{
				return false;
			}
		}
		return true;
	}
}
