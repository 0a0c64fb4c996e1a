package com.intellij.plugins.watcher.util;

import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Records a process's output so that it can be shown later in a console attached to another handler.
 */
public final class HistoryProcessListener implements ProcessListener {
  private final List<Pair<ProcessEvent, Key<?>>> myHistory = new CopyOnWriteArrayList<>();

  @Override
  public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
    myHistory.add(Pair.create(event, outputType));
  }

  /**
   * Replays the recorded output on the handler.
   */
  public void apply(@NotNull ProcessHandler handler) {
    for (Pair<ProcessEvent, Key<?>> pair : myHistory) {
      handler.notifyTextAvailable(pair.getFirst().getText(), pair.getSecond());
    }
  }
}
