// Stand-in for the host platform's RunnerSettings: the settings a program runner keeps per run configuration.
package com.intellij.execution.configurations;

public interface RunnerSettings {
}
