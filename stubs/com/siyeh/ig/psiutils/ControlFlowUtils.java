// Stand-in for the Java plug-in's ControlFlowUtils (inspection utilities): control-flow questions about Java statements.
package com.siyeh.ig.psiutils;

import com.intellij.psi.PsiStatement;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public final class ControlFlowUtils {
  private static final Set<String> JUMPS = Set.of("return", "throw", "break", "continue", "yield");

  private ControlFlowUtils() {
  }

  /**
   * False for a statement that always leaves the code that follows it, i.e. one starting with a jump
   * keyword; true otherwise.
   */
  public static boolean statementMayCompleteNormally(@Nullable PsiStatement statement) {
    if (statement == null) return true;
    String text = statement.getText().trim();
    int end = 0;
    while (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) end++;
    return !JUMPS.contains(text.substring(0, end));
  }
}
