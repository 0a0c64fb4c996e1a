// Stand-in for the host platform's TextFieldWithHistory: an editable combo box whose drop-down lists earlier texts.
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;
import org.jetbrains.annotations.NotNull;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

public class TextFieldWithHistory extends JComboBox<String> {
  private final DefaultComboBoxModel<String> myModel = new DefaultComboBoxModel<>();
  private int myHistorySize = 5;

  public TextFieldWithHistory() {
    setModel(myModel);
    setEditable(true);
    setEditor(new BasicComboBoxEditor() {
      @Override
      protected JTextField createEditorComponent() {
        return new JBTextField();
      }
    });
  }

  public void setHistorySize(int historySize) {
    myHistorySize = historySize;
  }

  public void setMinimumAndPreferredWidth(int width) {
    setMinimumSize(new Dimension(width, getMinimumSize().height));
    setPreferredSize(new Dimension(width, getPreferredSize().height));
  }

  public @NotNull JTextField getTextEditor() {
    return (JTextField)getEditor().getEditorComponent();
  }

  public String getText() {
    return getTextEditor().getText();
  }

  public void setText(String text) {
    getTextEditor().setText(text);
  }

  public @NotNull List<String> getHistory() {
    List<String> history = new ArrayList<>();
    for (int i = 0; i < myModel.getSize(); i++) {
      history.add(myModel.getElementAt(i));
    }
    return history;
  }

  public void setHistory(@NotNull List<String> history) {
    String text = getText();
    myModel.removeAllElements();
    for (String item : history) {
      myModel.addElement(item);
    }
    setText(text);
  }

  public void setTextAndAddToHistory(String text) {
    setText(text);
    if (text != null && !text.isEmpty() && myModel.getIndexOf(text) < 0) {
      myModel.insertElementAt(text, 0);
      if (myHistorySize > 0 && myModel.getSize() > myHistorySize) {
        myModel.removeElementAt(myModel.getSize() - 1);
      }
      setText(text);
    }
  }
}
