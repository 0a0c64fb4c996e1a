// Stand-in for the host platform's ModalTaskOwner: whose modal progress a task shows under (no dialog is shown here).
package com.intellij.platform.ide.progress;

import org.jetbrains.annotations.NotNull;

public final class ModalTaskOwner {
  private static final ModalTaskOwner ourGuessed = new ModalTaskOwner();

  private ModalTaskOwner() {
  }

  /** The owner the host would pick from the focused window. */
  public static @NotNull ModalTaskOwner guess() {
    return ourGuessed;
  }
}
