// Stand-in for the host platform's RunLineMarkerContributor: the extension (com.intellij.runLineMarkerContributor, per language) that
// puts a run icon with actions in the gutter next to an element.
package com.intellij.execution.lineMarker;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.List;
import java.util.function.Function;

public abstract class RunLineMarkerContributor {
  /** The tooltip of a run-test icon. */
  protected static final Function<PsiElement, String> RUN_TEST_TOOLTIP_PROVIDER = element -> "Run Test";

  public abstract @Nullable Info getInfo(@NotNull PsiElement element);

  public static class Info {
    public final @Nullable Icon icon;
    public final @Nullable Function<? super PsiElement, String> tooltipProvider;
    public final AnAction @NotNull [] actions;

    public Info(@Nullable Icon icon, @Nullable Function<? super PsiElement, String> tooltipProvider, AnAction @NotNull ... actions) {
      this.icon = icon;
      this.tooltipProvider = tooltipProvider;
      this.actions = actions;
    }

    public Info(@Nullable Icon icon, AnAction @NotNull [] actions, @Nullable Function<? super PsiElement, String> tooltipProvider) {
      this(icon, tooltipProvider, actions);
    }

    public @NotNull List<AnAction> getActions() {
      return List.of(actions);
    }
  }
}
