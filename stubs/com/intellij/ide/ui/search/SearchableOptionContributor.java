// Stand-in for the host platform's SearchableOptionContributor: an extension adding words to the settings search.
package com.intellij.ide.ui.search;

import org.jetbrains.annotations.NotNull;

public abstract class SearchableOptionContributor {
  public abstract void processOptions(@NotNull SearchableOptionProcessor processor);
}
