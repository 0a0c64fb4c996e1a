// Stand-in for the version control plug-in's CommitMessage: the commit message editor of the commit dialog and the log.
package com.intellij.openapi.vcs.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.vcs.CommitMessageI;
import com.intellij.ui.EditorTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class CommitMessage extends JPanel implements CommitMessageI, Disposable {
  private final EditorTextField myEditorField = new EditorTextField();

  public CommitMessage() {
    super(new BorderLayout());
    add(myEditorField, BorderLayout.CENTER);
  }

  public @NotNull EditorTextField getEditorField() {
    return myEditorField;
  }

  public @NotNull String getText() {
    return myEditorField.getText();
  }

  public void setText(@NotNull String text) {
    myEditorField.setText(text);
  }

  @Override
  public void dispose() {
  }
}
