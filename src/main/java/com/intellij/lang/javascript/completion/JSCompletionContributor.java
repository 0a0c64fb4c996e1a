/*
 * Registers JavaScript completion providers by the token at the caret: TypeScript directives in
 * end-of-line comments, keywords and class members for identifiers under basic completion, and
 * reference variants under smart completion. createOwnSorter gives the order that items ranked by
 * JSCompletionUtil.withJSLookupPriority follow.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionSorter;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementWeigher;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.lang.ecmascript6.completion.ES6ClassMemberCompletionProvider;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class JSCompletionContributor extends CompletionContributor {
  public JSCompletionContributor() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(JSTokenTypes.END_OF_LINE_COMMENT), new TypeScriptDirectivesCompletionProvider());
    // This provider and the next one match the same identifiers and add to the same result set.
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(JSTokenTypes.IDENTIFIER), new JSKeywordsCompletionProvider());
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(JSTokenTypes.IDENTIFIER), new ES6ClassMemberCompletionProvider());
    extend(CompletionType.SMART, PlatformPatterns.psiElement(JSTokenTypes.IDENTIFIER), new CompletionProvider<>() {
      @Override
      protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
        // Smart variants are offered only for an identifier whose parent is a reference
        // expression; anywhere else nothing is added.
        if (!(parameters.getPosition().getParent() instanceof JSReferenceExpression reference)) return;
        List<LookupElement> variants = JSSmartCompletionVariantsHandler.getSmartVariants(reference);
        // A null list from the handler adds nothing.
        if (variants != null) variants.forEach(result::addElement);
      }
    });
  }

  /**
   * The order of JavaScript items: higher priority first, then nearer (higher proximity) first.
   */
  public static @NotNull CompletionSorter createOwnSorter(@NotNull CompletionParameters parameters) {
    // The weighers apply in call order, so proximity only decides between items of equal priority;
    // both weighers are negated, so larger values come first.
    return CompletionSorter.emptySorter()
      .weigh(new LookupElementWeigher("jsPriority", true, false) {
        @Override
        public @NotNull Comparable weigh(@NotNull LookupElement element) {
          return JSCompletionUtil.getLookupElementPriority(element);
        }
      })
      .weigh(new LookupElementWeigher("jsProximity", true, false) {
        @Override
        public @NotNull Comparable weigh(@NotNull LookupElement element) {
          // Only the outermost element is checked, unlike the priority weigher, which unwraps
          // decorators; an item without a prioritized wrapper on top weighs 0.
          return element instanceof PrioritizedLookupElement<?> prioritized ? prioritized.getExplicitProximity() : 0;
        }
      });
  }
}
