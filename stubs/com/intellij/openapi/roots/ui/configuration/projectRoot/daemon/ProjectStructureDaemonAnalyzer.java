// Stand-in for the host platform's ProjectStructureDaemonAnalyzer: queues project structure elements to look for problems in; no analysis runs here.
package com.intellij.openapi.roots.ui.configuration.projectRoot.daemon;

import java.util.ArrayDeque;
import java.util.Queue;

import org.jetbrains.annotations.NotNull;

public class ProjectStructureDaemonAnalyzer {
  private final Queue<ProjectStructureElement> myQueue = new ArrayDeque<>();

  public synchronized void queueUpdate(@NotNull ProjectStructureElement element) {
    myQueue.add(element);
  }

  public synchronized void reset() {
    myQueue.clear();
  }
}
