package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A target a JavaScript reference resolves to, and helpers over the results of resolving JavaScript references.
 */
public final class JSResolveResult implements ResolveResult {
  private final @NotNull PsiElement myElement;
  private final @Nullable ProblemKind myResolveProblemKind;

  /**
   * The one result a resolve that gave up on too many candidates answers with: no element, not valid.
   */
  private static final ResolveResult TOO_MANY_CANDIDATES = new ResolveResult() {
    @Override
    public @Nullable PsiElement getElement() {
      return null;
    }

    @Override
    public boolean isValidResult() {
      return false;
    }
  };

  public static ResolveResult @NotNull [] tooManyCandidatesResult() {
    return new ResolveResult[]{TOO_MANY_CANDIDATES};
  }

  /** Whether the results are those of a resolve that gave up on too many candidates. */
  public static boolean isTooManyCandidatesResult(ResolveResult @NotNull [] results) {
    return results.length == 1 && results[0] == TOO_MANY_CANDIDATES;
  }

  /** A valid result: the reference resolves to the element. */
  public JSResolveResult(@NotNull PsiElement element) {
    this(element, null);
  }

  /** A result with the reason it may not be used from the reference's place; valid where there is none. */
  public JSResolveResult(@NotNull PsiElement element, @Nullable ProblemKind resolveProblemKind) {
    myElement = element;
    myResolveProblemKind = resolveProblemKind;
  }

  /** A result found through an import (not kept here), with the reason it may not be used from the reference's place. */
  public JSResolveResult(@Nullable PsiElement element, @Nullable PsiElement importUsed, @Nullable ProblemKind resolveProblemKind) {
    this(element, resolveProblemKind);
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  /** The result with its element replaced by what the function makes of it, keeping its validity; a result without one as is. */
  public static @NotNull ResolveResult transformElement(@NotNull java.util.function.Function<? super PsiElement, ? extends PsiElement> transformation,
                                                        @NotNull ResolveResult result) {
    PsiElement element = result.getElement();
    if (element == null) return result;
    ProblemKind problemKind = result instanceof JSResolveResult ? ((JSResolveResult)result).getResolveProblemKind()
                                                                : result.isValidResult() ? null : ProblemKind.UNRESOLVED_SYMBOL;
    return new JSResolveResult(transformation.apply(element), problemKind);
  }

  @Override
  public boolean isValidResult() {
    return myResolveProblemKind == null;
  }

  public @Nullable ProblemKind getResolveProblemKind() {
    return myResolveProblemKind;
  }

  /**
   * Why an element that matches a reference by name is still not a valid target of it.
   */
  public enum ProblemKind {
    UNRESOLVED_SYMBOL,
    ELEMENT_IS_NOT_ACCESSIBLE,
    PRIVATE_MEMBER_IS_NOT_ACCESSIBLE,
    PROTECTED_MEMBER_IS_NOT_ACCESSIBLE,
    PRIVATE_CONSTRUCTOR_IS_NOT_ACCESSIBLE,
    PROTECTED_CONSTRUCTOR_IS_NOT_ACCESSIBLE,
    INSTANCE_MEMBER_INACCESSIBLE,
    STATIC_MEMBER_INACCESSIBLE,
    TS_NEED_TO_BE_INCLUDED_TO_CONFIG
  }

  /**
   * The elements the reference resolves to: every valid result of a poly-variant reference, or the single target of a
   * plain one; empty where it resolves to nothing.
   */
  public static @NotNull Collection<PsiElement> resolveReference(@NotNull PsiReference reference) {
    if (reference instanceof PsiPolyVariantReference) {
      return JSResolveUtil.getValidResults(((PsiPolyVariantReference)reference).multiResolve(false));
    }
    PsiElement element = reference.resolve();
    return element != null ? Collections.singletonList(element) : Collections.emptyList();
  }

  /** The elements the reference expression resolves to by its dialect's resolver; empty where it has none. */
  public static @NotNull Collection<PsiElement> resolveReference(@NotNull JSReferenceExpression expression) {
    return JSResolveUtil.getValidResults(expression.multiResolve(false));
  }

  /** What the references of the element's children resolve to, in order; empty where no child has a reference. */
  public static @NotNull Collection<PsiElement> resolveChildReferences(@NotNull PsiElement element) {
    List<PsiElement> result = new ArrayList<>();
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      for (PsiReference reference : child.getReferences()) {
        result.addAll(resolveReference(reference));
      }
    }
    return result;
  }

  /** The element of the only result; null where there are none or several. */
  public static @Nullable PsiElement resolve(ResolveResult @NotNull [] results) {
    return results.length == 1 ? results[0].getElement() : null;
  }

  /** A valid result for each element, in order. */
  public static ResolveResult @NotNull [] toResolveResults(@NotNull Collection<? extends PsiElement> elements) {
    List<ResolveResult> results = new ArrayList<>(elements.size());
    for (PsiElement element : elements) {
      results.add(new JSResolveResult(element));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  /** The elements of the valid results, in order. */
  public static @NotNull List<PsiElement> toElements(ResolveResult @NotNull [] results) {
    return toElements(results, true);
  }

  /** The elements of the results, in order; with validOnly, only those of valid results. */
  public static @NotNull List<PsiElement> toElements(ResolveResult @NotNull [] results, boolean validOnly) {
    List<PsiElement> elements = new ArrayList<>(results.length);
    for (ResolveResult result : results) {
      PsiElement element = result.getElement();
      if (element != null && (!validOnly || result.isValidResult())) elements.add(element);
    }
    return elements;
  }
}
