// Stand-in for the host platform's ActionsOnSaveConfigurable: the "Actions on Save" settings page; here only its link.
package com.intellij.ide.actionsOnSave;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class ActionsOnSaveConfigurable {
  private ActionsOnSaveConfigurable() {
  }

  /** A link to the Actions on Save page (the stand-in has no settings tree to go to). */
  public static @NotNull JComponent createGoToActionsOnSavePageLink() {
    return new JLabel("Configure autosave options in Actions on Save");
  }
}
