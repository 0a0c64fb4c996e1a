// Stand-in for the host platform's GotItMessage: a balloon with a title, a text and a "Got it" button that closes it and runs the callback.
package com.intellij.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.awt.RelativePoint;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public final class GotItMessage {
  private final String myTitle;
  private final String myMessage;
  private @NotNull Runnable myCallback = () -> { };
  private @Nullable Disposable myDisposable;

  private GotItMessage(String title, String message) {
    myTitle = title;
    myMessage = message;
  }

  public static @NotNull GotItMessage createMessage(String title, String message) {
    return new GotItMessage(title, message);
  }

  public @NotNull GotItMessage setCallback(@NotNull Runnable callback) {
    myCallback = callback;
    return this;
  }

  /** The balloon closes when the disposable is disposed. */
  public @NotNull GotItMessage setDisposable(@NotNull Disposable disposable) {
    myDisposable = disposable;
    return this;
  }

  public void show(@NotNull RelativePoint point, @NotNull Balloon.Position position) {
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JLabel("<html><b>" + myTitle + "</b><br>" + myMessage + "</html>"), BorderLayout.CENTER);
    JButton button = new JButton("Got it");
    panel.add(button, BorderLayout.SOUTH);
    Balloon balloon = JBPopupFactory.getInstance().createBalloonBuilder(panel).createBalloon();
    button.addActionListener(e -> {
      balloon.hide();
      myCallback.run();
    });
    if (myDisposable != null) Disposer.register(myDisposable, balloon);
    balloon.show(point, position);
  }
}
