// Stand-in for the host platform's InputValidator: decides whether an input dialog's text is accepted.
package com.intellij.openapi.ui;

public interface InputValidator {
  boolean checkInput(String inputString);

  boolean canClose(String inputString);
}
