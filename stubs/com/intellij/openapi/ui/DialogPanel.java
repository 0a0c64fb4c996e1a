// Stand-in for the host platform's DialogPanel: a panel built by the UI DSL that applies its bound values to their properties and resets them.
package com.intellij.openapi.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JPanel;
import javax.swing.border.Border;
import java.awt.LayoutManager;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Keeps apply, reset and is-modified callbacks in step as bindings register them; apply and reset
 * run each registered callback in order, and the panel counts as modified when any binding reports
 * a change. Validation checks are stored and handed out, not run here.
 */
public class DialogPanel extends JPanel {
  private final List<Runnable> myApplyCallbacks = new CopyOnWriteArrayList<>();
  private final List<Runnable> myResetCallbacks = new CopyOnWriteArrayList<>();
  private final List<BooleanSupplier> myIsModifiedCallbacks = new CopyOnWriteArrayList<>();

  public DialogPanel() {
  }

  public DialogPanel(@NotNull LayoutManager layout) {
    super(layout);
  }

  public @NotNull DialogPanel withPreferredWidth(int width) {
    setPreferredSize(new java.awt.Dimension(width, getPreferredSize().height));
    return this;
  }

  public @NotNull DialogPanel withMinimumWidth(int width) {
    setMinimumSize(new java.awt.Dimension(width, getMinimumSize().height));
    return this;
  }

  private final List<kotlin.jvm.functions.Function0<ValidationInfo>> myValidateCallbacks = new CopyOnWriteArrayList<>();

  /** The checks of the panel's cells, each giving null when its input passes. */
  public @NotNull List<kotlin.jvm.functions.Function0<ValidationInfo>> getValidateCallbacks() {
    return myValidateCallbacks;
  }

  private final java.util.Map<javax.swing.JComponent, kotlin.jvm.functions.Function0<ValidationInfo>> myComponentValidateCallbacks =
    new java.util.LinkedHashMap<>();

  /** The checks of the cells validated on input, by their component. */
  public @NotNull java.util.Map<javax.swing.JComponent, kotlin.jvm.functions.Function0<ValidationInfo>> getComponentValidateCallbacks() {
    return myComponentValidateCallbacks;
  }

  public void registerValidateCallback(@NotNull kotlin.jvm.functions.Function0<ValidationInfo> callback) {
    myValidateCallbacks.add(callback);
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
