// Stand-in for the host platform's BlockSupport: incremental reparsing; here only the key under which a reparse hands
// the old tree to the parser.
package com.intellij.psi.text;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;

public abstract class BlockSupport {
  public static final Key<Pair<ASTNode, CharSequence>> TREE_TO_BE_REPARSED = Key.create("TREE_TO_BE_REPARSED");
}
