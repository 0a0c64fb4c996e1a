// Stand-in for the host platform's RuntimeConfigurationWarning: a problem of a run configuration that still lets it run.
package com.intellij.execution.configurations;

public class RuntimeConfigurationWarning extends RuntimeConfigurationException {
  public RuntimeConfigurationWarning(String message) {
    super(message);
  }
}
