// Stand-in for the RegExp plug-in's RegExpGroup (org.intellij.lang.regexp.psi): a group of a regexp and its kind.
package org.intellij.lang.regexp.psi;

public interface RegExpGroup extends RegExpElement {
  enum Type {
    CAPTURING_GROUP, ATOMIC, NON_CAPTURING, NAMED_GROUP, QUOTED_NAMED_GROUP, PYTHON_NAMED_GROUP,
    POSITIVE_LOOKAHEAD, NEGATIVE_LOOKAHEAD, POSITIVE_LOOKBEHIND, NEGATIVE_LOOKBEHIND, OPTIONS
  }

  Type getType();
}
