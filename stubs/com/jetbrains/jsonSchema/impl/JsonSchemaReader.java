// Stand-in for the JSON Schema support's JsonSchemaReader: reads a schema file's JSON into its root JsonSchemaObject.
package com.jetbrains.jsonSchema.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaReader {
  private final VirtualFile myFile;

  public JsonSchemaReader(@NotNull VirtualFile file) {
    myFile = file;
  }

  /** The schema's root, or null when the file's text is no JSON object. */
  public @Nullable JsonSchemaObject read(@NotNull PsiFile file) {
    try {
      JsonNode root = new ObjectMapper().readTree(file.getText());
      return root != null && root.isObject() ? new JsonSchemaObject(root, root, "/") : null;
    }
    catch (JsonProcessingException e) {
      return null;
    }
  }
}
