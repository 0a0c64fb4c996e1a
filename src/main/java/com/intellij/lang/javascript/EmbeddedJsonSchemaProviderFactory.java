/*
 * Registers three JSON schemas bundled with the plug-in, one each for tsconfig.json, jsconfig.json
 * and package.json; getProviders returns the same fixed set for any project without looking at it.
 */
package com.intellij.lang.javascript;

import com.intellij.openapi.project.Project;
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider;
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The bundled schemas of the JavaScript configuration files: tsconfig.json, jsconfig.json and package.json, each read from
 * the plug-in's schemas folder.
 */
public final class EmbeddedJsonSchemaProviderFactory implements JsonSchemaProviderFactory {
  /**
   * Folder passed to all three providers together with EmbeddedJsonSchemaFileProvider.class as the
   * base the schema files are loaded against.
   */
  private static final String SCHEMAS_PATH = "/schemas/";

  @Override
  public @NotNull List<JsonSchemaFileProvider> getProviders(@NotNull Project project) {
    // Each entry names a bundled schema file and the configuration file it belongs to; List.of
    // makes the returned list unmodifiable.
    return List.of(
      new EmbeddedJsonSchemaFileProvider("tsconfig.schema.json", "tsconfig.json", "https://json.schemastore.org/tsconfig",
                                         EmbeddedJsonSchemaFileProvider.class, SCHEMAS_PATH, "tsconfig.json"),
      new EmbeddedJsonSchemaFileProvider("jsconfig.schema.json", "jsconfig.json", "https://json.schemastore.org/jsconfig",
                                         EmbeddedJsonSchemaFileProvider.class, SCHEMAS_PATH, "jsconfig.json"),
      new EmbeddedJsonSchemaFileProvider("package.schema.json", "package.json", "https://json.schemastore.org/package",
                                         EmbeddedJsonSchemaFileProvider.class, SCHEMAS_PATH, "package.json"));
  }
}
