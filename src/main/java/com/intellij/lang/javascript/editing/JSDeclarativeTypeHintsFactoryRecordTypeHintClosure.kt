/*
 * Renders a record type as a collapsible inlay hint: the member list sits between brace toggle
 * buttons, and each member is drawn by the factory's helper for its signature kind.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.CollapsiblePresentationTreeBuilder
import com.intellij.lang.javascript.psi.JSRecordType

internal class JSDeclarativeTypeHintsFactoryRecordTypeHintClosure : (CollapsiblePresentationTreeBuilder) -> Unit {
  private val typeMembers: List<JSRecordType.TypeMember>

  constructor(typeMembers: List<JSRecordType.TypeMember>) {
    this.typeMembers = typeMembers
  }

  override fun invoke(collapsibleList: CollapsiblePresentationTreeBuilder) {
    collapsibleList.toggleButton { text("{") }
    with(JSDeclarativeTypeHintsFactory) {
      // Each member lambda passes its receiver builder to the helper matching the member's kind,
      // and the separator lambda adds a comma between neighbouring members.
      join(collapsibleList, typeMembers, { typeMember ->
        when (typeMember) {
          is JSRecordType.CallSignature -> recordTypeCallSignatureTypeHint(this, typeMember)
          is JSRecordType.IndexSignature -> recordTypeIndexSignatureTypeHint(this, typeMember)
          is JSRecordType.PropertySignature -> recordTypePropertySignature(this, typeMember)
        }
      }, { text(", ") })
    }
    collapsibleList.toggleButton { text("}") }
  }
}
