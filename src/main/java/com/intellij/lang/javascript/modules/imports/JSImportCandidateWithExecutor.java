/*
 * Pairs an import candidate with the executor that would insert it, and builds the sorted list of
 * such pairs offered to the user. sortWithExecutors gets import factories for the place's
 * language, pairs each distinct candidate with every factory available for it, and sorts the pairs
 * by executor priority, then by candidate order. getImportText and execute both hand the same
 * candidate or its descriptor to the paired executor.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.Language;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.dialects.JSHandlersFactory;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSImportCandidateWithExecutor implements Comparable<JSImportCandidateWithExecutor> {
  private final @NotNull JSImportCandidate myCandidate;
  private final @NotNull JSAddImportExecutor myExecutor;

  public JSImportCandidateWithExecutor(@NotNull JSImportCandidate candidate, @NotNull JSAddImportExecutor executor) {
    myCandidate = candidate;
    myExecutor = executor;
  }

  public @NotNull String getName() {
    return myCandidate.getName();
  }

  public @Nullable PsiElement getElement() {
    return myCandidate.getElement();
  }

  public @Nullable JSImportDescriptor getDescriptor() {
    return myCandidate.getDescriptor();
  }

  public @NotNull JSImportCandidate getCandidate() {
    return myCandidate;
  }

  public @NotNull JSAddImportExecutor getExecutor() {
    return myExecutor;
  }

  /**
   * Without a descriptor the executor has nothing to build a statement from, so a plain "import
   * name" label is used instead.
   */
  public @NlsSafe @NotNull String getImportText() {
    JSImportDescriptor descriptor = myCandidate.getDescriptor();

    if (descriptor == null) {
      return "import " + myCandidate.getName();
    }

    return myExecutor.getImportStatementText(descriptor);
  }

  public void execute() {
    myExecutor.createImportOrUpdateExisting(myCandidate);
  }

  /**
   * priority is read from the other object and otherPriority from this one, so higher executor
   * priority sorts first. Example: with this at 2 and o at 1, Integer.compare(1, 2) is negative,
   * so this comes earlier. Equal priorities fall back to the shared candidate comparator.
   */
  @Override
  public int compareTo(@NotNull JSImportCandidateWithExecutor o) {
    int priority = o.myExecutor.priority();
    int otherPriority = myExecutor.priority();
    if (priority == otherPriority) {
      return JSImportAction.COMPARE_CANDIDATES.compare(myCandidate, o.myCandidate);
    }
    else {
      return Integer.compare(priority, otherPriority);
    }
  }

  @NotNull
  public static List<JSImportCandidateWithExecutor> sortWithExecutors(@Nullable JSImportCandidate candidate, @NotNull PsiElement place) {
    // A null candidate yields an empty list, with no factory lookup.
    return candidate == null
           ? Collections.emptyList()
           : sortWithExecutors(ContainerUtil.createMaybeSingletonList(candidate), place);
  }

  @NotNull
  public static List<JSImportCandidateWithExecutor> sortWithExecutors(@NotNull List<? extends JSImportCandidate> candidates, @NotNull PsiElement place) {
    // The language detected at the place selects the handlers whose import factories are used.
    return sortWithExecutors(candidates, DialectDetector.languageOfElement(place), place);
  }

  @NotNull
  public static List<JSImportCandidateWithExecutor> sortWithExecutors(
    @NotNull List<? extends JSImportCandidate> candidates,
    @NotNull Language contextLanguage,
    @NotNull PsiElement place
  ) {
    // Returns early so no factories are created when there is nothing to pair.
    if (candidates.isEmpty()) {
      return Collections.emptyList();
    }
    List<JSImportExecutorFactory> factories = JSHandlersFactory.forLanguage(contextLanguage).createImportFactories(place);

    // distinct drops candidates that are equal by equals before pairing. A candidate then appears
    // once per factory available for it, each pair with a fresh executor created for the place.
    // The result of Stream.toList is unmodifiable.
    return candidates
      .stream()
      .distinct()
      .flatMap(el -> ContainerUtil
                      .mapNotNull(factories, factory -> factory.isAvailable(el, place)
                                                        ? new JSImportCandidateWithExecutor(el, factory.createExecutor(place))
                                                        : null).stream())
      .sorted()
      .toList();
  }
}
