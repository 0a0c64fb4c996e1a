// Stand-in for the host platform's ConfigurationException: a settings page refuses to apply its values.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  public ConfigurationException(String message) {
    super(message);
  }
}
