/*
 * Configures the inline automatic renamer base for the React useState hook. It supplies the hook's
 * method name, the package name and two fixed variable-name keys, all returned as constants for
 * the base class to use.
 */
package com.intellij.lang.javascript.refactoring.rename;

import org.jetbrains.annotations.NotNull;

public class JSReactHooksAutomaticRenamerFactory extends JSInlineAutomaticRenamerFactoryBase {

  private static final String VAR = "USE_STATE";
  private static final String VAR_REF = "USE_STATE_REF";
  private static final String METHOD_NAME = "useState";
  private static final String PACKAGE_NAME = "React";

  @Override
  protected @NotNull
  String getMethodName() {
    return METHOD_NAME;
  }

  @Override
  protected @NotNull
  String getMainVariableName() {
    return VAR;
  }

  @Override
  protected @NotNull
  String getReferenceVariableName() {
    return VAR_REF;
  }

  @Override
  protected @NotNull
  String getPackageName() {
    return PACKAGE_NAME;
  }

}
