package com.intellij.lang.javascript;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.jsonSchema.extension.SchemaType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 23: a bundled JSON schema applies to the files named for it.
 */
class EmbeddedJsonSchemaFileProviderTest {
  @TempDir
  Path dir;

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
    assertFalse(provider.isAvailable(file("TSConfig.json")));
    assertFalse(provider.isAvailable(file("tsconfig.base.json")));
    assertSame(schema, provider.getSchemaFile());
    assertEquals("tsconfig.schema.json", provider.getName());
    assertEquals(SchemaType.embeddedSchema, provider.getSchemaType());
    assertFalse(provider.isUserVisible());
  }

  @Test
  void resourceSchemaWithoutNamesMatchesItsOwnName() throws IOException {
    EmbeddedJsonSchemaFileProvider provider =
      new EmbeddedJsonSchemaFileProvider("no-such-schema.json", "Some schema", "https://example.invalid/schema", getClass(), "/schemas/");
    assertNull(provider.getSchemaFile());
    assertTrue(provider.isAvailable(file("no-such-schema.json")));
    assertFalse(provider.isAvailable(file("other.json")));
    assertEquals("Some schema", provider.getPresentableName());
    assertTrue(provider.isUserVisible());
    assertEquals("https://example.invalid/schema", provider.getRemoteSource());
  }
}
