package com.intellij.lang.javascript.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the JavaScript inspections: each gives the visitor that reports its problems on a file.
 */
public abstract class JSInspection extends LocalInspectionTool {
  /** Whether the visitor being built runs in the editor (true) or in a batch run. */
  protected boolean myOnTheFly = true;

  protected abstract @NotNull PsiElementVisitor createVisitor(@NotNull ProblemsHolder holder, @NotNull LocalInspectionToolSession session);

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
    myOnTheFly = isOnTheFly;
    return createVisitor(holder, new LocalInspectionToolSession(holder.getFile(), 0, holder.getFile().getTextLength()));
  }

  @Override
  public @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly,
                                                 @NotNull LocalInspectionToolSession session) {
    myOnTheFly = isOnTheFly;
    return createVisitor(holder, session);
  }

  @Override
  public @NotNull String getShortName() {
    return calcShortNameFromClass(getClass());
  }

  /** The short name an inspection class is registered under: its simple name less "Inspection". */
  public static @NotNull String calcShortNameFromClass(@NotNull Class<? extends LocalInspectionTool> inspectionClass) {
    String name = inspectionClass.getSimpleName();
    return name.endsWith("Inspection") ? name.substring(0, name.length() - "Inspection".length()) : name;
  }
}
