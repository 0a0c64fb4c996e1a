package com.intellij.lang.javascript.refactoring.changeSignature;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import org.jetbrains.annotations.NotNull;

/**
 * Helpers shared by the signature-changing refactorings and intentions.
 */
public final class JSChangeSignatureUtil {
  private JSChangeSignatureUtil() {
  }

  /**
   * The list itself where it has its parentheses; else (a bare arrow parameter, x => x) the list is replaced by one with
   * parentheses around the same parameters, which is returned.
   */
  @NotNull
  public static JSParameterList addParenthesesIfNeeded(@NotNull JSParameterList list) {
    if (PsiUtilCore.getElementType(list.getFirstChild()) == JSTokenTypes.LPAR) return list;
    PsiFile file = PsiFileFactory.getInstance(list.getProject())
      .createFileFromText("dummy.js", list.getContainingFile().getLanguage(), "(" + list.getText() + ") => {}");
    JSParameterList newList = PsiTreeUtil.findChildOfType(file, JSParameterList.class);
    if (newList == null) return list;
    PsiElement replaced = list.replace(newList);
    return (JSParameterList)replaced;
  }
}
