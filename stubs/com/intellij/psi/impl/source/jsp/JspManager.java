// Stand-in for the JSP plug-in's JspManager: the tag libraries of a project's JSP files. No tag library is read here, so
// a file has no JSP actions library.
package com.intellij.psi.impl.source.jsp;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.xml.XmlNSDescriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JspManager {
  private static final JspManager ourInstance = new JspManager();

  public static @NotNull JspManager getInstance(@NotNull Project project) {
    return ourInstance;
  }

  public @Nullable XmlNSDescriptor getActionsLibrary(@Nullable PsiFile file) {
    return null;
  }
}
