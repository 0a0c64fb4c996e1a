package com.intellij.lang.javascript.index;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.JSQualifiedNameImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiQualifiedReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for the symbols that the index records.
 */
public final class JSSymbolUtil {
  private JSSymbolUtil() {
  }

  /** True when the initializer's type is known from the node alone (a literal), so it can be kept with its owner. */
  public static boolean typeMayBeInlined(@NotNull ASTNode initializer) {
    return initializer.getElementType() == JSStubElementTypes.LITERAL_EXPRESSION;
  }


  /** Whether the text is an identifier, so that it can name a property after a dot. */
  public static boolean isValidPropertyName(@NotNull String name) {
    if (name.isEmpty() || !Character.isJavaIdentifierStart(name.charAt(0))) return false;
    for (int i = 1; i < name.length(); i++) {
      if (!Character.isJavaIdentifierPart(name.charAt(i))) return false;
    }
    return true;
  }

  /** Whether the symbol is a class constructor (a function of the constructor kind). */
  public static boolean isConstructorSymbol(@NotNull JSPsiElementBase element) {
    return element instanceof JSFunction && ((JSFunction)element).getKind() == JSFunction.FunctionKind.CONSTRUCTOR;
  }

  /**
   * The dotted name of a reference such as {@code a.b.c}, where each qualifier is itself a plain reference; null where a qualifier
   * is anything else ({@code this.a}, {@code f().a}) or a name is missing.
   */
  public static @Nullable JSQualifiedName getAccurateReferenceName(@NotNull PsiQualifiedReference reference) {
    String name = reference.getReferenceName();
    if (name == null) return null;
    PsiElement qualifier = reference.getQualifier();
    JSQualifiedName parent = null;
    if (qualifier != null) {
      if (!(qualifier instanceof PsiQualifiedReference)) return null;
      parent = getAccurateReferenceName((PsiQualifiedReference)qualifier);
      if (parent == null) return null;
    }
    return JSQualifiedNameImpl.create(name, parent);
  }
}
