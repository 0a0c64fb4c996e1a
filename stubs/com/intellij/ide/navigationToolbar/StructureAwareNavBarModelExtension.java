// Stand-in for the host platform's StructureAwareNavBarModelExtension: a navigation-bar extension (extension point navbar) for one
// language that takes the element at the caret and the parents of elements from the file's structure view model.
package com.intellij.ide.navigationToolbar;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class StructureAwareNavBarModelExtension {
  private static final LanguageExtension<PsiStructureViewFactory> STRUCTURE_VIEW_FACTORIES =
    new LanguageExtension<>("com.intellij.lang.psiStructureViewFactory");

  protected abstract @NotNull Language getLanguage();

  /** The text of the element's entry in the bar; null leaves it to the bar's default. */
  public abstract @Nullable String getPresentableText(Object object);

  /** The bar's last entry: the innermost element around the editor's caret that the structure view model holds, or null. */
  public @Nullable PsiElement getLeafElement(@NotNull DataContext dataContext) {
    PsiFile file = CommonDataKeys.PSI_FILE.getData(dataContext);
    Editor editor = CommonDataKeys.EDITOR.getData(dataContext);
    if (file == null || editor == null) return null;
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    if (!isAcceptableLanguage(element)) return null;
    StructureViewModel model = createModel(file, editor);
    if (model == null) return null;
    Set<Object> values = new HashSet<>();
    collectValues(model.getRoot(), values);
    for (; element != null && !(element instanceof PsiFile); element = element.getParent()) {
      if (values.contains(element)) return element;
    }
    return null;
  }

  /** The element's parent in the bar: its parent in its file's structure view model, or null where the model has none. */
  public @Nullable PsiElement getParent(@Nullable PsiElement psiElement) {
    if (psiElement == null || !isAcceptableLanguage(psiElement)) return null;
    PsiFile file = psiElement.getContainingFile();
    StructureViewModel model = file == null ? null : createModel(file, null);
    return model == null ? null : findParentInModel(model.getRoot(), psiElement);
  }

  protected boolean isAcceptableLanguage(@Nullable PsiElement psiElement) {
    return psiElement != null && psiElement.getLanguage() == getLanguage();
  }

  protected @Nullable PsiElement findParentInModel(@NotNull StructureViewTreeElement root, @NotNull PsiElement psiElement) {
    for (TreeElement child : childrenFromNodeAndProviders(root)) {
      if (!(child instanceof StructureViewTreeElement)) continue;
      if (psiElement.equals(((StructureViewTreeElement)child).getValue())) {
        return root.getValue() instanceof PsiElement ? (PsiElement)root.getValue() : null;
      }
      PsiElement parent = findParentInModel((StructureViewTreeElement)child, psiElement);
      if (parent != null) return parent;
    }
    return null;
  }

  protected @Nullable StructureViewModel createModel(@NotNull PsiFile file, @Nullable Editor editor) {
    PsiStructureViewFactory factory = STRUCTURE_VIEW_FACTORIES.forLanguage(file.getLanguage());
    StructureViewBuilder builder = factory == null ? null : factory.getStructureViewBuilder(file);
    return builder instanceof TreeBasedStructureViewBuilder ? ((TreeBasedStructureViewBuilder)builder).createStructureViewModel(editor) : null;
  }

  protected @NotNull List<TreeElement> childrenFromNodeAndProviders(@NotNull StructureViewTreeElement parent) {
    return Arrays.asList(parent.getChildren());
  }

  private void collectValues(@NotNull StructureViewTreeElement node, @NotNull Set<Object> values) {
    for (TreeElement child : childrenFromNodeAndProviders(node)) {
      if (child instanceof StructureViewTreeElement && values.add(((StructureViewTreeElement)child).getValue())) {
        collectValues((StructureViewTreeElement)child, values);
      }
    }
  }
}
