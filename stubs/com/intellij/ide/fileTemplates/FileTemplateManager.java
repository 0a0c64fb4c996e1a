// Stand-in for the host platform's FileTemplateManager: templates from fileTemplates/{code,internal,j2ee}/<name>.ft on the class path.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * getInstance ignores its project and returns one shared manager, where the platform keeps one per
 * project; each call reads the template afresh from class-path resources.
 */
public class FileTemplateManager {
  private static final FileTemplateManager ourInstance = new FileTemplateManager();

  /** The properties a template file's variables default to, kept with its file view provider. */
  public static final com.intellij.openapi.util.Key<java.util.Properties> DEFAULT_TEMPLATE_PROPERTIES = com.intellij.openapi.util.Key.create("DEFAULT_TEMPLATE_PROPERTIES");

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
