// Stand-in for the host platform's RenameDialog: asks for an element's new name, offering the names the registered providers suggest, and renames the element and its usages with it,
// and the elements its rename processor renames along (overriding members, an accessor's partner), each with its usages.
package com.intellij.refactoring.rename;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.refactoring.util.CommonRefactoringUtil;
import com.intellij.ui.DocumentAdapter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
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
      Map<PsiElement, String> allRenames = new LinkedHashMap<>();
      allRenames.put(myElement, newName);
      RenamePsiElementProcessor.forElement(myElement).prepareRenaming(myElement, newName, allRenames, GlobalSearchScope.projectScope(myProject));
      // as in the host, a name taken beside a file or folder is refused before anything changes, and the dialog stays open (a file
      // in memory has nothing beside it)
      for (Map.Entry<PsiElement, String> rename : allRenames.entrySet()) {
        if (rename.getKey() instanceof PsiFileSystemItem item && item.getVirtualFile().getParent() != null &&
            item.getVirtualFile().getParent().findChild(rename.getValue()) != null) {
          CommonRefactoringUtil.showErrorHint(myProject, null, "'" + rename.getValue() + "' already exists", "Rename", null);
          return;
        }
      }
      // the usages are found by the old names, then renamed with their elements; a usage of two of them is renamed once
      Map<PsiElement, Collection<PsiReference>> usages = new LinkedHashMap<>();
      Set<Pair<PsiElement, TextRange>> found = new HashSet<>();
      for (PsiElement element : allRenames.keySet()) {
        usages.put(element, ReferencesSearch.search(element, GlobalSearchScope.projectScope(myProject)).findAll());
        usages.get(element).removeIf(usage -> !found.add(Pair.create(usage.getElement(), usage.getRangeInElement())));
      }
      WriteCommandAction.runWriteCommandAction(myProject, "Rename", null, () -> {
        for (Map.Entry<PsiElement, String> rename : allRenames.entrySet()) {
          // a path that names a file through its folder (a folder's index or a package's main file) is bound to the renamed file; a
          // path names the file itself where its last segment is looked up in the file's folder
          List<PsiReference> throughFolder = new ArrayList<>();
          for (PsiReference usage : usages.get(rename.getKey())) {
            if (rename.getKey() instanceof PsiFile file && usage instanceof FileReference segment && !segment.getContexts().contains(file.getParent())) {
              throughFolder.add(usage);
            }
            else {
              usage.handleElementRename(rename.getValue());
            }
          }
          ((PsiNamedElement)rename.getKey()).setName(rename.getValue());
          for (PsiReference usage : throughFolder) usage.bindToElement(rename.getKey());
        }
      });
    }
    super.doOKAction();
  }

  public @NotNull String getNewName() {
    return String.valueOf(myNameField.getEditor().getItem()).trim();
  }
}
