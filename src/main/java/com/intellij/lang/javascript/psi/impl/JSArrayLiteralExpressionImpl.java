/*
 * PSI element for an array literal, built either from an AST node or from a stub. Its elements are
 * found by scanning the literal's direct child nodes for expression token types with a lazy
 * iterator, which tags each returned element with its position; indexOf uses that tag as a hint it
 * checks before falling back to a scan. Inserting an expression through addBefore or addAfter also
 * adds a separating comma when one is needed. Whether a stub is built is left to the framework
 * indexing handlers.
 */
package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.index.FrameworkIndexingHandler;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSElementVisitor;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.stubs.JSArrayLiteralExpressionStub;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.IncorrectOperationException;

import java.util.Iterator;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSArrayLiteralExpressionImpl extends JSStubElementImpl<JSArrayLiteralExpressionStub> implements JSArrayLiteralExpression {
  public JSArrayLiteralExpressionImpl(final ASTNode node) {
    super(node);
  }

  public JSArrayLiteralExpressionImpl(final JSArrayLiteralExpressionStub stub) {
    super(stub, JSStubElementTypes.ARRAY_LITERAL_EXPRESSION);
  }

  @Override
  public JSExpression @NotNull [] getExpressions() {
    // Each call rescans the children and, as a side effect, refreshes the cached position on every
    // element it returns.
    return getExpressionStream().toArray(JSExpression[]::new);
  }

  @Override
  @NotNull
  public StreamEx<JSExpression> getExpressionStream() {
    return getExpressionStream(this, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS);
  }

  /**
   * Per-element cached position, written by the iterator and read by indexOf; it can go stale
   * after edits, so it is only ever used as a hint.
   */
  private static final Key<Integer> INDEX_IN_ARRAY = Key.create("index.array");
  @Override
  public int indexOf(@Nullable JSExpression expr) {
    if (expr == null) return -1;
    // Only direct children can be elements of this literal; an expression nested deeper, such as
    // inside a child call, yields -1.
    if (expr.getParent() != this) {
      return -1;
    }
    final Integer data = expr.getUserData(INDEX_IN_ARRAY);
    // The cached index is trusted only if skipping that many elements lands on the same object.
    // For example, a cached 2 after the first element was deleted points at a different element,
    // so the full scan below runs and returns 1.
    if (data != null && getExpressionStream().skip(data).findFirst().orElse(null) == expr) return data;
    // The fallback scan also rewrites the cached index of every element it passes, up to and
    // including the match.
    return (int)getExpressionStream().indexOf(expr).orElse(-1);
  }

  @NotNull
  public static <T extends PsiElement> StreamEx<T> getExpressionStream(@NotNull PsiElement context, @NotNull TokenSet typeSet) {
    return StreamEx.of(getIterator(context, typeSet));
  }

  @NotNull
  private static <T extends PsiElement> Iterator<T> getIterator(@NotNull PsiElement context, @NotNull TokenSet typeSet) {
    return new ExpressionsIterator<>(context, typeSet);

  }

  private static final class ExpressionsIterator<T extends PsiElement> implements Iterator<T> {
    private final TokenSet myTokenSet;
    private ASTNode nextResult;
    /**
     * Running count of returned elements; it becomes each element's cached index.
     */
    int index = 0;
    ExpressionsIterator(@NotNull PsiElement context, @NotNull TokenSet typeSet) {
      myTokenSet = typeSet;
      // The iterator always stays one node ahead, positioned on the next acceptable child, so
      // hasNext is just a null check.
      nextResult = skipElements(context.getNode().getFirstChildNode());
    }

    @Override
    public boolean hasNext() {
      return nextResult != null;
    }

    @Override
    public T next() {
      // Lets a long scan be cancelled between elements.
      ProgressManager.checkCanceled();

      assert myTokenSet.contains(nextResult.getElementType());

      ASTNode result = nextResult;
      // Advancing before the PSI is built keeps the look-ahead on the next acceptable sibling;
      // commas and brackets are skipped this way.
      nextResult = skipElements(nextResult.getTreeNext());

      @SuppressWarnings("unchecked") T psi = (T) result.getPsi();
      // The index advances only when a PSI element exists, so elements get 0, 1, 2 in source
      // order.
      if (psi != null) {
        psi.putUserData(INDEX_IN_ARRAY, index++);
      }
      return psi;
    }

    @Nullable
    private ASTNode skipElements(@Nullable ASTNode child) {
      while (child != null && !isAcceptableToken(child)) child = child.getTreeNext();
      return child;
    }

    private boolean isAcceptableToken(@NotNull ASTNode child) {
      return myTokenSet.contains(child.getElementType());
    }
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof JSElementVisitor) {
      ((JSElementVisitor)visitor).visitJSArrayLiteralExpression(this);
    }
    else {
      visitor.visitElement(this);
    }
  }

  @Override
  public PsiElement addBefore(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    final PsiElement elt = super.addBefore(element, anchor);
    // The comma step goes through super's insert methods via lambdas, so it does not re-enter
    // these overrides.
    addCommaIfNeeded(elt);
    return elt;
  }

  @Override
  public PsiElement addAfter(@NotNull PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    final PsiElement elt = super.addAfter(element, anchor);
    addCommaIfNeeded(elt);
    return elt;
  }

  private void addCommaIfNeeded(@Nullable PsiElement elt) {
    if (!(elt instanceof JSExpression)) return;
    // The brackets bound the list, so a comma is placed relative to them and to neighbouring
    // elements; non-expressions such as whitespace get no comma.
    JSChangeUtil.addCommaIfNeeded(elt, JSTokenTypes.LBRACKET, JSTokenTypes.RBRACKET, (element, anchor) -> super.addBefore(element, anchor), (element, anchor) -> super.addAfter(element, anchor));
  }

  public JSExpression replace(@NotNull final JSExpression other) {
    return JSChangeUtil.replaceExpression(this, other);
  }

  @Override
  public boolean isEmpty() {
    // Asks only whether a first expression exists; no element is pulled, so no cached indices are
    // written.
    return !getIterator(this, JSExtendedLanguagesTokenSetProvider.EXPRESSIONS).hasNext();
  }

  public static boolean shouldCreateStub(@NotNull ASTNode node) {
    // Returns true as soon as any handler asks for a stub; with no handlers registered the literal
    // gets no stub.
    for (FrameworkIndexingHandler indexingHandler : FrameworkIndexingHandler.getExtensions(node)) {
      if (indexingHandler.shouldCreateStubForArrayLiteral(node)) return true;
    }

    return false;
  }
}
