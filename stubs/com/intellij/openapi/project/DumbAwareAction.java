// Stand-in for the host platform's DumbAwareAction: an AnAction that may run while indexes are built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Passes each constructor's arguments to AnAction unchanged, and each create factory makes an
 * anonymous subclass whose actionPerformed hands the event to the given consumer; the
 * consumer-only overload passes a null text.
 */
public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() {
  }

  protected DumbAwareAction(@Nullable Icon icon) {
    super(icon);
  }

  protected DumbAwareAction(@Nullable String text) {
    super(text);
  }

  protected DumbAwareAction(@NotNull Supplier<String> dynamicText) {
    super(dynamicText);
  }

  protected DumbAwareAction(@Nullable String text, @Nullable String description, @Nullable Icon icon) {
    super(text, description, icon);
  }

  protected DumbAwareAction(@NotNull Supplier<String> dynamicText, @Nullable Icon icon) {
    super(dynamicText, icon);
  }

  protected DumbAwareAction(@NotNull Supplier<String> dynamicText, @NotNull Supplier<String> dynamicDescription, @Nullable Icon icon) {
    super(dynamicText, dynamicDescription, icon);
  }

  public static @NotNull DumbAwareAction create(@NotNull Consumer<? super AnActionEvent> actionPerformed) {
    return create((String)null, actionPerformed);
  }

  public static @NotNull DumbAwareAction create(@Nullable String text, @NotNull Consumer<? super AnActionEvent> actionPerformed) {
    return new DumbAwareAction(text) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        actionPerformed.accept(e);
      }
    };
  }

  public static @NotNull DumbAwareAction create(@Nullable Icon icon, @NotNull Consumer<? super AnActionEvent> actionPerformed) {
    return new DumbAwareAction(icon) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        actionPerformed.accept(e);
      }
    };
  }

  public static @NotNull DumbAwareAction create(@Nullable String text, @Nullable Icon icon, @NotNull Consumer<? super AnActionEvent> actionPerformed) {
    return new DumbAwareAction(text, null, icon) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        actionPerformed.accept(e);
      }
    };
  }
}
