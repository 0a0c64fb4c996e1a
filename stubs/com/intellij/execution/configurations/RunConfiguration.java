// Stand-in for the host platform's RunConfiguration: a named, stored run profile of a project.
package com.intellij.execution.configurations;

public interface RunConfiguration extends RunProfile {
}
