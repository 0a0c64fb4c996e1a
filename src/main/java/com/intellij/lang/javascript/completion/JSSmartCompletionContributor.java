package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Smart completion of a JavaScript reference: the variables and functions visible at the reference whose type fits the type
 * expected there, the type of the parameter an argument is passed to or the declared type of the variable it initializes.
 * Registered for a language under JavaScript.smartCompletionContributor.
 */
public class JSSmartCompletionContributor {
  public static final LanguageExtension<JSSmartCompletionContributor> EP_NAME = new LanguageExtension<>("JavaScript.smartCompletionContributor");

  /** The items of a fitting type, nearest declarations first; null where no type is expected at the reference. */
  public @Nullable List<LookupElement> getSmartCompletionVariants(@NotNull JSReferenceExpression location) {
    if (location.getQualifier() != null) return null;
    JSType expectedType = findExpectedType(location);
    if (expectedType == null) return null;
    ProcessingContext processingContext = JSSmartCompletionVariantsHandler.initProcessingContext(location);
    List<LookupElement> variants = new ArrayList<>();
    Set<String> names = new HashSet<>();
    JSStubBasedPsiTreeUtil.processDeclarationsInScope(location, (element, state) -> {
      // an inner declaration hides an outer one of its name, whether or not its type fits
      String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
      if ((element instanceof JSVariable || element instanceof JSFunction) && name != null && names.add(name) &&
          element != location.getParent() &&
          JSSmartCompletionVariantsHandler.isAcceptableVariant(element, expectedType, processingContext)) {
        variants.add(LookupElementBuilder.create(element, name).withInsertHandler(JSInsertHandler.DEFAULT));
      }
      return true;
    }, true);
    return variants;
  }

  private static @Nullable JSType findExpectedType(@NotNull JSReferenceExpression location) {
    PsiElement parent = location.getParent();
    if (parent instanceof JSArgumentList) {
      JSParameterItem parameter = JSResolveUtil.findParameterForUsedArgument(location, (JSArgumentList)parent);
      return parameter != null ? parameter.getJSType() : null;
    }
    if (parent instanceof JSVariable && ((JSVariable)parent).getInitializer() == location) {
      return ((JSVariable)parent).getJSType();
    }
    return null;
  }
}
