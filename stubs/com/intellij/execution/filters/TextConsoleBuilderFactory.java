// Stand-in for the host platform's TextConsoleBuilderFactory: gives builders of plain consoles of a project.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class TextConsoleBuilderFactory {
  private static final TextConsoleBuilderFactory ourInstance = new TextConsoleBuilderFactory();

  public static @NotNull TextConsoleBuilderFactory getInstance() {
    return ourInstance;
  }

  public @NotNull TextConsoleBuilder createBuilder(@NotNull Project project) {
    // Unlike the platform's factory, this builder takes no filters and always makes a viewer
    // console.
    return new TextConsoleBuilder() {
      @Override
      public @NotNull ConsoleView getConsole() {
        return new ConsoleViewImpl(project, true);
      }
    };
  }
}
