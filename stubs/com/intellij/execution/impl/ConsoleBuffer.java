// Stand-in for the host platform's ConsoleBuffer: the console's cycle buffer settings (on, 1024 KB, as the IDE's defaults).
package com.intellij.execution.impl;

public final class ConsoleBuffer {
  public static boolean useCycleBuffer() {
    return !"false".equals(System.getProperty("idea.cycle.buffer.size"));
  }

  public static int getCycleBufferSize() {
    String size = System.getProperty("idea.cycle.buffer.size");
    return (size == null || "false".equals(size) ? 1024 : Integer.parseInt(size)) * 1024;
  }
}
