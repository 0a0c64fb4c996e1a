// Stand-in for the host platform's ComponentValidator: runs a validator for a component and keeps its last result.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.function.Supplier;

public class ComponentValidator {
  private static final String KEY = "JComponent.componentValidator";

  private final Disposable myParentDisposable;
  private @Nullable Supplier<? extends ValidationInfo> myValidator;
  private @Nullable ValidationInfo myValidationInfo;

  public ComponentValidator(@NotNull Disposable parentDisposable) {
    myParentDisposable = parentDisposable;
  }

  public @NotNull ComponentValidator withValidator(@NotNull Supplier<? extends ValidationInfo> validator) {
    myValidator = validator;
    return this;
  }

  public @NotNull ComponentValidator installOn(@NotNull JComponent component) {
    component.putClientProperty(KEY, this);
    return this;
  }

  /** Finds the part of a component with a browse button that validation marks: its text field. */
  public static final java.util.function.Function<JComponent, JComponent> CWBB_PROVIDER =
    c -> c instanceof ComponentWithBrowseButton<?> cwbb ? cwbb.getChildComponent() : c;

  private java.util.function.Function<JComponent, JComponent> myOutlineProvider = c -> c;

  public @NotNull ComponentValidator withOutlineProvider(@NotNull java.util.function.Function<JComponent, JComponent> outlineProvider) {
    myOutlineProvider = outlineProvider;
    return this;
  }

  /** Shows the given result; null clears it. */
  public void updateInfo(@Nullable ValidationInfo info) {
    myValidationInfo = info;
  }

  public void revalidate() {
    myValidationInfo = myValidator != null ? myValidator.get() : null;
  }

  public @Nullable ValidationInfo getValidationInfo() {
    return myValidationInfo;
  }

  public static @Nullable ComponentValidator getInstance(@NotNull JComponent component) {
    Object validator = component.getClientProperty(KEY);
    return validator instanceof ComponentValidator ? (ComponentValidator)validator : null;
  }

  /** Lets the validator report results; the stand-in reports from the start. */
  public @NotNull ComponentValidator enableValidation() {
    return this;
  }

  /** Checks the component once it loses focus; the stand-in checks on revalidate. */
  public @NotNull ComponentValidator andStartOnFocusLost() {
    return this;
  }
}
