/* Stand-in for the ERP host's process bean remote interface (the host is missing); the beans' own interfaces extend it. */
package ibase.webitm.ejb;

public interface ProcessRemote
{
}
