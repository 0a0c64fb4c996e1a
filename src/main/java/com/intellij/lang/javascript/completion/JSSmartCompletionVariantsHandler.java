/*
 * Fetches smart-completion variants for a reference expression from the contributor registered for
 * its language. When the expression is a call argument and the next parameter is required, it tags
 * each variant so a comma is forced after insertion. It also decides whether a variable or
 * function fits an expected type, caching each verdict in a ProcessingContext by type text. That
 * context should come from initProcessingContext, because return types are resolved against the
 * place stored there.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.CommaTailType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSSmartCompletionVariantsHandler {

  /**
   * Completion place stored by initProcessingContext and read back to scope function return-type
   * resolution in isAcceptableVariant.
   */
  private static final Key<PsiElement> ourPlaceKey = Key.create("place");

  @Nullable
  static List<LookupElement> getSmartVariants(@NotNull JSReferenceExpression expr) {
    final JSSmartCompletionContributor contributor = JSSmartCompletionContributor.EP_NAME.forLanguage(expr.getLanguage());
    // No contributor for this language yields null rather than an empty list, and a null variant
    // list from the contributor is passed on as null too.
    if (contributor == null) return null;
    final List<LookupElement> variants = contributor.getSmartCompletionVariants(expr);
    return variants == null ? null : wrapVariants(variants, expr);
  }

  @NotNull
  private static List<LookupElement> wrapVariants(@NotNull List<LookupElement> variants, PsiElement expr) {
    if (!variants.isEmpty()) {
      final PsiElement parent = expr.getParent();
      if (parent instanceof JSArgumentList) {
        final JSParameterItem parameter = JSResolveUtil.findParameterForUsedArgument((JSExpression)expr, (JSArgumentList)parent);
        if (parameter instanceof JSParameter) {
          final JSParameterListElement[] parameters = ((JSParameterList)((JSParameter)parameter).getParent()).getParameters();
          final int index = ArrayUtil.indexOf(parameters, parameter);
          // The comma is wanted only if the matched parameter has a successor; for f(a, b, c?)
          // completing the first argument gives index 0, and the next parameter b is required, so
          // a comma is forced.
          if (index >= 0 && index + 1 < parameters.length) {
            final JSParameterListElement nextParameter = parameters[index + 1];
            // Optional and rest successors get no comma: completing the second argument of f(a, b,
            // c?) stops here because c is optional.
            if (!nextParameter.isOptional() && !nextParameter.isRest()) {
              for (LookupElement o : variants) {
                // Prioritized elements are unwrapped so the tail type is stored on the underlying
                // element, not on the wrapper.
                if (o instanceof PrioritizedLookupElement) o = ((PrioritizedLookupElement<?>)o).getDelegate();
                o.putUserData(JSInsertHandler.FORCED_TAIL_TYPE, CommaTailType.INSTANCE);
              }
            }
          }
        }
      }
    }
    return variants;
  }

  public static boolean isAcceptableVariant(PsiElement element, @NotNull JSType expectedType, ProcessingContext processingContext) {
    // Any function that is not a getter satisfies a primitive function type, and its signature is
    // not compared.
    if (expectedType instanceof JSPrimitiveFunctionType &&
        element instanceof JSFunction &&
        !((JSFunction)element).isGetProperty()) {
      return true;
    }

    final JSType elementType;

    if (element instanceof JSVariable) {
      elementType = ((JSVariable)element).getJSType();
    }
    else if (element instanceof JSFunction) {
      // Return type is resolved in the scope of the stored place; a context not made by
      // initProcessingContext supplies no place here.
      elementType = JSFunctionImpl.getReturnTypeInContext((JSFunction)element, JSTypeUtils.getScopeInOriginalTree(processingContext.get(ourPlaceKey)));
    }
    else {
      elementType = null;
    }

    if (elementType == null) return false;

    // results are cached in the processing context per type text
    String typeText = elementType.getTypeText();
    // Cache is keyed by the type's text, so different types with the same text share one verdict;
    // a null lookup means not yet computed.
    Boolean probablyAcceptable = (Boolean)processingContext.get(typeText);

    if (probablyAcceptable == Boolean.TRUE) return true;
    if (probablyAcceptable == Boolean.FALSE) return false;

    // Both checks must pass: assignable without coercion and directly assignable under this
    // context.
    probablyAcceptable = JSTypeUtils.typeCanBeAssignedWithoutCoercion(expectedType, elementType) && expectedType.isDirectlyAssignableType(
      elementType, processingContext);

    processingContext.put(typeText, probablyAcceptable ? Boolean.TRUE : Boolean.FALSE);
    return probablyAcceptable;
  }

  public static ProcessingContext initProcessingContext(PsiElement place) {
    final ProcessingContext processingContext = new ProcessingContext();
    processingContext.put(ourPlaceKey, place);
    return processingContext;
  }
}
