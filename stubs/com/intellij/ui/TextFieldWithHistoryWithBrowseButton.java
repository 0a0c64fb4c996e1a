// Stand-in for the host platform's TextFieldWithHistoryWithBrowseButton: a text field with history and a browse button.
package com.intellij.ui;

import com.intellij.openapi.ui.ComponentWithBrowseButton;

public class TextFieldWithHistoryWithBrowseButton extends ComponentWithBrowseButton<TextFieldWithHistory> {
  public TextFieldWithHistoryWithBrowseButton() {
    super(new TextFieldWithHistory(), null);
  }

  public String getText() {
    return getChildComponent().getText();
  }

  public void setTextAndAddToHistory(String text) {
    getChildComponent().setTextAndAddToHistory(text);
  }
}
