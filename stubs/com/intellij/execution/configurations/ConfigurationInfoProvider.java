// Stand-in for the host platform's ConfigurationInfoProvider: what a program runner is told when it makes its settings for a configuration.
package com.intellij.execution.configurations;

public interface ConfigurationInfoProvider {
}
