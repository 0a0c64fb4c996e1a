/*
 * Connects the Nashorn dialect to JavaScript parsing: files get a lexer configured by the
 * dialect's option holder, the NASHORN_JS_FILE root type and a NashornJSParser, while the rest
 * comes from JavascriptParserDefinition.
 */
package com.intellij.lang.javascript.nashorn;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSFileElementTypes;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.nashorn.parsing.NashornJSParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public final class NashornJSParserDefinition extends JavascriptParserDefinition {
  @NotNull
  @Override
  public Lexer createLexer(Project project) {
    // Using the dialect's own option holder keeps lexing consistent with the options the dialect
    // declares.
    return new JSFlexAdapter(NashornJSLanguageDialect.DIALECT_OPTION_HOLDER);
  }

  @NotNull
  @Override
  public IFileElementType getFileNodeType() {
    return JSFileElementTypes.NASHORN_JS_FILE;
  }

  @NotNull
  @Override
  public JavaScriptParser<?, ?, ?, ?> createJSParser(@NotNull PsiBuilder builder) {
    return new NashornJSParser(builder);
  }
}
