// Stand-in for the host platform's RawCommandLineEditor: a one-line editor of command-line arguments, split and joined by the given functions.
package com.intellij.ui;

import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.BorderLayout;
import java.util.List;

public class RawCommandLineEditor extends JPanel implements TextAccessor {
  /**
   * A plain field with no expand button in this stub; the platform's editor adds one that opens
   * the text in a multi-line editor.
   */
  private final JTextField myTextField = new com.intellij.ui.components.fields.ExtendableTextField();
  private final Function1<? super String, ? extends List<String>> myLineParser;
  private final Function1<? super List<String>, String> myLineJoiner;

  public RawCommandLineEditor() {
    this(text -> com.intellij.util.execution.ParametersListUtil.parse(text, true), com.intellij.util.execution.ParametersListUtil::join);
  }

  public RawCommandLineEditor(@NotNull Function1<? super String, ? extends List<String>> lineParser,
                              @NotNull Function1<? super List<String>, String> lineJoiner) {
    super(new BorderLayout());
    myLineParser = lineParser;
    myLineJoiner = lineJoiner;
    add(myTextField, BorderLayout.CENTER);
  }

  public @NotNull JTextField getTextField() {
    return myTextField;
  }

  public @NotNull String getText() {
    return myTextField.getText();
  }

  public void setText(String text) {
    myTextField.setText(text);
  }

  /**
   * The arguments of the text, split by the line parser.
   */
  public @NotNull List<String> getArguments() {
    return myLineParser.invoke(getText());
  }

  public void setArguments(@NotNull List<String> arguments) {
    setText(myLineJoiner.invoke(arguments));
  }

  public @NotNull RawCommandLineEditor withMonospaced(boolean monospaced) {
    if (monospaced) myTextField.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, myTextField.getFont().getSize()));
    return this;
  }

  public @NotNull com.intellij.ui.components.JBTextField getEditorField() {
    return (com.intellij.ui.components.JBTextField)myTextField;
  }
}
