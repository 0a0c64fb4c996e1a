// Stand-in for the host platform's ToolWindowContentExtractor: marks tool window contents to be mirrored to guests of shared sessions.
package com.intellij.ui.viewModel.extraction;

import com.intellij.openapi.util.Key;

public final class ToolWindowContentExtractor {
  public static final Key<Boolean> SYNC_TAB_TO_GUEST = Key.create("ToolWindowContentExtractor.SyncTabToGuest");

  private ToolWindowContentExtractor() {
  }
}
