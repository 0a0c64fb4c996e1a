// Stand-in for the host platform's PtyOptions: pseudo-terminal settings of a target command line.
package com.intellij.execution.target;

public interface PtyOptions {
  int getInitialColumns();

  int getInitialRows();
}
