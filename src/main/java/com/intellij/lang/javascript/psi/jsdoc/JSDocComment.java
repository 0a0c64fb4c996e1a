package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.PsiComment;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A documentation comment, the kind that opens with a slash and two stars.
 */
public interface JSDocComment extends PsiComment, JSElement {
  /** True when the comment declares its element a class with a class tag (or a synonym of it). */
  boolean isClassExplicitly();

  /** True when the comment has a deprecated tag. */
  boolean hasDeprecatedTag();

  /** True when the comment has a constant tag (or its synonym const). */
  boolean hasConstTag();

  /** True when the comment has an interface tag. */
  boolean hasInterfaceTag();

  /** The text after the deprecated tag ("" when it has none); null without the tag. */
  @Nullable String getDeprecationMessage();

  /** The text after the since tag; null without the tag. */
  @Nullable String getSinceMessage();

  /** Static with a static tag, instance with an instance tag, otherwise unknown. */
  @NotNull JSContext getJSContext();

  /** The name given by a name tag; null without one. */
  @Nullable String getExplicitName();

  /** True when a memberof tag names the namespace of the element. */
  boolean isNamespaceExplicitlyDeclared();

  /** The namespace named by the memberof tag, or else the qualifier of the name tag's name; null where neither gives one. */
  @Nullable JSQualifiedName getNamespace();
}
