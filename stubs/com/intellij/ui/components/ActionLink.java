// Stand-in for the host platform's ActionLink: a button drawn as a link that runs an action when clicked.
package com.intellij.ui.components;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import java.awt.Cursor;
import java.awt.event.ActionEvent;

public class ActionLink extends JButton {
  private boolean myAutoHideOnDisable = true;

  /** A link with no action yet; listeners added later run on a click. */
  public ActionLink(@NotNull String text) {
    this(text, e -> Unit.INSTANCE);
  }

  public ActionLink(@NotNull String text, @NotNull Function1<? super ActionEvent, Unit> action) {
    super(text);
    setBorderPainted(false);
    setContentAreaFilled(false);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addActionListener(action::invoke);
  }

  public boolean getAutoHideOnDisable() {
    return myAutoHideOnDisable;
  }

  public void setAutoHideOnDisable(boolean autoHideOnDisable) {
    myAutoHideOnDisable = autoHideOnDisable;
  }

  /**
   * Marks the link as leading outside the IDE: the text is followed by an arrow.
   */
  public void setExternalLinkIcon() {
    setText(getText() + " \u2197");
  }

  /** Marks the link as opening a drop-down. */
  public void setDropDownLinkIcon() {
    setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
    setIcon(com.intellij.icons.AllIcons.General.LinkDropTriangle);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (myAutoHideOnDisable) setVisible(enabled);
  }
}
