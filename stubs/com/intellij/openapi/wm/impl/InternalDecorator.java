// Stand-in for the host platform's InternalDecorator: the frame around a tool window's content.
package com.intellij.openapi.wm.impl;

import com.intellij.ui.content.ContentManager;
import org.jetbrains.annotations.Nullable;

import javax.swing.JPanel;

public abstract class InternalDecorator extends JPanel {
  public abstract @Nullable ContentManager getContentManager();
}
