// Stand-in for the version control log's MainVcsLogUi: a log view shown in a tab, by id.
package com.intellij.vcs.log.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public interface MainVcsLogUi extends Disposable {
  @NotNull String getId();

  @NotNull JComponent getMainComponent();
}
