/*
 * Describes a JSX attribute as an immutable value: its name, the PSI declaring it, its JavaScript
 * type and whether it may be left out, built through the static create factory. The nested class
 * wraps an HTML or SVG attribute descriptor, forwarding its name and required flag and reporting
 * no type.
 */
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;
import com.intellij.xml.XmlAttributeDescriptor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A JSX attribute declared by a property (a component's prop or an intrinsic element's attribute): required unless the
 * property is optional.
 */
public class JSXAttributeDescriptorImpl implements JSXAttributeDescriptor {
  @NotNull private final String myName;
  @Nullable private final PsiElement myDeclaration;
  @Nullable private final JSType myType;
  /**
   * Stored as optional, so isRequired inverts it; a descriptor is required unless it is created
   * with optional set to true.
   */
  private final boolean myOptional;

  private JSXAttributeDescriptorImpl(@NotNull String name, @Nullable PsiElement declaration, @Nullable JSType type, boolean optional) {
    myName = name;
    myDeclaration = declaration;
    myType = type;
    myOptional = optional;
  }

  /**
   * Returns the base XmlAttributeDescriptor type, so callers that need getDeclaration or
   * getValueType must cast.
   */
  public static @NotNull XmlAttributeDescriptor create(@NotNull String name,
                                                       @Nullable PsiElement declaration,
                                                       @Nullable JSType type,
                                                       boolean optional) {
    return new JSXAttributeDescriptorImpl(name, declaration, type, optional);
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  @Override
  public boolean isRequired() {
    return !myOptional;
  }

  public @Nullable PsiElement getDeclaration() {
    return myDeclaration;
  }

  @Override
  public @Nullable JSType getValueType() {
    return myType;
  }

  /**
   * An HTML or SVG attribute of a plain tag, taken over as a JSX attribute with no JavaScript type.
   */
  public static class JSXHtmlAttributeDescriptorImpl implements JSXAttributeDescriptor {
    @NotNull private final XmlAttributeDescriptor myDelegate;

    public JSXHtmlAttributeDescriptorImpl(@NotNull XmlAttributeDescriptor delegate) {
      myDelegate = delegate;
    }

    @Override
    public @NotNull String getName() {
      return myDelegate.getName();
    }

    @Override
    public boolean isRequired() {
      return myDelegate.isRequired();
    }

    @Override
    public @Nullable JSType getValueType() {
      // Always null: plain HTML and SVG attributes carry no JavaScript type here.
      return null;
    }
  }
}
