// Stand-in for the host platform's InjectedLanguageUtil: the document window of an injected fragment and offsets mapped into it; nothing is injected here.
package com.intellij.psi.impl.source.tree.injected;

import com.intellij.injected.editor.DocumentWindow;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InjectedLanguageUtil {
  private InjectedLanguageUtil() {
  }

  /** The window on the host document that the element's injected fragment is shown in; null outside injected fragments, so always here. */
  public static @Nullable DocumentWindow getDocumentWindow(@NotNull PsiElement element) {
    return null;
  }

  /** The offset in the fragment's unescaped text of a host offset; a host offset before the fragment maps to its start. */
  public static int hostToInjectedUnescaped(@NotNull DocumentWindow window, int hostOffset) {
    int injected = 0;
    while (injected < window.getTextLength() && window.injectedToHost(injected) < hostOffset) injected++;
    return injected;
  }
}
