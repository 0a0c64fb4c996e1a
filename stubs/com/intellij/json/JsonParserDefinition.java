// Stand-in for the JSON plug-in's JsonParserDefinition: the lexer, parser and PSI of .json files.
package com.intellij.json;

import com.intellij.json.psi.impl.JsonArrayImpl;
import com.intellij.json.psi.impl.JsonBooleanLiteralImpl;
import com.intellij.json.psi.impl.JsonFileImpl;
import com.intellij.json.psi.impl.JsonNullLiteralImpl;
import com.intellij.json.psi.impl.JsonNumberLiteralImpl;
import com.intellij.json.psi.impl.JsonObjectImpl;
import com.intellij.json.psi.impl.JsonPropertyImpl;
import com.intellij.json.psi.impl.JsonStringLiteralImpl;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.PsiParser;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;

public class JsonParserDefinition implements ParserDefinition {
  public static final IFileElementType FILE = new IFileElementType("JSON_FILE", JsonLanguage.INSTANCE);

  @Override
  public @NotNull Lexer createLexer(Project project) {
    return new JsonLexer();
  }

  @Override
  public @NotNull PsiParser createParser(Project project) {
    return new JsonParser();
  }

  @Override
  public @NotNull IFileElementType getFileNodeType() {
    return FILE;
  }

  @Override
  public @NotNull TokenSet getCommentTokens() {
    return TokenSet.create(JsonElementTypes.LINE_COMMENT, JsonElementTypes.BLOCK_COMMENT);
  }

  @Override
  public @NotNull TokenSet getStringLiteralElements() {
    // Single-quoted strings are left out here, though the plug-in counts them among its string
    // literal tokens too.
    return TokenSet.create(JsonElementTypes.DOUBLE_QUOTED_STRING);
  }

  @Override
  public @NotNull PsiElement createElement(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == JsonElementTypes.OBJECT) return new JsonObjectImpl(node);
    if (type == JsonElementTypes.ARRAY) return new JsonArrayImpl(node);
    if (type == JsonElementTypes.PROPERTY) return new JsonPropertyImpl(node);
    if (type == JsonElementTypes.STRING_LITERAL) return new JsonStringLiteralImpl(node);
    if (type == JsonElementTypes.NUMBER_LITERAL) return new JsonNumberLiteralImpl(node);
    if (type == JsonElementTypes.BOOLEAN_LITERAL) return new JsonBooleanLiteralImpl(node);
    if (type == JsonElementTypes.NULL_LITERAL) return new JsonNullLiteralImpl(node);
    return new ASTWrapperPsiElement(node);
  }

  @Override
  public @NotNull PsiFile createFile(@NotNull FileViewProvider viewProvider) {
    return new JsonFileImpl(viewProvider);
  }
}
