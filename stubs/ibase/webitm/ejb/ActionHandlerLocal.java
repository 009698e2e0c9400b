/* Stand-in for the ERP host's action-handler bean local interface (the host is missing); the beans' own interfaces extend it. */
package ibase.webitm.ejb;

public interface ActionHandlerLocal
{
}
