// Stand-in for the host platform's CompositeFilter: a console filter made of the filters added to it, each applied in turn.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeFilter implements Filter {
  private final Project myProject;
  private final List<Filter> myFilters = new CopyOnWriteArrayList<>();

  public CompositeFilter(@NotNull Project project) {
    myProject = project;
  }

  public void addFilter(@NotNull Filter filter) {
    myFilters.add(filter);
  }

  public @NotNull List<Filter> getFilters() {
    return new ArrayList<>(myFilters);
  }

  public boolean isEmpty() {
    return myFilters.isEmpty();
  }

  /** The items of every filter that matched the line, or null when none did. */
  @Override
  public @Nullable Result applyFilter(@NotNull String line, int entireLength) {
    List<ResultItem> items = new ArrayList<>();
    for (Filter filter : myFilters) {
      Result result = filter.applyFilter(line, entireLength);
      if (result != null) items.addAll(result.getResultItems());
    }
    return items.isEmpty() ? null : new Result(items);
  }
}
