/*
 * Colours the words that follow an @apply directive like CSS class names, so that utility classes
 * in @apply look the same as in selectors.
 */
package com.intellij.tailwind.highlighting;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.css.CssAtRule;
import com.intellij.psi.css.impl.util.CssHighlighter;
import com.intellij.tailwind.util.TailwindUtil;

import org.jetbrains.annotations.NotNull;

import static com.intellij.tailwind.TailwindElementDescriptorProvider.APPLY_DIRECTIVE;

public class TailwindAnnotator implements Annotator {
  @Override
  public void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder) {
    // Only direct children of an @apply at-rule count, and only if the utility check accepts them
    // as part of a class name.
    if ((element.getParent() instanceof CssAtRule) &&
        ((CssAtRule)element.getParent()).getName().equals(APPLY_DIRECTIVE) &&
        TailwindUtil.canBeTailwindCssClassNamePart(element)) {
      // A silent annotation carries no message and only changes the text colour.
      holder.newSilentAnnotation(HighlightSeverity.INFORMATION)
        .range(element)
        .textAttributes(CssHighlighter.CSS_CLASS_NAME)
        .create();
    }
  }
}
