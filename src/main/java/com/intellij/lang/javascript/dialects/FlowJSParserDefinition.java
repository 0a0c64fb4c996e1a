/*
 * Parser definition for Flow files. The lexer, file node type and parser are all Flow-specific,
 * and everything else comes from JavascriptParserDefinition.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.PsiBuilder;
import com.intellij.lang.javascript.JSFileElementTypes;
import com.intellij.lang.javascript.JSFlexAdapter;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.flow.psi.FlowJSParser;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.tree.IFileElementType;

import org.jetbrains.annotations.NotNull;

public final class FlowJSParserDefinition extends JavascriptParserDefinition {

  @Override
  public @NotNull Lexer createLexer(final Project project) {
    // The lexer uses the same Flow option holder as FlowJSLanguageDialect, so tokens match what
    // FlowJSParser expects.
    return new JSFlexAdapter(FlowJSLanguageDialect.DIALECT_OPTION_HOLDER);
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    // Files parsed here get the FLOW_FILE root node type.
    return JSFileElementTypes.FLOW_FILE;
  }

  @Override
  public @NotNull JavaScriptParser<?, ?, ?, ?> createJSParser(final @NotNull PsiBuilder b) {
    // A fresh parser is built over each PsiBuilder.
    return new FlowJSParser(b);
  }
}
