package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.BiPredicate;

/**
 * Turns the variants found for one name into lookup items: variants whose element the filter refuses are dropped, the
 * overloads of one function become one item, and no more items are made than the limit.
 */
public class JSLookupElementMerger {
  private final @NotNull BiPredicate<? super PsiElement, ? super JSLookupPriority> myFilter;
  private final int myLimit;
  private final boolean myMergeOverloads;

  /**
   * @param place the completion position the filter was built for
   */
  public JSLookupElementMerger(@NotNull PsiElement place,
                               @NotNull BiPredicate<? super PsiElement, ? super JSLookupPriority> filter,
                               int limit,
                               boolean mergeOverloads) {
    myFilter = filter;
    myLimit = limit;
    myMergeOverloads = mergeOverloads;
  }

  /**
   * @param sortByPriority whether the items come highest priority first (else in the order of the variants)
   */
  public @NotNull Collection<LookupElement> merge(@NotNull String name,
                                                  @NotNull Collection<? extends JSLookupElementInfo> infos,
                                                  boolean sortByPriority) {
    List<JSLookupElementInfo> accepted = new ArrayList<>();
    List<JSLookupElementInfo> overloads = new ArrayList<>();
    for (JSLookupElementInfo info : infos) {
      if (!name.equals(info.getName()) || !myFilter.test(info.getElement(), info.getPriority())) continue;
      PsiElement element = info.getElement();
      JSLookupElementInfo overloaded = !myMergeOverloads || !(element instanceof JSFunction) ? null :
                                       overloads.stream().filter(o -> isOverload(o.getElement(), element)).findFirst().orElse(null);
      if (overloaded == null) {
        accepted.add(info);
        if (element instanceof JSFunction) overloads.add(info);
      }
      else if (overloaded.getElement() instanceof JSFunction function && function.getBlock() == null &&
               ((JSFunction)element).getBlock() != null) {
        // the implementation stands for its signatures
        accepted.set(accepted.indexOf(overloaded), info);
        overloads.set(overloads.indexOf(overloaded), info);
      }
    }
    if (sortByPriority) {
      accepted.sort(Comparator.comparingDouble((JSLookupElementInfo info) -> info.getPriority().getPriorityValue()).reversed());
    }
    List<LookupElement> result = new ArrayList<>();
    for (JSLookupElementInfo info : accepted) {
      if (result.size() >= myLimit) break;
      result.add(info.toLookupElement());
    }
    return result;
  }

  /**
   * The element standing for all the elements when they are one declaration: the overloads of one function (same name, same
   * scope) become the implementation, or the given element when none has a body. Null when they are different declarations.
   */
  public static @Nullable PsiElement mergeOverloads(@NotNull List<? extends PsiElement> elements, @NotNull PsiElement element) {
    PsiElement result = element;
    for (PsiElement other : elements) {
      if (other == element) continue;
      if (!isOverload(element, other)) return null;
      if (((JSFunction)other).getBlock() != null && ((JSFunction)result).getBlock() == null) result = other;
    }
    return result;
  }

  private static boolean isOverload(@Nullable PsiElement element, @Nullable PsiElement other) {
    return element instanceof JSFunction function && other instanceof JSFunction otherFunction &&
           element.getParent() == other.getParent() && Objects.equals(function.getName(), otherFunction.getName());
  }
}
