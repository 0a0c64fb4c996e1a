// Stand-in for the JSON-schema plug-in's JsonSchemaProviderFactory: gives the schema providers of a project; finds schema files among resources.
package com.jetbrains.jsonSchema.extension;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URL;
import java.util.List;

public interface JsonSchemaProviderFactory {
  @NotNull List<JsonSchemaFileProvider> getProviders(@NotNull Project project);

  /**
   * The resource at path, looked up through the class, or null when there is none.
   */
  static @Nullable VirtualFile getResourceFile(@NotNull Class<?> baseClass, @NotNull String resourcePath) {
    URL url = baseClass.getResource(resourcePath);
    return url == null ? null : VfsUtil.findFileByURL(url);
  }
}
