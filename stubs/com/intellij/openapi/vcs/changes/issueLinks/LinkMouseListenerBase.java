// Stand-in for the host platform's LinkMouseListenerBase: runs the tag under a click (a Runnable tag is run) and shows a hand cursor over tags.
package com.intellij.openapi.vcs.changes.issueLinks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public abstract class LinkMouseListenerBase<T> extends MouseAdapter {
  protected abstract @Nullable T getTagAt(@NotNull MouseEvent e);

  /** Runs the Runnable tag of the fragment clicked in [component]. */
  public static void installSingleTagOn(@NotNull com.intellij.ui.SimpleColoredComponent component) {
    new LinkMouseListenerBase<Object>() {
      @Override
      protected @Nullable Object getTagAt(@NotNull MouseEvent e) {
        return component.getFragmentTagAt(e.getX());
      }
    }.installOn(component);
  }

  public void installOn(@NotNull JComponent component) {
    component.addMouseListener(this);
    component.addMouseMotionListener(this);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    T tag = getTagAt(e);
    if (tag != null) {
      handleTagClick(tag, e);
      e.consume();
    }
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    ((JComponent)e.getSource()).setCursor(getTagAt(e) != null ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) : Cursor.getDefaultCursor());
  }

  protected void handleTagClick(@NotNull T tag, @NotNull MouseEvent e) {
    if (tag instanceof Runnable runnable) runnable.run();
  }
}
