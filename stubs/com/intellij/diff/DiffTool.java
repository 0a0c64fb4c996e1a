// Stand-in for the host platform's DiffTool: a way of showing diff requests (extension point com.intellij.diff.DiffTool).
package com.intellij.diff;

import com.intellij.diff.requests.DiffRequest;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public interface DiffTool {
  ExtensionPointName<DiffTool> EP_NAME = new ExtensionPointName<>("com.intellij.diff.DiffTool");

  @NotNull String getName();

  boolean canShow(@NotNull DiffContext context, @NotNull DiffRequest request);
}
