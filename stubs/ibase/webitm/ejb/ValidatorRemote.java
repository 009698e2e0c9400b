/* Stand-in for the ERP host's validator bean remote interface (the host is missing); the beans' own interfaces extend it. */
package ibase.webitm.ejb;

public interface ValidatorRemote
{
}
