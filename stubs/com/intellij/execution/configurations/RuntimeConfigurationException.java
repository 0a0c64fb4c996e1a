// Stand-in for the host platform's RuntimeConfigurationException: a run configuration that is not fit to run, and why.
package com.intellij.execution.configurations;

import com.intellij.openapi.options.ConfigurationException;

public class RuntimeConfigurationException extends ConfigurationException {
  public RuntimeConfigurationException(String message) {
    super(message);
  }
}
