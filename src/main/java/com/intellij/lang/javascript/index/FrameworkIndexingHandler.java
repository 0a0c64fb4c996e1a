package com.intellij.lang.javascript.index;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * What a framework adds to how JavaScript code is indexed and read, registered under JavaScript.frameworkIndexingHandler.
 */
public abstract class FrameworkIndexingHandler {
  public static final ExtensionPointName<FrameworkIndexingHandler> EP_NAME = new ExtensionPointName<>("JavaScript.frameworkIndexingHandler");

  public static @NotNull List<FrameworkIndexingHandler> getIndexingHandlers() {
    return EP_NAME.getExtensionList();
  }

  /** The handlers that take part in indexing the node: every registered handler. */
  public static @NotNull List<FrameworkIndexingHandler> getExtensions(@NotNull ASTNode node) {
    return getIndexingHandlers();
  }

  /** The type the framework gives in place of a type evaluation found, before it is added to the result; the type itself by default. */
  public @NotNull JSType adjustTypeBeforeAdd(@NotNull JSType type, @NotNull JSEvaluateContext context) {
    return type;
  }

  /** Whether the framework needs a stub of the array literal; none by default. */
  public boolean shouldCreateStubForArrayLiteral(@NotNull ASTNode node) {
    return false;
  }

  /** Whether the framework needs a stub of the literal; none by default. */
  public boolean shouldCreateStubForLiteral(@NotNull ASTNode node) {
    return false;
  }

  /** Whether the framework needs a stub of the call (to find it by its markers); none by default. */
  public boolean shouldCreateStubForCallExpression(@NotNull ASTNode node) {
    return false;
  }

  /** Whether the literal's value matters to the framework (and is kept in its stub); none by default. */
  public boolean hasSignificantValue(@NotNull JSLiteralExpression expression) {
    return false;
  }

  /** The framework markers (keys of JSFrameworkMarkersIndex) the element is indexed under; none by default. */
  public @NotNull List<String> getMarkers(@NotNull PsiElement elementToIndex) {
    return List.of();
  }

  /**
   * The type text that a doc comment gives the element, as the framework reads it; the type as written by default.
   */
  public @Nullable String adjustTypeFromJSDoc(@NotNull PsiElement element, @NotNull JSDocComment comment, @Nullable String type) {
    return type;
  }

  /**
   * The module the framework makes of a resolved module file, or null where it makes none.
   */
  public @Nullable PsiElement findModule(@NotNull PsiElement result) {
    return null;
  }
}
