/*
 * Defines the lazily parsed, reparseable element type for JavaScript block statements.
 * isReparseable lexes edited text with the file language's lexer and accepts it only if it is one
 * block with nothing left over. doParseContents chooses the parse context (the old tree's parent
 * when reparsing) and finds the nearest embedded lazy-parseable ancestor. It then hands the text
 * through the template-aware helper to doParseCharSequence. That method picks a PsiBuilder, parses
 * the block body as a function body or a plain block, and wraps the result in a root marker of
 * this type.
 */
package com.intellij.lang.javascript.types;

import com.intellij.embedding.EmbeddedLazyParseableElementType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.PsiBuilderFactory;
import com.intellij.lang.javascript.JSLanguageUtil;
import com.intellij.lang.javascript.JSLexerUtil;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.parsing.JavaScriptParser;
import com.intellij.lang.javascript.parsing.StatementParser;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.impl.JSBlockStatementImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.text.BlockSupport;
import com.intellij.psi.tree.ICompositeElementType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IReparseableElementType;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSBlockStatementElementType extends IReparseableElementType implements TemplateDataElementType.TemplateAwareElementType, ICompositeElementType {

  public JSBlockStatementElementType() {
    super("BLOCK_STATEMENT", JavascriptLanguage.INSTANCE, true);
  }

  @Override
  public boolean isReparseable(@NotNull final ASTNode currentNode,
                               @NotNull CharSequence newText,
                               @NotNull final Language fileLanguage,
                               @NotNull final Project project) {

    // The lexer comes from the file's language rather than plain JavaScript, so the token check
    // follows that dialect's tokens.
    ParserDefinition def = LanguageParserDefinitions.INSTANCE.forLanguage(fileLanguage);

    final Lexer lexer = def.createLexer(project);
    lexer.start(newText);

    // The adapter feeds the lexer's tokens to the block advancer one at a time; hasNext turns
    // false once the lexer returns a null token type at end of text.
    boolean advanced = JSLexerUtil.advanceBlockStatement(new Iterator<>() {
      public boolean hasNext() {
        return lexer.getTokenType() != null;
      }

      public IElementType next() {
        final IElementType result = lexer.getTokenType();
        lexer.advance();
        return result;
      }
    });

    // Both conditions must hold: the advancer must accept a block, and the lexer must be at end.
    // Any token left over after what the advancer consumed makes this false.
    return advanced && lexer.getTokenType() == null;
  }

  @Override
  public @NotNull TreeElement createTreeElement(@NotNull CharSequence text) {
    return new JSBlockStatementImpl(text);
  }

  @Override
  public @Nullable ASTNode createNode(CharSequence text) {
    return new JSBlockStatementImpl(text);
  }

  @Override
  protected ASTNode doParseContents(@NotNull final ASTNode chameleon, @NotNull PsiElement psi) {
    {
      // when reparsing, parse in the context of the old tree's parent
      final Pair<ASTNode, CharSequence> o = chameleon.getUserData(BlockSupport.TREE_TO_BE_REPARSED);
      final ASTNode oldTree = Pair.getFirst(o);
      // Outside a reparse the user data is absent, oldTree is null and the instanceof test fails,
      // so psi keeps the value passed in.
      if (oldTree instanceof PsiElement) {
        final PsiElement oldParent = ((PsiElement)oldTree).getParent();
        if (oldParent != null) {
          psi = oldParent;
        }
      }
    }
    final PsiElement context = psi;
    final Language languageForParser = JSLanguageUtil.getLanguageForParser(context);
    ASTNode currentParent = chameleon;
    // Climbs to the nearest ancestor whose type is an embedded lazy-parseable type, ending with
    // null when the chameleon is not inside one.
    while (currentParent != null && !(currentParent.getElementType() instanceof EmbeddedLazyParseableElementType)) {
      currentParent = currentParent.getTreeParent();
    }
    final ASTNode embeddedContentParent = currentParent;
    // The lambda parses whatever character sequence the template helper produces after outer and
    // removed ranges are applied, not necessarily the chameleon's raw text.
    ASTNode root =
      TemplateDataElementType.parseWithOuterAndRemoveRangesApplied(chameleon, languageForParser,
                                                                   charsToParse -> doParseCharSequence(chameleon, charsToParse, languageForParser, context, embeddedContentParent)
      );
    // The root returned here is the marker closed with this type in doParseCharSequence, so its
    // first child is the parsed content that belongs under the chameleon.
    return root.getFirstChildNode();
  }

  private @NotNull ASTNode doParseCharSequence(@NotNull ASTNode chameleon,
                                               @NotNull CharSequence chars,
                                               @NotNull Language languageForParser,
                                               @NotNull PsiElement context, @Nullable ASTNode embeddedContentParent) {

    final Project project = context.getProject();

    PsiBuilder builder = null;
    // The embedded type's builder is tried first, but only when that type also supplies a lexer;
    // otherwise builder stays null and the fallback below is used.
    if (embeddedContentParent != null) {
      final EmbeddedLazyParseableElementType elementType = (EmbeddedLazyParseableElementType)embeddedContentParent.getElementType();
      Lexer lexer = elementType.createLexer(chameleon, project, languageForParser);
      if (lexer != null) {
        builder = elementType.getBuilder(chameleon, project,
                                                                             LanguageParserDefinitions.INSTANCE.forLanguage(languageForParser), lexer, chars);
      }
    }

    if (builder == null) {
      ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(languageForParser);
      Lexer lexer = null;
      if (parserDefinition instanceof JavascriptParserDefinition) {
        // Only a JavaScript parser definition supplies a lazy-parse lexer; for any other
        // definition the builder is created with a null lexer.
        lexer = ((JavascriptParserDefinition)parserDefinition).createLexerForLazyParse(project, languageForParser, chameleon);
      }

      builder = PsiBuilderFactory.getInstance().createBuilder(project, chameleon, lexer, languageForParser, chars);
    }

    final JavaScriptParser<?, ?, ?, ?> jsParser = JSLanguageUtil.createJSParser(languageForParser, builder);
    // The parser is primed from the chosen context before parsing, which is why a reparse swaps
    // psi for the old tree's parent.
    jsParser.fillBuilderDataFromContext(context);
    // Only a function's own body (the context is the block itself, or its function when reparsed) is parsed as
    // a function body.
    final boolean isFunctionContext = context instanceof JSFunction || context.getParent() instanceof JSFunction;

    final PsiBuilder.Marker root = builder.mark();
    final StatementParser.BlockType type1 = isFunctionContext ? StatementParser.BlockType.FUNCTION_BODY : StatementParser.BlockType.BLOCK;
    jsParser.getStatementParser()
      .parseBlockBodyDeeply(type1, false);
    // Closing the marker with this element type makes the built tree's root a block statement that
    // wraps everything the statement parser produced.
    root.done(this);

    final ASTNode treeBuilt = builder.getTreeBuilt();

    return treeBuilt;
  }

  public boolean reuseCollapsedTokens() {
    return true;
  }

  @Override
  public @NotNull ASTNode createCompositeNode() {
    // A composite node built this way has no text, unlike the text-based factory methods above.
    return new JSBlockStatementImpl(null);
  }
}
