// Stand-in for the host platform's GenericInlineHandler: the order in which usages are inlined.
package com.intellij.refactoring.inline;

import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class GenericInlineHandler {
  private GenericInlineHandler() {
  }

  /** The references from the last in the text to the first; of two in the same place, the inner one first. */
  public static PsiReference @NotNull [] sortDepthFirstRightLeftOrder(@NotNull Collection<? extends PsiReference> allReferences) {
    List<PsiReference> references = new ArrayList<>(allReferences);
    references.sort((r1, r2) -> {
      int start1 = r1.getElement().getTextRange().getStartOffset() + r1.getRangeInElement().getStartOffset();
      int start2 = r2.getElement().getTextRange().getStartOffset() + r2.getRangeInElement().getStartOffset();
      if (start1 != start2) return Integer.compare(start2, start1);
      return Integer.compare(r1.getElement().getTextLength(), r2.getElement().getTextLength());
    });
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }
}
