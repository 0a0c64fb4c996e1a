// Stand-in for the host debugger framework's XValuePlace: where a value is shown (tree or tooltip).
package com.intellij.xdebugger.frame;

public enum XValuePlace {
  TREE, TOOLTIP
}
