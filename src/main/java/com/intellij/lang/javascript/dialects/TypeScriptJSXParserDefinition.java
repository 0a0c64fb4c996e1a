/*
 * Wires TSX into parsing. The lexer is built from the TSX dialect's option holder, the parser is a
 * TypeScript parser given the TSX language, and parsed files get a TSX-specific file element type.
 * Passing the same TSX language to both the file element type and the parser keeps them matched.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.types.JSFileElementType;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public final class TypeScriptJSXParserDefinition extends JavascriptParserDefinition {

  /**
   * Static, so every getFileNodeType call returns this one instance.
   */
  private static final JSFileElementType TSX_FILE = JSFileElementType.create(
    JavaScriptSupportLoader.TYPESCRIPT_JSX
  );

  @Override
  public @NotNull Lexer createLexer(Project project) {
    // Uses the dialect's own option holder, so tokens follow the same TSX settings that the
    // highlighter factory uses.
    return new JSFlexAdapter(TypeScriptJSXLanguageDialect.DIALECT_OPTION_HOLDER);
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return TSX_FILE;
  }

  @Override
  public @NotNull JavaScriptParser<?, ?, ?, ?> createJSParser(@NotNull PsiBuilder builder) {
    return new TypeScriptParser(JavaScriptSupportLoader.TYPESCRIPT_JSX, builder);
  }
}
