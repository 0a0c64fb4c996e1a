/*
 * Gives JavascriptParserDefinition the ECMAScript 6 versions of three pieces and inherits the
 * rest. createLexer builds a JSFlexAdapter from the ECMA6 dialect's option holder. getFileNodeType
 * marks the files as ECMA6_FILE. createJSParser returns a JSXParser over the builder it is given,
 * so JSX tags parse.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSFileElementTypes;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

/**
 * Parser definition for ECMAScript 6 files (.jsx, .es6); lexer, file node type and parser all use the
 * ECMAScript 6 dialect, the level that has JSX.
 */
public final class ECMA6ParserDefinition extends JavascriptParserDefinition {

  @Override
  public @NotNull Lexer createLexer(final Project project) {
    // The project argument is ignored, and each call builds a new lexer.
    return new JSFlexAdapter(ECMA6LanguageDialect.DIALECT_OPTION_HOLDER);
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return JSFileElementTypes.ECMA6_FILE;
  }

  @Override
  public @NotNull JavaScriptParser<?, ?, ?, ?> createJSParser(@NotNull final PsiBuilder builder) {
    // The parser is told its language is ECMA_SCRIPT_6, matching the lexer options and the file
    // node type above.
    return new JSXParser(JavaScriptSupportLoader.ECMA_SCRIPT_6, builder);
  }
}
