// Stand-in for the host platform's XmlCustomTagHighlightingStrategy: how an XML (or JSX) custom tag's name is highlighted, asked by the host's XML highlighting.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface XmlCustomTagHighlightingStrategy {
  boolean isAvailable(@NotNull PsiFile file, @NotNull XmlTag xmlTag);

  /** The style of the tag's name; null leaves the host's custom-tag style. */
  @Nullable TextAttributesKey highlightCustomTag(@NotNull PsiFile file, @NotNull XmlTag xmlTag);
}
