// Stand-in for the host platform's MessageDialogBuilder: builds a yes/no question and asks it with JOptionPane.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
  protected final String myTitle;
  protected final String myMessage;
  protected @Nullable Icon myIcon;
  protected @Nullable String myYesText;

  protected MessageDialogBuilder(@NotNull String title, @NotNull String message) {
    myTitle = title;
    myMessage = message;
  }

  public static @NotNull YesNo yesNo(@NotNull String title, @NotNull String message) {
    return new YesNo(title, message);
  }

  @SuppressWarnings("unchecked")
  public @NotNull T icon(@Nullable Icon icon) {
    myIcon = icon;
    return (T)this;
  }

  /** The text of the button that answers yes. */
  @SuppressWarnings("unchecked")
  public @NotNull T yesText(@NotNull String yesText) {
    myYesText = yesText;
    return (T)this;
  }

  public static final class YesNo extends MessageDialogBuilder<YesNo> {
    private YesNo(@NotNull String title, @NotNull String message) {
      super(title, message);
    }

    /**
     * True when the user answers yes; with no screen (headless) the answer is the test dialog's, else no.
     */
    public boolean ask(@Nullable Project project) {
      if (java.awt.GraphicsEnvironment.isHeadless()) return TestDialogManager.getTestDialog() != null && TestDialogManager.getTestDialog().show(myMessage) == Messages.YES;
      if (myYesText != null) {
        Object[] options = {myYesText, UIManager.getString("OptionPane.noButtonText")};
        return JOptionPane.showOptionDialog(null, myMessage, myTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, myIcon,
                                            options, options[0]) == JOptionPane.YES_OPTION;
      }
      return JOptionPane.showConfirmDialog(null, myMessage, myTitle, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, myIcon)
             == JOptionPane.YES_OPTION;
    }

    /** Asks with the focused window as parent; true when the user answers yes. */
    public boolean guessWindowAndAsk() {
      return ask(null);
    }
  }

  /** A message with buttons of its own; {@link #show} answers the text of the button chosen. */
  public static final class Message extends MessageDialogBuilder<Message> {
    private String[] myButtons = {};
    private @Nullable String myDefaultButton;

    public Message(@NotNull String title, @NotNull String message) {
      super(title, message);
    }

    public @NotNull Message buttons(@NotNull String @NotNull ... buttons) {
      myButtons = buttons;
      return this;
    }

    public @NotNull Message defaultButton(@NotNull String defaultButton) {
      myDefaultButton = defaultButton;
      return this;
    }

    /** The button that has the focus first; JOptionPane focuses the default one. */
    public @NotNull Message focusedButton(@NotNull String focusedButton) {
      return this;
    }

    /** The text of the button chosen, or null when the dialog is closed. */
    public @Nullable String show(@Nullable Project project) {
      int index = JOptionPane.showOptionDialog(null, myMessage, myTitle, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, myIcon,
                                               myButtons, myDefaultButton);
      return index >= 0 && index < myButtons.length ? myButtons[index] : null;
    }
  }
}
