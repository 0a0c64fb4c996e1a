// Stand-in for the host platform's InplaceVariableIntroducer: the name of a just-introduced variable and its usages in the editor's
// file, edited in place as one live template. No interactive session runs here: the template takes the first suggested name.
package com.intellij.refactoring.introduce.inplace;

import com.intellij.codeInsight.template.Template;
import com.intellij.codeInsight.template.TemplateBuilderImpl;
import com.intellij.codeInsight.template.TemplateEditingAdapter;
import com.intellij.codeInsight.template.TemplateManager;
import com.intellij.codeInsight.template.impl.ConstantNode;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.util.LinkedHashSet;

public class InplaceVariableIntroducer<E extends PsiElement> {
  private static final String PRIMARY_VARIABLE_NAME = "PrimaryVariable";
  protected final Project myProject;
  protected final Editor myEditor;
  protected @Nullable PsiNamedElement myElementToRename;
  protected final E @NotNull [] myOccurrences;

  public InplaceVariableIntroducer(@Nullable PsiNamedElement elementToRename, @NotNull Editor editor, @NotNull Project project,
                                   E @NotNull [] occurrences) {
    myElementToRename = elementToRename;
    myEditor = editor;
    myProject = project;
    myOccurrences = occurrences;
  }

  /** The options shown beside the template; none by default. */
  protected @Nullable JComponent getComponent() {
    return null;
  }

  /**
   * Marks the variable's name and its references in its file as one template whose value is the first suggested name (else the
   * current one), and starts it; moveOffsetAfter is told when it finishes. False where the variable shows no name.
   */
  public boolean performInplaceRefactoring(@Nullable LinkedHashSet<String> nameSuggestions) {
    PsiElement identifier = myElementToRename instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)myElementToRename).getNameIdentifier() : null;
    if (identifier == null) return false;
    PsiFile file = identifier.getContainingFile();
    String name = nameSuggestions != null && !nameSuggestions.isEmpty() ? nameSuggestions.iterator().next() : myElementToRename.getName();
    TemplateBuilderImpl builder = new TemplateBuilderImpl(file);
    ConstantNode expression = new ConstantNode(name);
    if (nameSuggestions != null) expression = expression.withLookupStrings(nameSuggestions);
    builder.replaceElement(identifier, new TextRange(0, identifier.getTextLength()), PRIMARY_VARIABLE_NAME, expression, true);
    for (PsiReference reference : ReferencesSearch.search(myElementToRename, new LocalSearchScope(file)).findAll()) {
      builder.replaceElement(reference.getElement(), reference.getRangeInElement(), PRIMARY_VARIABLE_NAME + "_" + reference.getElement().getTextOffset(),
                             PRIMARY_VARIABLE_NAME, false);
    }
    TemplateManager.getInstance(myProject).startTemplate(myEditor, builder.buildInlineTemplate(), new TemplateEditingAdapter() {
      @Override
      public void templateFinished(@NotNull Template template, boolean brokenOff) {
        PsiDocumentManager.getInstance(myProject).commitDocument(myEditor.getDocument());
        moveOffsetAfter(!brokenOff);
      }
    });
    return true;
  }

  /** Called when the template finishes; success where it was not broken off. */
  protected void moveOffsetAfter(boolean success) {
  }
}
