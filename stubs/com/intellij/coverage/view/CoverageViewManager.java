// Stand-in for the host's coverage framework CoverageViewManager: the coverage tool window's state (no view is drawn here).
package com.intellij.coverage.view;

public final class CoverageViewManager {
  /** The view's settings (sorting, flattening), kept per project. */
  public static class StateBean {
  }
}
