// Stand-in for the host platform's EditorNotificationPanel: the banner above a file editor, a text and action links
// (plain Swing: a label and buttons).
package com.intellij.ui;

import com.intellij.openapi.fileEditor.FileEditor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

public class EditorNotificationPanel extends JPanel {
  public enum Status { Info, Success, Warning, Error, Promo }

  private final @Nullable FileEditor myFileEditor;
  private final @NotNull Status myStatus;
  private final JLabel myLabel = new JLabel();
  private final List<JButton> myActionLinks = new ArrayList<>();

  public EditorNotificationPanel(@Nullable FileEditor fileEditor, @NotNull Status status) {
    super(new FlowLayout(FlowLayout.LEFT));
    myFileEditor = fileEditor;
    myStatus = status;
    add(myLabel);
  }

  public @Nullable FileEditor getFileEditor() {
    return myFileEditor;
  }

  public @NotNull Status getStatus() {
    return myStatus;
  }

  public void setText(@NotNull String text) {
    myLabel.setText(text);
  }

  public @NotNull String getText() {
    return myLabel.getText();
  }

  public @NotNull JComponent createActionLabel(@NotNull String text, @NotNull Runnable action) {
    JButton link = new JButton(text);
    link.addActionListener(e -> action.run());
    myActionLinks.add(link);
    add(link);
    return link;
  }

  public @NotNull List<JButton> getActionLinks() {
    return myActionLinks;
  }
}
