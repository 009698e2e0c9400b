/* Stand-in for the ERP host's checked exception (the host is missing): it wraps the cause. */
package ibase.webitm.utility;

public class ITMException extends Exception
{
	public ITMException(Exception cause)
	{
		super(cause);
	}
}
