// Stand-in for the host platform's ProcessOutputType: an output-stream key that can tell stdout from the other streams.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ProcessOutputType extends Key<Object> {
  public static final ProcessOutputType SYSTEM = new ProcessOutputType("system");
  public static final ProcessOutputType STDOUT = new ProcessOutputType("stdout");
  public static final ProcessOutputType STDERR = new ProcessOutputType("stderr");

  private final ProcessOutputType myBaseOutputType;

  public ProcessOutputType(@NotNull String name) {
    this(name, null);
  }

  ProcessOutputType(@NotNull String name, ProcessOutputType baseOutputType) {
    super(name);
    myBaseOutputType = baseOutputType != null ? baseOutputType : this;
  }

  /** The stream this output type belongs to (coloured output types belong to stdout or stderr). */
  public @NotNull ProcessOutputType getBaseOutputType() {
    return myBaseOutputType;
  }

  public static boolean isStdout(@NotNull Key<?> key) {
    return key instanceof ProcessOutputType type && type.getBaseOutputType() == ProcessOutputTypes.STDOUT;
  }
}
