/*
 * One row of the parameter table: the base class keeps the parameter info with its type and
 * default-value fragments, and this class adds the initializer fragment, which may be null, as a
 * public field of its own.
 */
package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.psi.JSExpressionCodeFragment;
import com.intellij.refactoring.changeSignature.ParameterTableModelItemBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the JavaScript parameter table: the parameter with its type, default value and
 * initializer as code fragments.
 */
public class JSParameterTableModelItem extends ParameterTableModelItemBase<JSParameterInfo> {
  @Nullable public final JSExpressionCodeFragment initializerCodeFragment;

  public JSParameterTableModelItem(@NotNull JSParameterInfo parameter,
                                   @Nullable JSExpressionCodeFragment typeCodeFragment,
                                   @Nullable JSExpressionCodeFragment defaultValueCodeFragment,
                                   @Nullable JSExpressionCodeFragment initializerCodeFragment) {
    super(parameter, typeCodeFragment, defaultValueCodeFragment);
    this.initializerCodeFragment = initializerCodeFragment;
  }

  @Override
  public boolean isEllipsisType() {
    // A rest parameter is the one shown as an ellipsis, taken from the flag its parameter info was
    // built with.
    return parameter.isRest();
  }
}
