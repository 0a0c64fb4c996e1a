// Stand-in for the host platform's TemplateDataElementType: the template-language support; here only its helper that
// parses a chameleon's text, which has no outer-language ranges to take out in this stand-in.
package com.intellij.psi.templateLanguages;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.psi.impl.source.tree.TreeElement;
import org.jetbrains.annotations.NotNull;

import java.util.function.Function;

public class TemplateDataElementType {
  /** An element type whose chameleon node can be created from text inside a template. */
  public interface TemplateAwareElementType {
    @NotNull TreeElement createTreeElement(@NotNull CharSequence text);
  }

  public static @NotNull ASTNode parseWithOuterAndRemoveRangesApplied(@NotNull ASTNode chameleon, @NotNull Language language,
                                                                     @NotNull Function<CharSequence, ASTNode> parser) {
    return parser.apply(chameleon.getChars());
  }
}
