// Stand-in for the host platform's BeforeRunTaskAwareConfiguration: marks a run configuration whose before-launch tasks run on its target.
package com.intellij.execution.impl;

public interface BeforeRunTaskAwareConfiguration {
}
