package com.intellij.lang.javascript;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Collects a short form of a run's command line (the tool's name and its options, without the paths of the
 * interpreter and helper scripts) and shows it in the run's console in place of the full command line.
 */
public class ConsoleCommandLineFolder {
  private final List<String> myPlaceholderTexts = new ArrayList<>();

  public void addPlaceholderText(@Nullable String placeholderText) {
    if (placeholderText != null && !placeholderText.isEmpty()) {
      myPlaceholderTexts.add(placeholderText);
    }
  }

  public void addPlaceholderTexts(String @NotNull ... placeholderTexts) {
    for (String text : placeholderTexts) {
      addPlaceholderText(text);
    }
  }

  public void addPlaceholderTexts(@NotNull Collection<String> placeholderTexts) {
    for (String text : placeholderTexts) {
      addPlaceholderText(text);
    }
  }

  public @NotNull String getPlaceholderText() {
    return String.join(" ", myPlaceholderTexts);
  }

  public void foldCommandLine(@NotNull ConsoleView consoleView, @NotNull ProcessHandler processHandler) {
    if (!myPlaceholderTexts.isEmpty()) {
      consoleView.print(getPlaceholderText() + "\n", ConsoleViewContentType.SYSTEM_OUTPUT);
    }
  }
}
