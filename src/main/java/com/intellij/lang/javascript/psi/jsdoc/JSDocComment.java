package com.intellij.lang.javascript.psi.jsdoc;

import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSImplicitElementProvider;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocCommentBase;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * A documentation comment, the kind that opens with a slash and two stars.
 */
public interface JSDocComment extends PsiDocCommentBase, JSElement, JSImplicitElementProvider {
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

  /** The element the comment documents; null where it stands before none. */
  default @Nullable PsiElement getOwner() {
    return JSDocumentationUtils.findAssociatedElement(this);
  }

  /** The block tags of the comment, in the order written. */
  JSDocTag @NotNull [] getTags();

  /** The type text of the type tag; null without one. */
  @Nullable String getType();

  /** The type text of the returns tag (or its synonym return); null without one. */
  @Nullable String getReturnType();

  /** The type text of the this tag; null without one. */
  @Nullable String getThisType();

  /** The type text of the enum tag; null without the tag or without a type on it. */
  @Nullable String getEnumType();

  /** The typedefs declared, each as its name ("" where none is written) and its type text ("" where none is written). */
  @NotNull List<Pair<String, String>> getTypedefs();

  /**
   * The param tags in the order written, each as its name ({@code opts.url} qualified, without the brackets and default
   * of an optional one) and the tag; null where the comment has none.
   */
  default @Nullable List<Pair<JSQualifiedName, JSDocTag>> getParametersWithOptions() {
    List<Pair<JSQualifiedName, JSDocTag>> parameters = new java.util.ArrayList<>();
    for (JSDocTag tag : getTags()) {
      String name = tag.is(JSDocBlockTags.PARAM) ? tag.getNamepathText() : null;
      name = name != null ? com.intellij.openapi.util.text.StringUtil.trimStart(name, "[").split("[=\\]]", -1)[0].trim() : null;
      JSQualifiedName qualifiedName = name != null ? com.intellij.lang.javascript.psi.JSQualifiedNameImpl.fromQualifiedName(name) : null;
      if (qualifiedName != null) parameters.add(Pair.create(qualifiedName, tag));
    }
    return parameters.isEmpty() ? null : parameters;
  }
}
