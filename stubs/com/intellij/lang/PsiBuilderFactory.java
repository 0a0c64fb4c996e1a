// Stand-in for the host platform's PsiBuilderFactory: creates the plain PsiBuilder (com.intellij.lang.impl.PsiBuilderImpl).
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builders get only the chameleon's language and text, not the node itself, and the factory is one
 * static instance; the platform's factory is an application service and hands the chameleon to the
 * builder.
 */
public class PsiBuilderFactory {
  private static final PsiBuilderFactory ourInstance = new PsiBuilderFactory();

  public static @NotNull PsiBuilderFactory getInstance() {
    return ourInstance;
  }

  public @NotNull PsiBuilder createBuilder(@NotNull ParserDefinition parserDefinition, @NotNull Lexer lexer, @NotNull CharSequence seq) {
    return new PsiBuilderImpl(null, parserDefinition, lexer, seq);
  }

  public @NotNull PsiBuilder createBuilder(@Nullable Project project, @NotNull ASTNode chameleon) {
    return createBuilder(project, chameleon, null, chameleon.getElementType().getLanguage(), chameleon.getChars());
  }

  public @NotNull PsiBuilder createBuilder(@Nullable Project project, @NotNull ASTNode chameleon, @Nullable Lexer lexer,
                                           @NotNull Language language, @NotNull CharSequence seq) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalArgumentException("no parser definition for " + language);
    return new PsiBuilderImpl(project, definition, lexer != null ? lexer : definition.createLexer(project), seq);
  }

  /** A builder over the text of a light-tree chameleon. */
  public @NotNull PsiBuilder createBuilder(@Nullable Project project, @NotNull LighterLazyParseableNode chameleon, @Nullable Lexer lexer,
                                           @NotNull Language language, @NotNull CharSequence seq) {
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
    if (definition == null) throw new IllegalArgumentException("no parser definition for " + language);
    return new PsiBuilderImpl(project, definition, lexer != null ? lexer : definition.createLexer(project), seq);
  }

  public @NotNull PsiBuilder createBuilder(@Nullable Project project, @NotNull Lexer lexer, @NotNull ASTNode chameleon) {
    return createBuilder(project, chameleon, lexer, chameleon.getElementType().getLanguage(), chameleon.getChars());
  }
}
