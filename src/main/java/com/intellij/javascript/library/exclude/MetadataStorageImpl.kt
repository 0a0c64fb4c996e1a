/*
 * Registers workspace-storage metadata for JsExcludeEntity and its MyEntitySource entity source
 * with the MetadataStorageBase registry. Each entry names its class by a fully qualified string,
 * lists that class's own properties with their value types and flags, and lists its supertypes.
 * The source entry is object metadata that implements EntitySource. The entity entry extends
 * WorkspaceEntity and names JsExcludeEntityData as its data class. Both entries are written as
 * plain strings and positional flags, so they must be edited together with the classes they
 * describe.
 */
package com.intellij.javascript.library.exclude

import com.intellij.platform.workspace.storage.metadata.impl.MetadataStorageBase
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.metadata.model.FinalClassMetadata
import com.intellij.platform.workspace.storage.metadata.model.OwnPropertyMetadata
import com.intellij.platform.workspace.storage.metadata.model.StorageClassMetadata
import com.intellij.platform.workspace.storage.metadata.model.ValueTypeMetadata

/**
 * As a Kotlin object, its init block runs once, on first access, so each entry is added a single
 * time.
 */
internal object MetadataStorageImpl : MetadataStorageBase() {
  /**
   * The source's virtualFileUrl is declared with a nullable VirtualFileUrl type (the true flag),
   * while the entity's entitySource and excludeUrl are both non-null (false).
   */
  init {
    //region JsExcludeEntity$MyEntitySource
    addMetadata(
        FinalClassMetadata.ObjectMetadata(
          "com.intellij.javascript.library.exclude.JsExcludeEntity\$MyEntitySource",
          listOf(
            OwnPropertyMetadata(
              "virtualFileUrl",
              ValueTypeMetadata.SimpleType.CustomType(
                FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl") as StorageClassMetadata,
                true
              ),
              false,
              false,
              false,
              false
            ),
          ),
          listOf("com.intellij.platform.workspace.storage.EntitySource")
        )
    )
    //endregion

    //region JsExcludeEntity
    addMetadata(
        EntityMetadata(
          "com.intellij.javascript.library.exclude.JsExcludeEntity",
          listOf(
            OwnPropertyMetadata(
              "entitySource",
              ValueTypeMetadata.SimpleType.CustomType(
                FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource") as StorageClassMetadata,
                false
              ),
              false,
              false,
              false,
              false
            ),
            OwnPropertyMetadata(
              "excludeUrl",
              ValueTypeMetadata.SimpleType.CustomType(
                FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl") as StorageClassMetadata,
                false
              ),
              false,
              false,
              false,
              false
            ),
          ),
          listOf("com.intellij.platform.workspace.storage.WorkspaceEntity"),
          emptyList(),
          "com.intellij.javascript.library.exclude.JsExcludeEntityData",
          false
        )
    )
    //endregion
  }
}
