// Stand-in for the host platform's DocumentAdapter: a Swing DocumentListener that reports every change to textChanged.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class DocumentAdapter implements DocumentListener {
  @Override
  public void insertUpdate(DocumentEvent e) {
    textChanged(e);
  }

  @Override
  public void removeUpdate(DocumentEvent e) {
    textChanged(e);
  }

  @Override
  public void changedUpdate(DocumentEvent e) {
    textChanged(e);
  }

  protected abstract void textChanged(@NotNull DocumentEvent e);
}
