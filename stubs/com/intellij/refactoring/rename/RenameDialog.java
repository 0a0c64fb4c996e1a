// Stand-in for the host platform's RenameDialog: asks for an element's new name, offering the names the registered providers suggest, and renames the element and its usages with it.
package com.intellij.refactoring.rename;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.ui.DocumentAdapter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class RenameDialog extends DialogWrapper {
  private final @NotNull Project myProject;
  private final @NotNull PsiElement myElement;
  private final JComboBox<String> myNameField;

  public RenameDialog(@NotNull Project project, @NotNull PsiElement psiElement, @Nullable PsiElement nameSuggestionContext, @Nullable Editor editor) {
    super(project);
    myProject = project;
    myElement = psiElement;
    myNameField = new JComboBox<>(getSuggestedNames(psiElement, nameSuggestionContext));
    myNameField.setEditable(true);
    myNameField.setSelectedItem(psiElement instanceof PsiNamedElement ? ((PsiNamedElement)psiElement).getName() : "");
    // as in the host, OK is enabled only while the name is not empty
    ((JTextComponent)myNameField.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(@NotNull DocumentEvent e) {
        setOKActionEnabled(!getNewName().isEmpty());
      }
    });
    setOKActionEnabled(!getNewName().isEmpty());
    setTitle("Rename");
    init();
  }

  /** The names the registered name-suggestion providers add for the element, in their order. */
  private static String @NotNull [] getSuggestedNames(@NotNull PsiElement element, @Nullable PsiElement nameSuggestionContext) {
    Set<String> result = new LinkedHashSet<>();
    for (NameSuggestionProvider provider : NameSuggestionProvider.EP_NAME.getExtensionList()) {
      provider.getSuggestedNames(element, nameSuggestionContext, result);
    }
    return result.toArray(new String[0]);
  }

  @Override
  protected @Nullable JComponent createCenterPanel() {
    return myNameField;
  }

  @Override
  protected void doOKAction() {
    String newName = String.valueOf(myNameField.getEditor().getItem());
    if (myElement instanceof PsiNamedElement && !newName.equals(((PsiNamedElement)myElement).getName())) {
      // the usages are found by the old name, then renamed with the element
      Collection<PsiReference> usages = ReferencesSearch.search(myElement, GlobalSearchScope.projectScope(myProject)).findAll();
      WriteCommandAction.runWriteCommandAction(myProject, "Rename", null, () -> {
        for (PsiReference usage : usages) usage.handleElementRename(newName);
        ((PsiNamedElement)myElement).setName(newName);
      });
    }
    super.doOKAction();
  }

  public @NotNull String getNewName() {
    return String.valueOf(myNameField.getEditor().getItem()).trim();
  }
}
