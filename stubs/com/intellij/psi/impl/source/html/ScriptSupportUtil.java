// Stand-in for the host platform's ScriptSupportUtil: declarations made by the scripts embedded in an XML file. No
// script language is here, so a file's scripts declare nothing and there is nothing cached to clear.
package com.intellij.psi.impl.source.html;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;
import com.intellij.psi.xml.XmlFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ScriptSupportUtil {
  private ScriptSupportUtil() {
  }

  public static void clearCaches(@NotNull XmlFile file) {
  }

  public static boolean processDeclarations(@NotNull XmlFile file, @NotNull PsiScopeProcessor processor, @NotNull ResolveState state,
                                            @Nullable PsiElement lastParent, @NotNull PsiElement place) {
    return true;
  }
}
