package com.intellij.lang.javascript.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Parsing settings that depend on where the parsed code stands, for code parsed apart from its file (lazily parsed
 * blocks, fragments).
 */
public final class JSParsingContextUtil {
  /**
   * Set while the code being parsed is in an async function or at the top level of a script, where "await" is an
   * operator.
   */
  public static final Key<Boolean> ASYNC_METHOD_KEY = Key.create("js.async.method");

  private JSParsingContextUtil() {
  }

  /**
   * Puts the dialect on the builder and marks it async when the nearest enclosing function of the context is async
   * (or when there is none, as at a script's top level).
   */
  public static void fillBuilderData(@NotNull PsiElement context,
                                     @NotNull PsiBuilder builder,
                                     @Nullable DialectOptionHolder dialect,
                                     @NotNull FunctionParser<?> functionParser) {
    builder.putUserData(JavaScriptParserBase.JS_DIALECT_KEY, dialect);
    ASTNode node = context.getNode();
    while (node != null && !JSElementTypes.FUNCTIONS.contains(node.getElementType())) {
      node = node.getTreeParent();
    }
    builder.putUserData(ASYNC_METHOD_KEY, node == null || isAsync(node, functionParser) ? Boolean.TRUE : null);
  }

  private static boolean isAsync(@NotNull ASTNode function, @NotNull FunctionParser<?> functionParser) {
    ASTNode attributes = function.findChildByType(functionParser.getAttributeListElementType());
    return attributes != null && attributes.findChildByType(JSTokenTypes.ASYNC_KEYWORD) != null;
  }
}
