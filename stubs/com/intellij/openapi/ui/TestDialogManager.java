// Stand-in for the host platform's TestDialogManager: holds the test's answer to message dialogs shown headless.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.Nullable;

public final class TestDialogManager {
  private static @Nullable TestDialog ourTestDialog;

  private TestDialogManager() {
  }

  /** Sets the answer to later dialogs (null: the plain headless answer); returns the one set before. */
  public static @Nullable TestDialog setTestDialog(@Nullable TestDialog dialog) {
    TestDialog old = ourTestDialog;
    ourTestDialog = dialog;
    return old;
  }

  static @Nullable TestDialog getTestDialog() {
    return ourTestDialog;
  }
}
