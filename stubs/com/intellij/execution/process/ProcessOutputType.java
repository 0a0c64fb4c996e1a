// Stand-in for the host platform's ProcessOutputType: an output-stream key that can tell stdout from the other streams.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ProcessOutputType extends Key<Object> {
  public static final ProcessOutputType SYSTEM = new ProcessOutputType("system");
  public static final ProcessOutputType STDOUT = new ProcessOutputType("stdout");
  public static final ProcessOutputType STDERR = new ProcessOutputType("stderr");

  public ProcessOutputType(@NotNull String name) {
    super(name);
  }

  /** The stream this output type belongs to (coloured output types belong to stdout or stderr); here the type itself. */
  public @NotNull ProcessOutputType getBaseOutputType() {
    return this;
  }

  public static boolean isStdout(@NotNull Key<?> key) {
    return key == ProcessOutputTypes.STDOUT;
  }
}
