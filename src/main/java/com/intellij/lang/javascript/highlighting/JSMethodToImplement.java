package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.javascript.psi.JSFunction;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A method that a class still has to implement, as its JSDoc or its base type declares it: the
 * declaring function, whether the base declares it abstract, and the name of that base type.
 */
public final class JSMethodToImplement {
  @NotNull private final JSFunction myElement;
  private final boolean myIsAbstractMethod;
  @Nullable private final String myBaseClassName;

  public JSMethodToImplement(@NotNull JSFunction element, boolean isAbstractMethod, @Nullable String baseClassName) {
    myElement = element;
    myIsAbstractMethod = isAbstractMethod;
    myBaseClassName = baseClassName;
  }

  @NotNull
  public JSFunction getElement() {
    return myElement;
  }

  @Nullable
  public String getName() {
    return myElement.getName();
  }

  @Nullable
  public String getBaseClassName() {
    return myBaseClassName;
  }

  public boolean isAbstractMethod() {
    return myIsAbstractMethod;
  }

  public boolean isGetAccessor() {
    return myElement.isGetProperty();
  }

  public boolean isSetAccessor() {
    return myElement.isSetProperty();
  }

  /**
   * Names a method in a map of methods to implement. A getter, a setter and a plain method of one
   * name are three members, so the key holds the kind beside the name.
   */
  public static final class MethodKey {
    @Nullable private final String myName;
    @NotNull private final JSFunction.FunctionKind myKind;

    public MethodKey(@Nullable String name, @NotNull JSFunction.FunctionKind kind) {
      myName = name;
      myKind = kind;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof MethodKey key)) return false;
      return Objects.equals(myName, key.myName) && myKind == key.myKind;
    }

    @Override
    public int hashCode() {
      return Objects.hash(myName, myKind);
    }
  }
}
