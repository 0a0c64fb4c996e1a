/*
 * Keys for symbol data maps, and SymbolObjectFactory's key type. EnumMap iterates in declaration
 * order, so reordering these constants changes that iteration order.
 */
package com.intellij.lang.typescript.tsc.gen

enum class SymbolObjectProperty : TscObjectProperty {
  assignmentDeclarationMembers,
  constEnumOnlyModule,
  declarations,
  escapedName,
  exportSymbol,
  exports,
  flags,
  globalExports,
  id,
  isAssigned,
  isReferenced,
  isReplaceableByMethod,
  links,
  members,
  mergeId,
  parent,
  valueDeclaration
}
