// Stand-in for the host platform's HyperlinkLabel: a label whose text is a link; a click tells the hyperlink listeners.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HyperlinkLabel extends JLabel {
  private final List<HyperlinkListener> myListeners = new CopyOnWriteArrayList<>();

  public HyperlinkLabel() {
    this("");
  }

  public HyperlinkLabel(@NotNull String text) {
    super(text);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        doClick();
      }
    });
  }

  /** Tells the hyperlink listeners the link was activated, as a click does. */
  public void doClick() {
    HyperlinkEvent event = new HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, getText());
    for (HyperlinkListener listener : myListeners) listener.hyperlinkUpdate(event);
  }

  public HyperlinkLabel(@NotNull String text, @NotNull Color background) {
    this(text);
    setBackground(background);
  }

  public void setHyperlinkText(@NotNull String text) {
    setText(text);
  }

  public void addHyperlinkListener(@NotNull HyperlinkListener listener) {
    myListeners.add(listener);
  }

}
