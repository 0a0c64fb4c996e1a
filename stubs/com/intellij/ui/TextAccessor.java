// Stand-in for the host platform's TextAccessor: a component whose text can be read and set.
package com.intellij.ui;

public interface TextAccessor {
  void setText(String text);

  String getText();
}
