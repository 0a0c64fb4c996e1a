// Stand-in for the YAML plug-in's YAMLFile: a YAML file and its documents.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface YAMLFile extends PsiFile {
  @NotNull List<YAMLDocument> getDocuments();
}
