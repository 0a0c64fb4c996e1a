// Stand-in for the host platform's ToolWindowId: ids of the standard tool windows (and of the Run and Debug executors).
package com.intellij.openapi.wm;

public interface ToolWindowId {
  String RUN = "Run";
  String DEBUG = "Debug";
}
