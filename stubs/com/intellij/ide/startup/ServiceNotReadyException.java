// Stand-in for the host platform's ServiceNotReadyException: a service asked for before it finished starting.
package com.intellij.ide.startup;

public class ServiceNotReadyException extends IllegalStateException {
  public ServiceNotReadyException() {
    super("Service is not ready yet");
  }
}
