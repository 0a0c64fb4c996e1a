// Stand-in for the host platform's TestDialog: the answer a test gives to a message dialog that cannot show headless.
package com.intellij.openapi.ui;

public interface TestDialog {
  int show(String message);
}
