// Stand-in for the host platform's ControlFlowException: marks exceptions used for control flow, which are rethrown, never logged.
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
