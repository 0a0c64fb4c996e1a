// Stand-in for the host platform's DiffUserDataKeys: user data keys read by diff requests, chains and contexts.
package com.intellij.diff.util;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

public interface DiffUserDataKeys {
  Key<Pair<Side, Integer>> SCROLL_TO_LINE = Key.create("Diff.ScrollToLine");
  Key<DataProvider> DATA_PROVIDER = Key.create("Diff.DataProvider");
  Key<Side> MASTER_SIDE = Key.create("Diff.MasterSide");
  Key<boolean[]> FORCE_READ_ONLY_CONTENTS = Key.create("Diff.ForceReadOnlyContents");
}
