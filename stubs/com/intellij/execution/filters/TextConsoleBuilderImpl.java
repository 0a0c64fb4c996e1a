// Stand-in for the host platform's TextConsoleBuilderImpl: builds a plain console view over the project, with the filters added to it.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class TextConsoleBuilderImpl extends TextConsoleBuilder {
  private final Project myProject;
  private final List<Filter> myFilters = new ArrayList<>();
  private boolean myViewer;

  public TextConsoleBuilderImpl(@NotNull Project project) {
    myProject = project;
  }

  @Override
  public @NotNull ConsoleView getConsole() {
    ConsoleView console = createConsole();
    for (Filter filter : myFilters) console.addMessageFilter(filter);
    return console;
  }

  protected @NotNull ConsoleView createConsole() {
    return new ConsoleViewImpl(myProject, getScope(), isViewer(), true);
  }

  /**
   * Always the whole project, unlike the platform's builder, which can be given a narrower scope
   * when made.
   */
  protected @NotNull GlobalSearchScope getScope() {
    return GlobalSearchScope.allScope(myProject);
  }

  protected boolean isViewer() {
    return myViewer;
  }

  public void setViewer(boolean viewer) {
    myViewer = viewer;
  }

  public void addFilter(@NotNull Filter filter) {
    myFilters.add(filter);
  }
}
