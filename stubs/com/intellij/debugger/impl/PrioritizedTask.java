// Stand-in for the host Java debugger's PrioritizedTask: a manager-thread task with a priority.
package com.intellij.debugger.impl;

public interface PrioritizedTask {
  enum Priority {HIGH, NORMAL, LOW}

  Priority getPriority();
}
