// Stand-in for the JSON-schema plug-in's JsonSchemaFileProvider: one schema and the files it applies to.
package com.jetbrains.jsonSchema.extension;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JsonSchemaFileProvider {
  boolean isAvailable(@NotNull VirtualFile file);

  @NotNull String getName();

  @Nullable VirtualFile getSchemaFile();

  @NotNull SchemaType getSchemaType();

  default @NotNull String getPresentableName() {
    return getName();
  }

  default boolean isUserVisible() {
    return true;
  }

  default @Nullable String getRemoteSource() {
    return null;
  }
}
