// Stand-in for the host platform's UastLanguagePlugin: a language's converter of PSI elements into UAST nodes, registered under
// org.jetbrains.uast.uastLanguagePlugin.
package org.jetbrains.uast;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface UastLanguagePlugin {
  ExtensionPointName<UastLanguagePlugin> EP_NAME = new ExtensionPointName<>("org.jetbrains.uast.uastLanguagePlugin");

  /** The node for the element (with its parents), of the required type where one is given; null when the language has none. */
  @Nullable UElement convertElementWithParent(@NotNull PsiElement element, @Nullable Class<? extends UElement> requiredType);
}
