// Stand-in for the host platform's ProcessAdapter: a process listener that overrides only what it needs.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
