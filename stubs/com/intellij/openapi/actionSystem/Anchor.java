// Stand-in for the host platform's Anchor: the kinds of place in a group.
package com.intellij.openapi.actionSystem;

public enum Anchor {
  FIRST, LAST, BEFORE, AFTER
}
