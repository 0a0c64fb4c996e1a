// Stand-in for the host platform's RunConfigurationSingletonPolicy: whether runs of one configuration may overlap.
package com.intellij.execution.configurations;

public enum RunConfigurationSingletonPolicy {
  SINGLE_INSTANCE,
  MULTIPLE_INSTANCE,
  SINGLE_INSTANCE_ONLY,
  MULTIPLE_INSTANCE_ONLY
}
