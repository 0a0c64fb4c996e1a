/*
 * Parses the node's text on its first access. doParseContents finds the parser definition of the
 * containing file's language and builds a PsiBuilder over the chameleon's own characters with that
 * definition's lexer. It opens a root marker, lets the subclass parse through doParseWithJSParser,
 * then closes the root with this element type. The subclass only adds markers inside that root,
 * and the node handed back is taken from the finished tree.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.ILazyParseableElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lazily parsed element type for script embedded in a tag: its text is parsed on first access, with the lexer and parser of
 * the containing file's dialect, by what doParseWithJSParser calls.
 */
public abstract class JSEmbeddedExpressionElementTypeBase extends ILazyParseableElementType {
  protected JSEmbeddedExpressionElementTypeBase(@NotNull String debugName) {
    super(debugName, JavascriptLanguage.INSTANCE);
  }

  protected abstract void doParseWithJSParser(@NotNull ASTNode chameleon, JavaScriptParser<?, ?, ?, ?> jsParser);

  @Override
  protected @Nullable ASTNode doParseContents(@NotNull ASTNode chameleon, @NotNull PsiElement psi) {
    Project project = psi.getProject();
    Language language = psi.getContainingFile().getLanguage();
    // Precondition: the containing file's language must have a JavascriptParserDefinition
    // registered, because the result is cast to that class before its lexer and parser are used.
    JavascriptParserDefinition definition = (JavascriptParserDefinition)LanguageParserDefinitions.INSTANCE.forLanguage(language);
    // The builder lexes chameleon.getChars(), so token offsets count from the start of this node's
    // text, not from the start of the file.
    PsiBuilder builder =
      PsiBuilderFactory.getInstance().createBuilder(project, chameleon, definition.createLexer(project), language, chameleon.getChars());
    // The root is marked before the subclass parses and closed after, so every marker the subclass
    // completes nests under one node of this type.
    PsiBuilder.Marker root = builder.mark();
    doParseWithJSParser(chameleon, definition.createJSParser(builder));
    root.done(this);
    // Returns the first child of the built root rather than the root, since the chameleon node
    // itself already stands for this element type.
    return builder.getTreeBuilt().getFirstChildNode();
  }
}
