// Stand-in for the host platform's RunProfileState: a run profile prepared to start (here: a process).
package com.intellij.execution.configurations;

public interface RunProfileState {
}
