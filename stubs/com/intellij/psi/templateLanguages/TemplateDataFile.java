// Stand-in for the host platform's TemplateDataFile: the template-data (XML) view of a template-language file.
package com.intellij.psi.templateLanguages;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlFile;
import org.jetbrains.annotations.NotNull;

public abstract class TemplateDataFile extends PsiFileImpl implements XmlFile {
  protected TemplateDataFile(@NotNull IElementType type, @NotNull FileViewProvider viewProvider) {
    super(type, type, viewProvider);
  }
}
