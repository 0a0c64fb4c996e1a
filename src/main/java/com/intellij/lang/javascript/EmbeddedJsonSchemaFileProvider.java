/*
 * Provides a bundled JSON schema, loaded either from a class resource or from a given file, for
 * files whose plain name is in a fixed set of names. Only providers given a presentable name are
 * shown to the user, and the remote source URL is passed through unchanged.
 */
package com.intellij.lang.javascript;

import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.jsonSchema.extension.JsonSchemaFileProvider;
import com.jetbrains.jsonSchema.extension.JsonSchemaProviderFactory;
import com.jetbrains.jsonSchema.extension.SchemaType;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmbeddedJsonSchemaFileProvider implements JsonSchemaFileProvider {

  private final VirtualFile mySchemaFile;
  @NlsSafe private final String myFilename;
  @Nullable private final String myRemoteSourceUrl;
  private final @Nullable @NlsContexts.ListItem String myPresentableName;
  private final @NotNull Set<String> myUserFilename;

  public EmbeddedJsonSchemaFileProvider(@NonNls @NotNull @NlsSafe String resourceName,
                                        @Nullable @NlsContexts.ListItem String presentableName,
                                        @Nullable String remoteSourceUrl,
                                        @NotNull Class clazz,
                                        @NotNull @NonNls String pathToFilename,
                                        @NonNls String @NotNull ... userFilename) {
    myFilename = resourceName;
    myRemoteSourceUrl = remoteSourceUrl;
    // With no user file names, the schema applies to files named like the resource itself. Set.of
    // rejects duplicate names by throwing.
    myUserFilename = userFilename.length == 0 ? Collections.singleton(resourceName) : Set.of(userFilename);
    // The path and file name are joined directly, so pathToFilename needs a trailing separator, as
    // in "/schemas/" + "a.json".
    mySchemaFile = JsonSchemaProviderFactory.getResourceFile(clazz, pathToFilename + myFilename);

    myPresentableName = presentableName;
  }

  public EmbeddedJsonSchemaFileProvider(@NotNull VirtualFile schemaFile, @NonNls String @NotNull ... userFilename) {
    mySchemaFile = schemaFile;
    myFilename = schemaFile.getName();
    // There is no fallback here, so an empty name list gives a provider that matches no file.
    myUserFilename = Set.of(userFilename);
    myPresentableName = null;
    myRemoteSourceUrl = null;
  }

  @Override
  public boolean isAvailable(@NotNull VirtualFile file) {
    // Only the file name is compared, so a matching name in any directory counts.
    return myUserFilename.contains(file.getName());
  }

  @NotNull
  @Override
  public String getName() {
    return myFilename;
  }

  @Override
  public @Nullable VirtualFile getSchemaFile() {
    return mySchemaFile;
  }

  @NotNull
  @Override
  public SchemaType getSchemaType() {
    return SchemaType.embeddedSchema;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return myPresentableName == null ? getName() : myPresentableName;
  }

  @Override
  public boolean isUserVisible() {
    // The file-based constructor leaves the presentable name null, so providers built that way are
    // hidden.
    return myPresentableName != null;
  }

  @Nullable
  @Override
  public String getRemoteSource() {
    return myRemoteSourceUrl;
  }
}
