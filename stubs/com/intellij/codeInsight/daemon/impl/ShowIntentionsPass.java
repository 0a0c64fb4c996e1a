// Stand-in for the host platform's ShowIntentionsPass: the pass that gathers what the intentions menu shows.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.actionSystem.AnAction;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ShowIntentionsPass {
  private ShowIntentionsPass() {
  }

  /** What the intentions menu shows at an offset. */
  public static final class IntentionsInfo {
    /** The gutter marks' actions on the offset's line. */
    public final List<AnAction> guttersToShow = new CopyOnWriteArrayList<>();
  }
}
