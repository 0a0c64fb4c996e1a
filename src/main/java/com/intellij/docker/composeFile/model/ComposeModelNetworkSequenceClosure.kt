/*
 * Types each item of a network sequence as a reference to a network.
 */
package com.intellij.docker.composeFile.model

import org.jetbrains.yaml.meta.model.Field

internal object ComposeModelNetworkSequenceClosure : (Field) -> Unit {
  override fun invoke(field: Field) {
    field.withRelationSpecificType(Field.Relation.SEQUENCE_ITEM, NetworkReferenceType())
  }
}
