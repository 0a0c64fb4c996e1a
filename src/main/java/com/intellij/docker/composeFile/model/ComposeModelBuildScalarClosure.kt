/*
 * When build is given as a scalar, its value is typed as a reference to a local folder.
 */
package com.intellij.docker.composeFile.model

import org.jetbrains.yaml.meta.model.Field

internal object ComposeModelBuildScalarClosure : (Field) -> Unit {
  override fun invoke(field: Field) {
    field.withRelationSpecificType(Field.Relation.SCALAR_VALUE, LocalFolderReferenceType("build:<scalar>"))
  }
}
