// Stand-in for the host platform's UsageInfo2UsageAdapter: a usage view entry over a UsageInfo.
package com.intellij.usages;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.Function;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps only the UsageInfo and its element, with no presentation or navigation.
 */
public class UsageInfo2UsageAdapter implements Usage {
  public static final Function<UsageInfo, Usage> CONVERTER = UsageInfo2UsageAdapter::new;

  private final UsageInfo myUsageInfo;

  public UsageInfo2UsageAdapter(@NotNull UsageInfo usageInfo) {
    myUsageInfo = usageInfo;
  }

  public @Nullable PsiElement getElement() {
    return myUsageInfo.getElement();
  }

  public @NotNull UsageInfo getUsageInfo() {
    return myUsageInfo;
  }
}
