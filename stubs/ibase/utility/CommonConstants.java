/*
 * Stand-in for the ERP host's constants (the host is missing). JBOSSHOME is the host's home
 * folder, under which applnlog/ and bin/metadata/ lie: the system property rnd.jboss.home,
 * by default ../jboss from the working directory (target/), that is the project's jboss/.
 */
package ibase.utility;

import java.io.File;

public class CommonConstants
{
	public static String ENCODING = "UTF-8";
	public static String DB_NAME = "H2";
	public static String JBOSSHOME = System.getProperty("rnd.jboss.home", ".." + File.separator + "jboss");
}
