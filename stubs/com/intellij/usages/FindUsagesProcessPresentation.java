// Stand-in for the host platform's FindUsagesProcessPresentation: the presentation of a running usage search.
package com.intellij.usages;

import org.jetbrains.annotations.NotNull;

public class FindUsagesProcessPresentation {
  private final UsageViewPresentation myUsageViewPresentation;

  public FindUsagesProcessPresentation(@NotNull UsageViewPresentation presentation) {
    myUsageViewPresentation = presentation;
  }

  public @NotNull UsageViewPresentation getUsageViewPresentation() {
    return myUsageViewPresentation;
  }
}
