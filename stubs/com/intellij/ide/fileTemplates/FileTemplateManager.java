// Stand-in for the host platform's FileTemplateManager: templates from fileTemplates/{code,internal,j2ee}/<name>.ft on the class path.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FileTemplateManager {
  private static final FileTemplateManager ourInstance = new FileTemplateManager();

  public static @NotNull FileTemplateManager getInstance(@NotNull Project project) {
    return ourInstance;
  }

  public @NotNull FileTemplate getCodeTemplate(@NotNull String templateName) {
    return load("code", templateName);
  }

  public @NotNull FileTemplate getInternalTemplate(@NotNull String templateName) {
    return load("internal", templateName);
  }

  private static @NotNull FileTemplate load(@NotNull String kind, @NotNull String templateName) {
    String path = "fileTemplates/" + kind + "/" + templateName + ".ft";
    try (InputStream stream = FileTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
      if (stream == null) throw new IllegalStateException("Template not found: " + path);
      return new FileTemplate(templateName, new String(stream.readAllBytes(), StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot read template " + path, e);
    }
  }
}
