// Stand-in for the host platform's LowPriorityAction: marks an intention listed after the others.
package com.intellij.codeInsight.intention;

public interface LowPriorityAction {
}
