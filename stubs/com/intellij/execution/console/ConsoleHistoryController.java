// Stand-in for the host platform's ConsoleHistoryController: keeps the commands run in a console, in memory, by history kind.
package com.intellij.execution.console;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConsoleHistoryController {
  private static final Map<LanguageConsoleView, ConsoleHistoryController> ourControllers = new ConcurrentHashMap<>();

  private final ConsoleRootType myRootType;
  private final LanguageConsoleView myConsole;
  private final List<String> myEntries = new ArrayList<>();

  public ConsoleHistoryController(@NotNull ConsoleRootType rootType, @Nullable String persistenceId, @NotNull LanguageConsoleView console) {
    myRootType = rootType;
    myConsole = console;
  }

  public void install() {
    ourControllers.put(myConsole, this);
  }

  public synchronized @NotNull List<String> getEntries() {
    return new ArrayList<>(myEntries);
  }

  public static @Nullable ConsoleHistoryController getController(@NotNull LanguageConsoleView console) {
    return ourControllers.get(console);
  }

  /** Adds the command to the history of the console's controller; blank commands are not kept. */
  public static void addToHistory(@NotNull LanguageConsoleView console, @Nullable String text) {
    ConsoleHistoryController controller = getController(console);
    if (controller == null || text == null || text.isBlank()) return;
    synchronized (controller) {
      controller.myEntries.add(text);
    }
  }
}
