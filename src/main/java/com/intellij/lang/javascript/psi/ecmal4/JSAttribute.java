package com.intellij.lang.javascript.psi.ecmal4;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a attribute node.
 */
public interface JSAttribute extends JSElement {
  /** The argument written as {@code name = value} in the attribute's parentheses. */
  default @Nullable JSAttributeNameValuePair getValueByName(@NotNull String name) {
    for (JSAttributeNameValuePair pair : PsiTreeUtil.getChildrenOfTypeAsList(this, JSAttributeNameValuePair.class)) {
      String text = pair.getText();
      int eq = text.indexOf('=');
      if (eq > 0 && text.substring(0, eq).trim().equals(name)) return pair;
    }
    return null;
  }
}
