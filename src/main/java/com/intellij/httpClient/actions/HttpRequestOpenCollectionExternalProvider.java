package com.intellij.httpClient.actions;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.NlsActions;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

/**
 * Adds example request files from outside the built-in collection to the open-collection popup. They are listed among the
 * "other" examples.
 */
public interface HttpRequestOpenCollectionExternalProvider {
  ExtensionPointName<HttpRequestOpenCollectionExternalProvider> EP_NAME =
    ExtensionPointName.create("com.intellij.httpClient.openCollectionExternalProvider");

  static @NotNull List<HttpRequestOpenCollectionExternalProvider> getProviders() {
    return EP_NAME.getExtensionList();
  }

  /**
   * The files to list, by the name shown in the popup.
   */
  @NotNull Map<@NlsActions.ActionText String, VirtualFile> provideCollectionFiles();
}
