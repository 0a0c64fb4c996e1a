// Stand-in for the host platform's ChooseByNameContributorEx: a go-to contributor that feeds names and items to processors.
package com.intellij.navigation;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.indexing.FindSymbolParameters;
import com.intellij.util.indexing.IdFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public interface ChooseByNameContributorEx extends ChooseByNameContributor {
  void processNames(@NotNull Processor<? super String> processor, @NotNull GlobalSearchScope scope, @Nullable IdFilter filter);

  void processElementsWithName(@NotNull String name, @NotNull Processor<? super NavigationItem> processor, @NotNull FindSymbolParameters parameters);

  @Override
  default String @NotNull [] getNames(Project project, boolean includeNonProjectItems) {
    Set<String> names = new LinkedHashSet<>();
    processNames(names::add, FindSymbolParameters.searchScopeFor(project, includeNonProjectItems), null);
    return names.toArray(String[]::new);
  }

  @Override
  default NavigationItem @NotNull [] getItemsByName(String name, String pattern, Project project, boolean includeNonProjectItems) {
    List<NavigationItem> items = new ArrayList<>();
    processElementsWithName(name, items::add, FindSymbolParameters.wrap(pattern, project, includeNonProjectItems));
    return items.toArray(NavigationItem[]::new);
  }
}
