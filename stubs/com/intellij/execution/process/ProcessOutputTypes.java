// Stand-in for the host platform's ProcessOutputTypes: the keys that tell a process's output streams apart.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

public final class ProcessOutputTypes {
  public static final Key SYSTEM = ProcessOutputType.SYSTEM;
  public static final Key STDOUT = ProcessOutputType.STDOUT;
  public static final Key STDERR = ProcessOutputType.STDERR;

  private ProcessOutputTypes() {
  }
}
