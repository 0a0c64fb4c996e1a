/*
 * Defers taking a function's return type until substitution: substituteImpl substitutes the
 * wrapped type and, when that gives a JSFunctionType, returns its return type, otherwise null. The
 * wrapped type is the only state, so visiting, copying, text, equivalence and hashing all go
 * straight to it.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The return type of a function type, left unevaluated: substituting it gives the return type of the function type, once
 * that is resolved.
 */
public final class JSFunctionReturnWrapperType extends JSTypeBaseImpl implements JSEvaluableType {
  private final @NotNull JSType myFunctionType;

  public JSFunctionReturnWrapperType(@NotNull JSType functionType, @NotNull JSTypeSource source) {
    super(source);
    myFunctionType = functionType;
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    // The substitution context passed in is not forwarded; the wrapped type is substituted with
    // the no-argument form.
    JSType functionType = myFunctionType.substitute();
    // Any non-function result gives null, and so does a function type whose getReturnType is null.
    return functionType instanceof JSFunctionType ? ((JSFunctionType)functionType).getReturnType() : null;
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myFunctionType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    // A new wrapper is built on every call, even when childTransform hands back the same type.
    return new JSFunctionReturnWrapperType(childTransform.fun(myFunctionType), newSource);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder typeTextBuilder) {
    // Printed as ReturnType<...> around the wrapped type's own text, e.g. ReturnType<(x: number)
    // => string>.
    typeTextBuilder.append("ReturnType<");
    myFunctionType.buildTypeText(format, typeTextBuilder);
    typeTextBuilder.append(">");
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSFunctionReturnWrapperType(myFunctionType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType rType, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    return myFunctionType.isEquivalentTo(((JSFunctionReturnWrapperType)rType).myFunctionType, processingContext, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myFunctionType.hashCode();
  }
}
