/*
 * Parser definition for JavaScript 1.8 files. It pairs a JS 1.8 lexer and file node type with the
 * generic JavaScriptParser, set to the JAVASCRIPT_1_8 dialect; the rest is inherited.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSFileElementTypes;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public final class JS18ParserDefinition extends JavascriptParserDefinition {

  @Override
  public @NotNull Lexer createLexer(final Project project) {
    // The lexer is configured from the JS 1.8 option holder, matching the dialect the parser is
    // given.
    return new JSFlexAdapter(JS18LanguageDialect.DIALECT_OPTION_HOLDER);
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    // Files parsed here get the JS18_FILE root node type.
    return JSFileElementTypes.JS18_FILE;
  }

  @Override
  public @NotNull JavaScriptParser<?, ?, ?, ?> createJSParser(@NotNull final PsiBuilder b) {
    // No dedicated parser class is used; the generic parser takes the JS 1.8 dialect and the
    // builder.
    return new JavaScriptParser<>(JavaScriptSupportLoader.JAVASCRIPT_1_8, b);
  }
}
