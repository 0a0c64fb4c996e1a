// Stand-in for the host platform's ProcessOutputType: an output-stream key that can tell stdout from the other streams.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public class ProcessOutputType extends Key<Object> {
  public ProcessOutputType(@NotNull String name) {
    super(name);
  }

  public static boolean isStdout(@NotNull Key<?> key) {
    return key == ProcessOutputTypes.STDOUT;
  }
}
