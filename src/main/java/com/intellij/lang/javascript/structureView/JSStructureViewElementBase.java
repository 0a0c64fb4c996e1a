/*
 * Builds the structure-view tree of JavaScript code by walking PSI children. getChildrenBase
 * starts a depth-first scan at the node's element, and each named declaration it meets becomes a
 * child node; that node's own children are found by the same scan when it expands. Any other
 * element is looked through, so declarations nested in blocks or expressions appear under the
 * nearest enclosing declaration.
 */
package com.intellij.lang.javascript.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A structure-view node of a JavaScript file or of a named class, function, variable or property in it. Its children are the nodes
 * of the named declarations nearest inside it; inside a function only classes and functions count, not its variables.
 */
public class JSStructureViewElementBase extends PsiTreeElementBase<PsiElement> {
  public JSStructureViewElementBase(@NotNull PsiElement element) {
    super(element);
  }

  /** The elements the node stands for. */
  public @NotNull List<PsiElement> getAllElements() {
    PsiElement element = getElement();
    // getElement can return null, and the node then stands for no elements.
    return element == null ? List.of() : List.of(element);
  }

  @Override
  public @Nullable String getPresentableText() {
    return nameOf(getElement());
  }

  @Override
  public @NotNull Collection<StructureViewTreeElement> getChildrenBase() {
    List<StructureViewTreeElement> children = new ArrayList<>();
    PsiElement element = getElement();
    // The scan starts in function mode when the node itself is a function, so the function's local
    // variables are not listed.
    if (element != null) collectChildren(element, element instanceof JSFunction, children);
    return children;
  }

  private static void collectChildren(@NotNull PsiElement parent, boolean inFunction, @NotNull List<StructureViewTreeElement> children) {
    for (PsiElement child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      // Classes and functions always count; variables and properties count only outside any
      // function.
      boolean declaration = child instanceof JSClass || child instanceof JSFunction ||
                            !inFunction && (child instanceof JSVariable || child instanceof JSProperty);
      // An unnamed declaration, such as an anonymous function, is not a node but is searched
      // through, so named items inside it still appear.
      if (declaration && nameOf(child) != null) {
        children.add(new JSStructureViewElementBase(child));
      }
      else {
        // Once the walk passes through a function, the flag stays set for everything below it.
        // Example: for function f(){ var a; function g(){} }, the children of f are only g.
        collectChildren(child, inFunction || child instanceof JSFunction, children);
      }
    }
  }

  private static @Nullable String nameOf(@Nullable PsiElement element) {
    // PsiNamedElement is checked first, and JSElement covers JavaScript elements that have a name
    // without that interface; any other element gives null and never becomes a node.
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName()
           : element instanceof JSElement ? ((JSElement)element).getName() : null;
  }
}
