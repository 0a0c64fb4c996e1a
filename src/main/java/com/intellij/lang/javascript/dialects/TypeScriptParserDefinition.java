/*
 * Supplies the TypeScript lexer, file node type and parser, and takes every other part of parsing
 * from the JavaScript parser definition it extends.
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

/**
 * Parser definition for TypeScript files; lexer, file node type and parser use the TypeScript dialect.
 */
public final class TypeScriptParserDefinition extends JavascriptParserDefinition {

  /**
   * Built once and returned by every getFileNodeType call, so all TypeScript files share one file
   * element type instance.
   */
  private static final JSFileElementType TS_FILE = JSFileElementType.create(JavaScriptSupportLoader.TYPESCRIPT);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    // A new lexer on each call, set up with the TypeScript dialect's options rather than plain
    // JavaScript's.
    return new JSFlexAdapter(TypeScriptLanguageDialect.DIALECT_OPTION_HOLDER);
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return TS_FILE;
  }

  @Override
  public @NotNull JavaScriptParser<?, ?, ?, ?> createJSParser(@NotNull PsiBuilder builder) {
    // A new TypeScript parser on each call, reading from the builder it is given.
    return new TypeScriptParser(builder);
  }
}
