// Stand-in for the YAML plug-in's YamlRecursivePsiElementVisitor: visits a YAML file's documents, mappings, key-value pairs and
// sequences, depth first.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public abstract class YamlRecursivePsiElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(@NotNull PsiElement element) {
    if (element instanceof YAMLFile) {
      for (YAMLDocument document : ((YAMLFile)element).getDocuments()) {
        if (document.getTopLevelValue() != null) visitDocument(document);
      }
    }
    else if (element instanceof YAMLMapping) {
      for (YAMLKeyValue keyValue : ((YAMLMapping)element).getKeyValues()) visitKeyValue(keyValue);
    }
    else if (element instanceof YAMLSequence) {
      for (YAMLSequenceItem item : ((YAMLSequence)element).getItems()) {
        if (item.getValue() != null) visitElement(item.getValue());
      }
    }
  }

  /** Visits a document that has a top-level value. */
  public void visitDocument(@NotNull YAMLDocument document) {
    if (document.getTopLevelValue() != null) visitElement(document.getTopLevelValue());
  }

  public void visitKeyValue(@NotNull YAMLKeyValue keyValue) {
    if (keyValue.getValue() != null) visitElement(keyValue.getValue());
  }
}
