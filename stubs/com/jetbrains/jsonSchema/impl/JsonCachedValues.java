// Stand-in for the JSON Schema support's JsonCachedValues: the root schema object read from a schema file.
package com.jetbrains.jsonSchema.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;

public final class JsonCachedValues {
  private JsonCachedValues() {
  }

  /** The schema's root, or null when the file can't be read or holds no JSON object. */
  public static @Nullable JsonSchemaObject getSchemaObject(@NotNull VirtualFile schemaFile, @NotNull Project project) {
    try {
      JsonNode root = new ObjectMapper().readTree(schemaFile.contentsToByteArray());
      return root != null && root.isObject() ? new JsonSchemaObject(root, root, "/") : null;
    }
    catch (IOException e) {
      return null;
    }
  }
}
