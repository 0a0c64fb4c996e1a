package com.intellij.lang.javascript.search;

import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.lang.javascript.psi.JSPsiNamedElementBase;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

/**
 * How JavaScript declarations are shown in the lists of navigation targets.
 */
public final class JSGotoTargetRendererProvider {
  /**
   * A declaration shown by its name, with the class it is a member of (or else its file) as its container.
   */
  public static class JSClassListCellRenderer extends PsiElementListCellRenderer<JSPsiNamedElementBase> {
    @Override
    public String getElementText(JSPsiNamedElementBase element) {
      return element.getName();
    }

    @Override
    protected @Nullable String getContainerText(JSPsiNamedElementBase element, String name) {
      JSClass aClass = JSUtils.getMemberContainingClass(element);
      PsiFile file = element.getContainingFile();
      String container = aClass != null ? aClass.getName() : file != null ? file.getName() : null;
      return container != null ? "(" + container + ")" : null;
    }
  }
}
