// Stand-in for the host platform's PsiBuilder: the token stream a parser reads and the markers it sets
// (see com.intellij.lang.impl.PsiBuilderImpl, which builds a plain tree from them).
package com.intellij.lang;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiBuilder extends UserDataHolder {
  Project getProject();

  @NotNull CharSequence getOriginalText();

  void advanceLexer();

  @Nullable IElementType getTokenType();

  void setTokenTypeRemapper(@Nullable ITokenTypeRemapper remapper);

  void remapCurrentToken(IElementType type);

  void setWhitespaceSkippedCallback(@Nullable WhitespaceSkippedCallback callback);

  @Nullable IElementType lookAhead(int steps);

  @Nullable IElementType rawLookup(int steps);

  int rawTokenTypeStart(int steps);

  int rawTokenIndex();

  void rawAdvanceLexer(int steps);

  @Nullable String getTokenText();

  int getCurrentOffset();

  @NotNull Marker mark();

  void error(@NotNull String messageText);

  boolean eof();

  @NotNull ASTNode getTreeBuilt();

  /** The parse as a light tree; the plain builder builds only node trees. */
  default @NotNull com.intellij.util.diff.FlyweightCapableTreeStructure<LighterASTNode> getLightTree() {
    // The platform's builder gives the light tree it builds from the markers; here every builder
    // that does not override this throws instead.
    throw new UnsupportedOperationException("the plain builder builds no light tree");
  }

  void setDebugMode(boolean dbgMode);

  void enforceCommentTokens(@NotNull TokenSet tokens);

  @Nullable Marker getLatestDoneMarker();

  interface Marker {
    @NotNull Marker precede();

    void drop();

    void rollbackTo();

    void done(@NotNull IElementType type);

    void collapse(@NotNull IElementType type);

    void doneBefore(@NotNull IElementType type, @NotNull Marker before);

    void doneBefore(@NotNull IElementType type, @NotNull Marker before, @NotNull String errorMessage);

    void error(@NotNull String message);

    void errorBefore(@NotNull String message, @NotNull Marker before);

    void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right);

    @Nullable IElementType getTokenType();
  }
}
