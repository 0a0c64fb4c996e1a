// Stand-in for the host platform's PsiBuilderImpl: lexes the whole text first, records the parser's markers in order,
// and builds a plain tree (com.intellij.psi.impl.source.tree) from them, placing white space and comments at marker
// edges by the markers' edge binders.
package com.intellij.lang.impl;

import com.intellij.lang.*;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.*;
import com.intellij.psi.tree.*;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PsiBuilderImpl extends UserDataHolderBase implements PsiBuilder {
  private final @Nullable Project myProject;
  private final ParserDefinition myDefinition;
  private final CharSequence myText;
  private final TokenSet myWhitespaces;
  private TokenSet myComments;
  private IElementType[] myTypes;
  private int[] myStarts;
  private int[] myEnds;
  private final int myCount;
  private int myCurrent;
  private final List<Object> myProductions = new ArrayList<>();
  private @Nullable ITokenTypeRemapper myRemapper;
  private @Nullable WhitespaceSkippedCallback myWhitespaceSkippedCallback;
  private int myLastRemapped = -1;

  public PsiBuilderImpl(@Nullable Project project, @NotNull ParserDefinition definition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    myProject = project;
    myDefinition = definition;
    myText = text;
    myWhitespaces = definition.getWhitespaceTokens();
    myComments = definition.getCommentTokens();
    int capacity = 16;
    myTypes = new IElementType[capacity];
    myStarts = new int[capacity];
    myEnds = new int[capacity];
    int count = 0;
    lexer.start(text);
    for (IElementType type = lexer.getTokenType(); type != null; lexer.advance(), type = lexer.getTokenType()) {
      if (count == capacity) {
        capacity *= 2;
        myTypes = Arrays.copyOf(myTypes, capacity);
        myStarts = Arrays.copyOf(myStarts, capacity);
        myEnds = Arrays.copyOf(myEnds, capacity);
      }
      myTypes[count] = type;
      myStarts[count] = lexer.getTokenStart();
      myEnds[count] = lexer.getTokenEnd();
      count++;
    }
    myCount = count;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public @NotNull CharSequence getOriginalText() {
    return myText;
  }

  private boolean isWhitespaceOrComment(IElementType type) {
    return myWhitespaces.contains(type) || myComments.contains(type);
  }

  private void skipWhitespace() {
    while (myCurrent < myCount && isWhitespaceOrComment(remapped(myCurrent))) {
      if (myWhitespaceSkippedCallback != null) {
        myWhitespaceSkippedCallback.onSkip(myTypes[myCurrent], myStarts[myCurrent], myEnds[myCurrent]);
      }
      myCurrent++;
    }
  }

  /** The token's type after the remapper, which sees each token once. */
  private IElementType remapped(int index) {
    if (myRemapper != null && index > myLastRemapped) {
      myTypes[index] = myRemapper.filter(myTypes[index], myStarts[index], myEnds[index], myText);
      myLastRemapped = index;
    }
    return myTypes[index];
  }

  @Override
  public void advanceLexer() {
    skipWhitespace();
    if (myCurrent < myCount) myCurrent++;
  }

  @Override
  public @Nullable IElementType getTokenType() {
    skipWhitespace();
    return myCurrent < myCount ? remapped(myCurrent) : null;
  }

  @Override
  public void setTokenTypeRemapper(@Nullable ITokenTypeRemapper remapper) {
    myRemapper = remapper;
  }

  @Override
  public void remapCurrentToken(IElementType type) {
    skipWhitespace();
    if (myCurrent < myCount) myTypes[myCurrent] = type;
  }

  @Override
  public void setWhitespaceSkippedCallback(@Nullable WhitespaceSkippedCallback callback) {
    myWhitespaceSkippedCallback = callback;
  }

  @Override
  public @Nullable IElementType lookAhead(int steps) {
    skipWhitespace();
    int index = myCurrent;
    while (steps > 0 && index < myCount) {
      index++;
      while (index < myCount && isWhitespaceOrComment(myTypes[index])) index++;
      steps--;
    }
    return index < myCount ? myTypes[index] : null;
  }

  @Override
  public @Nullable IElementType rawLookup(int steps) {
    int index = myCurrent + steps;
    return index >= 0 && index < myCount ? myTypes[index] : null;
  }

  @Override
  public int rawTokenTypeStart(int steps) {
    int index = myCurrent + steps;
    if (index < 0) return -1;
    if (index >= myCount) return myText.length();
    return myStarts[index];
  }

  @Override
  public int rawTokenIndex() {
    return myCurrent;
  }

  /**
   * A negative step moves the lexer back in this stub, stopping at the first token, whereas the
   * platform's builder throws for a negative step and leaves going back to rollbackTo.
   */
  @Override
  public void rawAdvanceLexer(int steps) {
    myCurrent = Math.max(0, Math.min(myCount, myCurrent + steps));
  }

  @Override
  public @Nullable String getTokenText() {
    skipWhitespace();
    return myCurrent < myCount ? myText.subSequence(myStarts[myCurrent], myEnds[myCurrent]).toString() : null;
  }

  @Override
  public int getCurrentOffset() {
    skipWhitespace();
    return myCurrent < myCount ? myStarts[myCurrent] : myText.length();
  }

  @Override
  public @NotNull Marker mark() {
    if (!myProductions.isEmpty()) skipWhitespace();
    StartMarker marker = new StartMarker(myCurrent);
    myProductions.add(marker);
    return marker;
  }

  @Override
  public void error(@NotNull String messageText) {
    mark().error(messageText);
  }

  @Override
  public boolean eof() {
    skipWhitespace();
    return myCurrent >= myCount;
  }

  /**
   * The debug flag is ignored in this stub, whereas the platform's builder uses it to turn on
   * extra checks of how markers are used.
   */
  @Override
  public void setDebugMode(boolean dbgMode) {
  }

  @Override
  public void enforceCommentTokens(@NotNull TokenSet tokens) {
    myComments = tokens;
  }

  @Override
  public @Nullable Marker getLatestDoneMarker() {
    for (int i = myProductions.size() - 1; i >= 0; i--) {
      Object production = myProductions.get(i);
      if (production instanceof DoneMarker) return ((DoneMarker)production).myStart;
    }
    return null;
  }

  // ----- the tree -----

  @Override
  public @NotNull ASTNode getTreeBuilt() {
    if (myProductions.isEmpty() || !(myProductions.get(0) instanceof StartMarker) || ((StartMarker)myProductions.get(0)).myDone == null) {
      throw new IllegalStateException("the parser left no finished root marker");
    }
    int size = myProductions.size();
    int[] edges = new int[size];
    int previous = 0;
    for (int k = 0; k < size; k++) {
      int edge;
      if (k == 0) edge = 0;
      else if (k == size - 1) edge = myCount;
      else edge = edgeOf(myProductions.get(k));
      edge = Math.max(edge, previous);
      edges[k] = edge;
      previous = edge;
    }

    List<CompositeElement> stack = new ArrayList<>();
    CompositeElement root = null;
    int lexeme = 0;
    for (int k = 0; k < size; k++) {
      Object production = myProductions.get(k);
      int edge = edges[k];
      if (!stack.isEmpty()) lexeme = addLeaves(stack.get(stack.size() - 1), lexeme, edge);
      if (production instanceof StartMarker) {
        StartMarker marker = (StartMarker)production;
        if (marker.myCollapsed && !stack.isEmpty()) {
          int end = k;
          while (myProductions.get(end) != marker.myDone) end++;
          int last = edges[end];
          int startOffset = lexeme < myCount ? myStarts[lexeme] : myText.length();
          int endOffset = last > lexeme ? myEnds[last - 1] : startOffset;
          stack.get(stack.size() - 1).rawAddChildren(createLeaf(marker.myType, myText.subSequence(startOffset, endOffset)));
          lexeme = last;
          k = end;
          continue;
        }
        CompositeElement node = createComposite(marker, k == 0);
        if (stack.isEmpty()) root = node;
        else stack.get(stack.size() - 1).rawAddChildren(node);
        stack.add(node);
      }
      else {
        stack.remove(stack.size() - 1);
      }
    }
    if (root != null && lexeme < myCount) addLeaves(root, lexeme, myCount);
    return root;
  }

  /** Where a marker's edge lies among the white space and comments before its raw position, by its edge binder. */
  private int edgeOf(Object production) {
    boolean start = production instanceof StartMarker;
    StartMarker marker = start ? (StartMarker)production : ((DoneMarker)production).myStart;
    int raw = start ? marker.myLexeme : ((DoneMarker)production).myLexeme;
    int first = raw;
    while (first > 0 && isWhitespaceOrComment(myTypes[first - 1])) first--;
    if (first == raw) return raw;
    List<IElementType> tokens = new ArrayList<>(Arrays.asList(myTypes).subList(first, raw));
    int base = first;
    WhitespacesAndCommentsBinder binder = start ? marker.myLeftBinder : marker.myRightBinder;
    int position = binder.getEdgePosition(tokens, start ? first == 0 : raw == myCount,
                                          i -> myText.subSequence(myStarts[base + i], myEnds[base + i]));
    return base + Math.max(0, Math.min(tokens.size(), position));
  }

  private int addLeaves(@NotNull CompositeElement parent, int from, int to) {
    for (int i = from; i < to; i++) {
      parent.rawAddChildren(createLeaf(myTypes[i], myText.subSequence(myStarts[i], myEnds[i])));
    }
    return Math.max(from, to);
  }

  protected @NotNull TreeElement createLeaf(@NotNull IElementType type, @NotNull CharSequence text) {
    if (myWhitespaces.contains(type)) return new PsiWhiteSpaceImpl(type, text);
    if (type instanceof ICustomParsingType) return (TreeElement)((ICustomParsingType)type).parse(text, t -> t);
    if (myComments.contains(type)) return new PsiCommentImpl(type, text);
    if (type instanceof ILeafElementType) return (TreeElement)((ILeafElementType)type).createLeafNode(text);
    return new LeafPsiElement(type, text);
  }

  protected @NotNull CompositeElement createComposite(@NotNull StartMarker marker, boolean isRoot) {
    if (marker.myErrorMessage != null) return new PsiErrorElementImpl(marker.myErrorMessage);
    IElementType type = marker.myType;
    // the root of a token's own parse (a custom-parsing token type) is a node inside the tree, not a file
    if (isRoot && !(type instanceof ICustomParsingType) || type instanceof IFileElementType) return new FileElement(type, myText);
    if (type instanceof ICompositeElementType) return (CompositeElement)((ICompositeElementType)type).createCompositeNode();
    // a parser definition that is also an AST factory builds the inner nodes it knows
    CompositeElement node = myDefinition instanceof ASTFactory ? ((ASTFactory)myDefinition).createComposite(type) : null;
    return node != null ? node : new CompositeElement(type);
  }

  /** A root node that is not a FileElement, as a FileElement with the same children. */
  public @NotNull FileElement toFileElement(@NotNull ASTNode node) {
    FileElement file = new FileElement(node.getElementType(), myText);
    ASTNode first = node.getFirstChildNode();
    if (first != null) file.addChildren(first, null, null);
    return file;
  }

  // ----- markers -----

  private final class DoneMarker {
    final StartMarker myStart;
    final int myLexeme;

    DoneMarker(StartMarker start, int lexeme) {
      myStart = start;
      myLexeme = lexeme;
    }
  }

  protected final class StartMarker implements Marker, LighterASTNode {
    final int myLexeme;
    IElementType myType;
    DoneMarker myDone;
    String myErrorMessage;
    boolean myCollapsed;
    WhitespacesAndCommentsBinder myLeftBinder = WhitespacesBinders.DEFAULT_LEFT_BINDER;
    WhitespacesAndCommentsBinder myRightBinder = WhitespacesBinders.DEFAULT_RIGHT_BINDER;

    StartMarker(int lexeme) {
      myLexeme = lexeme;
    }

    @Override
    public @NotNull Marker precede() {
      StartMarker marker = new StartMarker(myLexeme);
      myProductions.add(myProductions.lastIndexOf(this), marker);
      return marker;
    }

    @Override
    public void drop() {
      int index = myProductions.lastIndexOf(this);
      if (index >= 0) myProductions.remove(index);
      // a done marker that is dropped takes its end with it
      if (myDone != null) {
        myProductions.remove(myDone);
        myDone = null;
      }
    }

    @Override
    public void rollbackTo() {
      myCurrent = myLexeme;
      myLastRemapped = Math.min(myLastRemapped, myLexeme - 1);
      int index = myProductions.lastIndexOf(this);
      if (index >= 0) myProductions.subList(index, myProductions.size()).clear();
    }

    @Override
    public void done(@NotNull IElementType type) {
      myType = type;
      myDone = new DoneMarker(this, myCurrent);
      myProductions.add(myDone);
    }

    @Override
    public void collapse(@NotNull IElementType type) {
      done(type);
      myCollapsed = true;
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before) {
      myType = type;
      myDone = new DoneMarker(this, ((StartMarker)before).myLexeme);
      myProductions.add(myProductions.lastIndexOf(before), myDone);
    }

    @Override
    public void doneBefore(@NotNull IElementType type, @NotNull Marker before, @NotNull String errorMessage) {
      StartMarker error = new StartMarker(((StartMarker)before).myLexeme);
      error.myErrorMessage = errorMessage;
      error.myType = TokenType.ERROR_ELEMENT;
      error.myDone = new DoneMarker(error, error.myLexeme);
      int index = myProductions.lastIndexOf(before);
      myProductions.add(index, error.myDone);
      myProductions.add(index, error);
      doneBefore(type, before);
    }

    @Override
    public void error(@NotNull String message) {
      myErrorMessage = message;
      done(TokenType.ERROR_ELEMENT);
    }

    @Override
    public void errorBefore(@NotNull String message, @NotNull Marker before) {
      myErrorMessage = message;
      doneBefore(TokenType.ERROR_ELEMENT, before);
    }

    @Override
    public void setCustomEdgeTokenBinders(@Nullable WhitespacesAndCommentsBinder left, @Nullable WhitespacesAndCommentsBinder right) {
      if (left != null) myLeftBinder = left;
      if (right != null) myRightBinder = right;
    }

    @Override
    public @NotNull IElementType getTokenType() {
      return myType;
    }

    @Override
    public int getStartOffset() {
      return myLexeme < myCount ? myStarts[myLexeme] : myText.length();
    }

    @Override
    public int getEndOffset() {
      if (myDone == null) return getStartOffset();
      int last = myDone.myLexeme - 1;
      while (last >= myLexeme && isWhitespaceOrComment(myTypes[last])) last--;
      return last >= myLexeme ? myEnds[last] : getStartOffset();
    }

    @Override
    public String toString() {
      return "Marker(" + myType + " at " + myLexeme + ")";
    }
  }
}
