// Stand-in for the host platform's PsiTreeElementBase: a structure-view node of a PSI element that presents itself; its children are its
// own (getChildrenBase) and those that the structure view extensions registered for the element's type add.
package com.intellij.ide.structureView.impl.common;

import com.intellij.ide.structureView.StructureViewExtension;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Unlike the platform, which keeps the element through a smart pointer and gives null once it is
 * no longer valid, this stub holds the element directly, so getElement and getValue return it even
 * after it has become invalid.
 */
public abstract class PsiTreeElementBase<T extends PsiElement> implements StructureViewTreeElement, ItemPresentation {
  private static final ExtensionPointName<StructureViewExtension> EXTENSIONS = new ExtensionPointName<>("com.intellij.lang.structureViewExtension");

  private final @Nullable T myElement;

  protected PsiTreeElementBase(@Nullable T psiElement) {
    myElement = psiElement;
  }

  public @Nullable T getElement() {
    return myElement;
  }

  @Override
  public Object getValue() {
    return myElement;
  }

  @Override
  public @NotNull ItemPresentation getPresentation() {
    return this;
  }

  @Override
  public @Nullable Icon getIcon(boolean open) {
    return myElement == null ? null : myElement.getIcon(0);
  }

  public abstract @NotNull Collection<StructureViewTreeElement> getChildrenBase();

  @Override
  public StructureViewTreeElement @NotNull [] getChildren() {
    List<StructureViewTreeElement> children = new ArrayList<>(getChildrenBase());
    if (myElement != null) {
      for (StructureViewExtension extension : EXTENSIONS.getExtensionList()) {
        if (!extension.getType().isInstance(myElement)) continue;
        StructureViewTreeElement[] extensionChildren = extension.getChildren(myElement);
        if (extensionChildren == null) continue;
        children.addAll(Arrays.asList(extensionChildren));
        extension.filterChildren(children, Arrays.asList(extensionChildren));
      }
    }
    return children.toArray(StructureViewTreeElement.EMPTY_ARRAY);
  }

  @Override
  public void navigate(boolean requestFocus) {
    if (myElement instanceof Navigatable) ((Navigatable)myElement).navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return myElement instanceof Navigatable && ((Navigatable)myElement).canNavigate();
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }
}
