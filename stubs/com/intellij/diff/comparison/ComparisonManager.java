// Stand-in for the host platform's ComparisonManager: compares two texts character by character (java-diff-utils does the diff).
package com.intellij.diff.comparison;

import com.github.difflib.DiffUtils;
import com.github.difflib.patch.AbstractDelta;
import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.fragments.DiffFragmentImpl;
import com.intellij.openapi.progress.ProgressIndicator;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ComparisonManager {
  private static final ComparisonManager ourInstance = new ComparisonManager();

  public static @NotNull ComparisonManager getInstance() {
    return ourInstance;
  }

  /**
   * Ignores the policy and the indicator, so whitespace always counts and cancellation is never
   * checked, unlike the platform, which honours both.
   */
  public @NotNull List<DiffFragment> compareChars(@NotNull CharSequence text1, @NotNull CharSequence text2,
                                                  @NotNull ComparisonPolicy policy, @NotNull ProgressIndicator indicator) {
    List<DiffFragment> result = new ArrayList<>();
    for (AbstractDelta<Character> delta : DiffUtils.diff(chars(text1), chars(text2)).getDeltas()) {
      int start1 = delta.getSource().getPosition();
      int start2 = delta.getTarget().getPosition();
      result.add(new DiffFragmentImpl(start1, start1 + delta.getSource().size(), start2, start2 + delta.getTarget().size()));
    }
    return result;
  }

  private static @NotNull List<Character> chars(@NotNull CharSequence text) {
    List<Character> result = new ArrayList<>(text.length());
    for (int i = 0; i < text.length(); i++) result.add(text.charAt(i));
    return result;
  }
}
