package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

import com.intellij.platform.workspace.storage.metadata.impl.MetadataStorageBase
import com.intellij.platform.workspace.storage.metadata.model.EntityMetadata
import com.intellij.platform.workspace.storage.metadata.model.FinalClassMetadata
import com.intellij.platform.workspace.storage.metadata.model.OwnPropertyMetadata
import com.intellij.platform.workspace.storage.metadata.model.ValueTypeMetadata

/**
 * Type metadata for the Yarn PnP workspace entities and their entity sources, registered once when
 * the object is first loaded. Each class name and property name is a string matched against the
 * real classes, so renaming a class, nested source, data class or property without editing the
 * matching string here breaks the lookup.
 */
object MetadataStorageImpl : MetadataStorageBase() {
  init {
    // Shared by every property declared as a non-null String or non-null List below.
    val primitiveTypeStringNotNullable = ValueTypeMetadata.SimpleType.PrimitiveType("String", false)
    val primitiveTypeListNotNullable = ValueTypeMetadata.SimpleType.PrimitiveType("List", false)
    // Entity source objects carry a nullable virtualFileUrl (the `true` flag) and are declared as
    // implementing EntitySource.
    addMetadata(
      FinalClassMetadata.ObjectMetadata(
        "com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpFileEntity\$MyEntitySource",
        arrayListOf<OwnPropertyMetadata>(
          OwnPropertyMetadata(
            "virtualFileUrl",
            ValueTypeMetadata.SimpleType.CustomType(
              FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
              true
            ),
            isKey = false,
            isOpen = false,
            withDefault = false,
            isComputable = false
          ),
        ),
        arrayListOf(
          "com.intellij.platform.workspace.storage.EntitySource"
        )
      )
    )
    // Same shape as the file entity source above; the two differ only in the outer entity class
    // that nests them.
    addMetadata(
      FinalClassMetadata.ObjectMetadata(
        "com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpWorkspaceLibraryEntity\$MyEntitySource",
        arrayListOf<OwnPropertyMetadata>(
          OwnPropertyMetadata(
            "virtualFileUrl",
            ValueTypeMetadata.SimpleType.CustomType(
              FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
              true
            ),
            isKey = false,
            isOpen = false,
            withDefault = false,
            isComputable = false
          ),
        ),
        arrayListOf(
          "com.intellij.platform.workspace.storage.EntitySource"
        )
      )
    )
    // The file entity has two non-null properties: its entity source and the URL of the directory
    // holding the pnp file.
    addMetadata(
      EntityMetadata(
        "com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpFileEntity",
        arrayListOf<OwnPropertyMetadata>(
          OwnPropertyMetadata(
            "entitySource",
            ValueTypeMetadata.SimpleType.CustomType(
              FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource"),
              false
            ),
            isKey = false,
            isOpen = false,
            withDefault = false,
            isComputable = false
          ),
          OwnPropertyMetadata(
            "pnpJsFileDirUrl",
            ValueTypeMetadata.SimpleType.CustomType(
              FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
              false
            ),
            isKey = false,
            isOpen = false,
            withDefault = false,
            isComputable = false
          )
        ),
        arrayListOf<String>("com.intellij.platform.workspace.storage.WorkspaceEntity"),
        arrayListOf(),
        dataClassName = "com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpFileEntityData",
        isAbstract = false,
      )
    )
    // The library entity stores its pnp file URL, workspace location and two non-null lists of
    // non-null VirtualFileUrl values, roots and excludedRoots. The order of properties in each
    // list follows the declared order of the entity's fields; none is a key, open, defaulted or
    // computed.
    addMetadata(
      EntityMetadata(
        "com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpWorkspaceLibraryEntity",
        arrayListOf<OwnPropertyMetadata>(
          OwnPropertyMetadata(
            "entitySource",
            ValueTypeMetadata.SimpleType.CustomType(
              FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.EntitySource"),
              false
            ),
            isKey = false,
            isOpen = false,
            withDefault = false,
            isComputable = false
          ),
          OwnPropertyMetadata(
            "pnpJsFileUrl",
            ValueTypeMetadata.SimpleType.CustomType(
              FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
              false
            ),
            isKey = false,
            isOpen = false,
            withDefault = false,
            isComputable = false
          ),
          OwnPropertyMetadata(
            "workspaceLocation",
            primitiveTypeStringNotNullable,
            isKey = false,
            isOpen = false,
            withDefault = false,
            isComputable = false
          ),
          OwnPropertyMetadata(
            "roots",
            ValueTypeMetadata.ParameterizedType(
              primitiveTypeListNotNullable,
              arrayListOf(
                ValueTypeMetadata.SimpleType.CustomType(
                  FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
                  false
                ),
              )
            ),
            isKey = false,
            isOpen = false,
            withDefault = false,
            isComputable = false
          ),
          OwnPropertyMetadata(
            "excludedRoots",
            ValueTypeMetadata.ParameterizedType(
              primitiveTypeListNotNullable,
              arrayListOf(
                ValueTypeMetadata.SimpleType.CustomType(
                  FinalClassMetadata.KnownClass("com.intellij.platform.workspace.storage.url.VirtualFileUrl"),
                  false
                ),
              )
            ),
            isKey = false,
            isOpen = false,
            withDefault = false,
            isComputable = false
          )
        ),
        arrayListOf<String>("com.intellij.platform.workspace.storage.WorkspaceEntity"),
        arrayListOf(),
        dataClassName = "com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel.YarnPnpWorkspaceLibraryEntityData",
        isAbstract = false,
      )
    )
  }
}
