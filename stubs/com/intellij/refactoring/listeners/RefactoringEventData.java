// Stand-in for the host platform's RefactoringEventData: what a refactoring tells its listeners (the elements and usages it works on).
package com.intellij.refactoring.listeners;

import com.intellij.psi.PsiElement;
import com.intellij.usageView.UsageInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RefactoringEventData {
  private final List<PsiElement> myElements = new ArrayList<>();
  private final List<UsageInfo> myUsages = new ArrayList<>();

  public void addElement(@Nullable PsiElement element) {
    if (element != null) myElements.add(element);
  }

  public void addUsages(@NotNull Collection<? extends UsageInfo> usages) {
    myUsages.addAll(usages);
  }
}
