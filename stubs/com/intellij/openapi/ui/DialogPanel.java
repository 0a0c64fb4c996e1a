// Stand-in for the host platform's DialogPanel: a panel built by the UI DSL that applies its bound values to their properties and resets them.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.border.Border;
import java.awt.LayoutManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public class DialogPanel extends JPanel {
  private final List<Runnable> myApplyCallbacks = new CopyOnWriteArrayList<>();
  private final List<Runnable> myResetCallbacks = new CopyOnWriteArrayList<>();
  private final List<BooleanSupplier> myIsModifiedCallbacks = new CopyOnWriteArrayList<>();

  public DialogPanel() {
  }

  public DialogPanel(@NotNull LayoutManager layout) {
    super(layout);
  }

  public void registerBinding(@NotNull Runnable apply, @NotNull Runnable reset, @NotNull BooleanSupplier isModified) {
    myApplyCallbacks.add(apply);
    myResetCallbacks.add(reset);
    myIsModifiedCallbacks.add(isModified);
  }

  public void apply() {
    myApplyCallbacks.forEach(Runnable::run);
  }

  public void reset() {
    myResetCallbacks.forEach(Runnable::run);
  }

  public boolean isModified() {
    return myIsModifiedCallbacks.stream().anyMatch(BooleanSupplier::getAsBoolean);
  }

  public @NotNull DialogPanel withBorder(@NotNull Border border) {
    setBorder(border);
    return this;
  }
}
