// Stand-in for the host platform's TagButton: a button naming an option, with a close button that removes it.
package com.intellij.execution.ui;

import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.util.function.Consumer;
import java.util.function.Function;

public class TagButton extends JPanel {
  /** The part of a tag that validation marks: its button. */
  public static final Function<JComponent, JComponent> COMPONENT_VALIDATOR_TAG_PROVIDER =
    component -> component instanceof TagButton tag ? tag.myButton : component;

  protected final JButton myButton;
  protected final JButton myCloseButton = new JButton("x");

  public TagButton(@NotNull String text, @NotNull Consumer<? super AnActionEvent> action) {
    super(new BorderLayout());
    myButton = new JButton(text);
    add(myButton, BorderLayout.CENTER);
    add(myCloseButton, BorderLayout.EAST);
    myCloseButton.addActionListener(e -> {
      setVisible(false);
      action.accept(null);
    });
  }

  /** Lays the button and its close button out again, e.g. after the close button was hidden. */
  protected void layoutButtons() {
    revalidate();
  }
}
