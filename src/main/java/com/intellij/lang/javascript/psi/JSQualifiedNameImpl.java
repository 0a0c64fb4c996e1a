package com.intellij.lang.javascript.psi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dotted name kept as its last component and the name before it ({@code a.b.c} is {@code c} in {@code a.b}).
 */
public final class JSQualifiedNameImpl implements JSQualifiedName {
  private final @NotNull String myName;
  private final @Nullable JSQualifiedName myParent;

  private JSQualifiedNameImpl(@NotNull String name, @Nullable JSQualifiedName parent) {
    myName = name;
    myParent = parent;
  }

  /** The name {@code name} inside {@code parent}; a top-level name where parent is null. */
  public static @NotNull JSQualifiedNameImpl create(@NotNull String name, @Nullable JSQualifiedName parent) {
    return new JSQualifiedNameImpl(name, parent);
  }

  /** The dotted name split at its dots; null for null. */
  @Contract("null -> null; !null -> !null")
  public static @Nullable JSQualifiedNameImpl fromQualifiedName(@Nullable String qualifiedName) {
    if (qualifiedName == null) return null;
    JSQualifiedNameImpl result = null;
    for (String component : qualifiedName.split("\\.", -1)) {
      result = new JSQualifiedNameImpl(component, result);
    }
    return result;
  }

  /** The name of a JSDoc namepath ({@code a.b#c}, {@code a~b}), split at its dots and its instance and inner separators. */
  public static @NotNull JSQualifiedNameImpl fromNamepath(@NotNull String namepath) {
    return fromQualifiedName(namepath.replace('#', '.').replace('~', '.'));
  }

  /** The qualified name of the element split at its dots; null where it has none. */
  public static @Nullable JSQualifiedNameImpl fromQualifiedNamedElement(@NotNull JSPsiElementBase element) {
    return fromQualifiedName(element.getQualifiedName());
  }

  @Override
  public @NotNull String getName() {
    return myName;
  }

  /** The name before the last component; null for a top-level name. */
  @Override
  public @Nullable JSQualifiedName getParent() {
    return myParent;
  }

  /** The name without its innermost (first) component where that is {@code name}, as is otherwise; null where nothing is left. */
  public @Nullable JSQualifiedName withoutInnermostComponent(@NotNull String name) {
    if (myParent == null) return myName.equals(name) ? null : this;
    JSQualifiedName parent = myParent instanceof JSQualifiedNameImpl ? ((JSQualifiedNameImpl)myParent).withoutInnermostComponent(name) : myParent;
    return parent == myParent ? this : create(myName, parent);
  }

  @Override
  public @NotNull String getQualifiedName() {
    return myParent == null ? myName : myParent.getQualifiedName() + "." + myName;
  }

  @Override
  public @NotNull List<String> toComponents() {
    List<String> components = new ArrayList<>();
    for (JSQualifiedName current = this; current != null; current = current.getParent()) {
      components.add(current.getName());
    }
    Collections.reverse(components);
    return components;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof JSQualifiedName)) return false;
    return getQualifiedName().equals(((JSQualifiedName)o).getQualifiedName());
  }

  @Override
  public int hashCode() {
    return Objects.hash(getQualifiedName());
  }

  @Override
  public String toString() {
    return getQualifiedName();
  }
}
