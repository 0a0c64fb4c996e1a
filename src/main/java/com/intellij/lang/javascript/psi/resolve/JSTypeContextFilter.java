package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;

import org.jetbrains.annotations.NotNull;

/**
 * The filter of a place that asks for a type: classes and compile-time types are whole results; any other candidate (a
 * variable or function that may hold a class) is taken as a partial one. A variable or function can never be a type itself
 * (isStrictlyNonTypeUsage), which a strict type declaration place leaves out.
 */
public class JSTypeContextFilter extends JSCompletionPlaceFilter {
  /** Whether the candidate can only be a value, never a type: a variable or a function that is no class. */
  protected static boolean isStrictlyNonTypeUsage(@NotNull JSPsiElementBase element) {
    return element instanceof JSVariable || element instanceof JSFunction;
  }

  @Override
  public boolean isPartialResult(@NotNull JSPsiElementBase element) {
    return !(element instanceof JSClass) && !(element instanceof TypeScriptCompileTimeType);
  }
}
