package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.ecma6.impl.JSLocalImplicitElementImpl;
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.EnumSet;

/**
 * An implicit declaration kept in the indexes: a name that the provider element declares without spelling it out (a
 * component made by a call such as {@code React.createClass}), built through a {@link Builder}.
 */
public class JSImplicitElementImpl extends JSLocalImplicitElementImpl {
  private final @Nullable JSQualifiedName myNamespace;

  public JSImplicitElementImpl(@NotNull Builder builder) {
    super(builder.myName, null, builder.myProvider, builder.myType);
    myNamespace = builder.myNamespace;
  }

  /** The namespace the builder set; null for a global name. */
  @Override
  public @Nullable JSQualifiedName getNamespace() {
    return myNamespace;
  }

  @Override
  public @Nullable String getQualifiedName() {
    return myNamespace != null ? myNamespace.getQualifiedName() + "." + myName : myName;
  }

  public static class Builder {
    final @NotNull String myName;
    final @Nullable PsiElement myProvider;
    private @Nullable JSImplicitElement.Type myType;
    private @Nullable JSQualifiedName myNamespace;
    private final EnumSet<JSImplicitElement.Property> myProperties = EnumSet.noneOf(JSImplicitElement.Property.class);

    public Builder(@NotNull String name, @Nullable PsiElement provider) {
      myName = name;
      myProvider = provider;
    }

    public @NotNull Builder setNamespace(@Nullable JSQualifiedName namespace) {
      myNamespace = namespace;
      return this;
    }

    public @NotNull Builder setProperties(JSImplicitElement.Property @NotNull ... properties) {
      myProperties.clear();
      for (JSImplicitElement.Property property : properties) myProperties.add(property);
      return this;
    }

    public @NotNull Builder setType(@Nullable JSImplicitElement.Type type) {
      myType = type;
      return this;
    }
  }
}
