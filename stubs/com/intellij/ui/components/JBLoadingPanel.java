// Stand-in for the host platform's JBLoadingPanel: a panel that can show that its content is still loading.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class JBLoadingPanel extends JPanel {
  private volatile boolean myLoading;

  public JBLoadingPanel(@Nullable LayoutManager manager, @Nullable Disposable parent, int startDelayMs) {
    super(manager);
  }

  public JBLoadingPanel(@Nullable LayoutManager manager, @Nullable Disposable parent) {
    this(manager, parent, 0);
  }

  public void startLoading() {
    myLoading = true;
  }

  public void stopLoading() {
    myLoading = false;
  }

  public boolean isLoading() {
    return myLoading;
  }
}
