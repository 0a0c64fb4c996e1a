// Stand-in for the PHP plug-in's ComposerAbstractAction: a Composer action and the command it runs.
package com.jetbrains.php.composer.actions;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.Nullable;

public abstract class ComposerAbstractAction extends AnAction {
  /**
   * The Composer command the action runs ("install", "update", ...), or null for an action that runs none.
   */
  public abstract @Nullable String getCommand();
}
