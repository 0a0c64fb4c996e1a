/*
 * Renders an import candidate in a list as its full import statement text instead of an element
 * name with a container. The element text and the left label both come from the one wrapped
 * candidate's import text, and the container text is always null.
 */
package com.intellij.lang.javascript.modules.imports;

import com.intellij.lang.javascript.ecmascript6.ES6QualifiedNamedElementRenderer;
import com.intellij.psi.PsiElement;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.PlatformIcons;

import javax.swing.JList;

import org.jetbrains.annotations.NotNull;

public class JSFullImportRenderer extends ES6QualifiedNamedElementRenderer<PsiElement> {

  private final @NotNull JSImportCandidateWithExecutor myCandidate;

  public JSFullImportRenderer(@NotNull JSImportCandidateWithExecutor candidate) {
    myCandidate = candidate;
  }

  @Override
  public String getElementText(PsiElement element) {
    // Ignores the element argument, so every element shown by this renderer gets the same text:
    // the import text of the candidate it was built for.
    return myCandidate.getImportText();
  }

  /**
   * Handles list values that are not PSI elements. The icon falls back to the generic import icon
   * when the candidate has no element, and the text takes the list's own foreground colour.
   */
  protected boolean customizeNonPsiElementLeftRenderer(
    ColoredListCellRenderer renderer,
    JList list,
    Object value,
    int index,
    boolean selected,
    boolean hasFocus
  ) {
    PsiElement element = myCandidate.getElement();
    renderer.setIcon(element != null ? getIcon(element) : PlatformIcons.IMPORT_ICON);

    String text = myCandidate.getImportText();
    renderer.append(text, new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, list.getForeground()));

    return true;
  }

  @Override
  public String getContainerText(PsiElement element, String name) {
    return null;
  }
}
