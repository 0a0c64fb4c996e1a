// Stand-in for the remote-servers API's LoggingHandler: a log of a deployment that text and processes print to.
package com.intellij.remoteServer.runtime.log;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessHandler;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LoggingHandler {
  void print(@NotNull String s);

  void printHyperlink(@NotNull String url);

  void printHyperlink(@NotNull String text, @Nullable HyperlinkInfo info);

  void attachToProcess(@NotNull ProcessHandler handler);

  void clear();

  void scrollTo(int offset);
}
