// Stand-in for the CSS plug-in's CssDescriptorsUtil: the CSS descriptor provider that serves a context.
package com.intellij.psi.css.impl.util.table;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssElementDescriptorProvider;
import org.jetbrains.annotations.Nullable;

public final class CssDescriptorsUtil {
  private static final ExtensionPointName<CssElementDescriptorProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.css.elementDescriptorProvider");

  private CssDescriptorsUtil() {
  }

  /** The first registered provider whose context the element is, or null. */
  public static @Nullable CssElementDescriptorProvider findDescriptorProvider(@Nullable PsiElement context) {
    for (CssElementDescriptorProvider provider : EP_NAME.getExtensionList()) {
      if (provider.isMyContext(context)) return provider;
    }
    return null;
  }
}
