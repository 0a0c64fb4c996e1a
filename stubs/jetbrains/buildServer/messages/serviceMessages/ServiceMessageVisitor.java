// Stand-in for TeamCity's service-messages library (no registry serves it): the visitor that a service message is handed to.
package jetbrains.buildServer.messages.serviceMessages;

public interface ServiceMessageVisitor {
}
