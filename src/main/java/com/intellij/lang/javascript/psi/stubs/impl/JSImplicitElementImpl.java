package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An implicit declaration kept in the indexes: a name that the provider element declares without spelling it out (a
 * component made by a call such as {@code React.createClass}), built through a {@link Builder}.
 */
public class JSImplicitElementImpl extends JSLocalImplicitElementImpl {
  public JSImplicitElementImpl(@NotNull Builder builder) {
    super(builder.myName, null, builder.myProvider, builder.myType);
  }

  public static class Builder {
    final @NotNull String myName;
    final @Nullable PsiElement myProvider;
    private @Nullable JSImplicitElement.Type myType;

    public Builder(@NotNull String name, @Nullable PsiElement provider) {
      myName = name;
      myProvider = provider;
    }

    public @NotNull Builder setType(@Nullable JSImplicitElement.Type type) {
      myType = type;
      return this;
    }
  }
}
