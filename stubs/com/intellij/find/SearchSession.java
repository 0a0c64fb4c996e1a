// Stand-in for the host platform's SearchSession: a find bar's search, moved forward and back and closed by its actions.
package com.intellij.find;

import com.intellij.openapi.actionSystem.DataKey;
import org.jetbrains.annotations.NotNull;

public interface SearchSession {
  DataKey<SearchSession> KEY = DataKey.create("search.replace.session");

  @NotNull FindModel getFindModel();

  @NotNull SearchReplaceComponent getComponent();

  boolean hasMatches();

  void searchForward();

  void searchBackward();

  void close();
}
