// Stand-in for the host platform's CodeEditUtil: marks on tree nodes that code editing reads (here: made by code, not typed).
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.NotNull;

public final class CodeEditUtil {
  private static final Key<Boolean> GENERATED = Key.create("CodeEditUtil.GENERATED");

  private CodeEditUtil() {
  }

  public static void setNodeGenerated(@NotNull ASTNode node, boolean value) {
    node.putCopyableUserData(GENERATED, value ? Boolean.TRUE : null);
  }
}
