/*
 * Checks EmbeddedJsonSchemaFileProvider in two forms: built from a schema file with the names it
 * applies to, and built from a resource name with no file names. It also checks the factory
 * registered under JavaScript.JsonSchema.ProviderFactory. That factory must match tsconfig.json,
 * jsconfig.json and package.json to one schema each, and other.json to none.
 */
package com.intellij.lang.javascript;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider;
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory;
import com.jetbrains.jsonSchema.extension.SchemaType;
import host.Launcher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A bundled JSON schema applies to the files named for it; the registered factory gives tsconfig.json, jsconfig.json
 * and package.json each its own.
 */
class EmbeddedJsonSchemaFileProviderTest {
  @TempDir
  Path dir;

  /**
   * Writes an empty JSON object under the given name and returns its virtual file, so every name
   * checked is a real file in the temporary folder. Writing the same name twice overwrites the
   * file.
   */
  private VirtualFile file(String name) throws IOException {
    Path path = Files.writeString(dir.resolve(name), "{}");
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  @Test
  void schemaAppliesToExactFileNames() throws IOException {
    VirtualFile schema = file("tsconfig.schema.json");
    EmbeddedJsonSchemaFileProvider provider = new EmbeddedJsonSchemaFileProvider(schema, "tsconfig.json", "jsconfig.json");
    assertTrue(provider.isAvailable(file("tsconfig.json")));
    assertTrue(provider.isAvailable(file("jsconfig.json")));
    // Matching is by exact name, so a different case or an extra segment in the name does not
    // match.
    assertFalse(provider.isAvailable(file("TSConfig.json")));
    assertFalse(provider.isAvailable(file("tsconfig.base.json")));
    assertSame(schema, provider.getSchemaFile());
    // The provider's name is the schema file's name.
    assertEquals("tsconfig.schema.json", provider.getName());
    assertEquals(SchemaType.embeddedSchema, provider.getSchemaType());
    assertFalse(provider.isUserVisible());
  }

  @Test
  void registeredFactoryGivesTheConfigFilesTheirSchemas() throws IOException {
    List<VirtualFile> files = List.of(file("tsconfig.json"), file("jsconfig.json"), file("package.json"), file("other.json"));
    Project project = Launcher.run(new String[]{dir.toString()}).getProject();
    List<JsonSchemaFileProvider> providers = new ExtensionPointName<JsonSchemaProviderFactory>("JavaScript.JsonSchema.ProviderFactory")
      .getExtensionList().stream().filter(EmbeddedJsonSchemaProviderFactory.class::isInstance).findFirst().orElseThrow().getProviders(project);
    // Lists, for each file in order, the names of the providers that accept it. The expected list
    // has one name per config file and an empty list for other.json, so no two providers claim the
    // same file.
    List<List<String>> matched = files.stream()
      .map(file -> providers.stream().filter(provider -> provider.isAvailable(file)).map(JsonSchemaFileProvider::getName).toList()).toList();
    assertEquals(List.of(List.of("tsconfig.schema.json"), List.of("jsconfig.schema.json"), List.of("package.schema.json"), List.of()), matched);
    // Every provider the factory returns must find its bundled schema file.
    providers.forEach(provider -> assertNotNull(provider.getSchemaFile(), provider.getName()));
  }

  @Test
  void resourceSchemaWithoutNamesMatchesItsOwnName() throws IOException {
    EmbeddedJsonSchemaFileProvider provider =
      new EmbeddedJsonSchemaFileProvider("no-such-schema.json", "Some schema", "https://example.invalid/schema", getClass(), "/schemas/");
    // No resource is found under /schemas/, so no schema file comes back. Availability still
    // works, matched on the resource name no-such-schema.json.
    assertNull(provider.getSchemaFile());
    assertTrue(provider.isAvailable(file("no-such-schema.json")));
    assertFalse(provider.isAvailable(file("other.json")));
    assertEquals("Some schema", provider.getPresentableName());
    assertTrue(provider.isUserVisible());
    assertEquals("https://example.invalid/schema", provider.getRemoteSource());
  }
}
