/*
 * Open Symbol implementation backed by a SymbolObjectProperty map. Each getter looks up its key in
 * the data inherited from TscObject and casts the value it finds, computing and caching nothing.
 * Because the class is open, subclasses can reuse these getters.
 */
package com.intellij.lang.typescript.tsc.gen

import java.util.EnumMap

open class SymbolBase(
  data: EnumMap<SymbolObjectProperty, Any?>
) : TscObject<SymbolObjectProperty>(data), Symbol {
  /**
   * escapedName, flags, id and mergeId use non-null casts and throw if their entries are missing,
   * while the other getters return null in that case.
   */
  override val assignmentDeclarationMembers: Map<Int, Declaration>?
    get() = data[SymbolObjectProperty.assignmentDeclarationMembers] as Map<Int, Declaration>?
  override val constEnumOnlyModule: Boolean?
    get() = data[SymbolObjectProperty.constEnumOnlyModule] as Boolean?
  override val declarations: List<Declaration>?
    get() = data[SymbolObjectProperty.declarations] as MutableList<Declaration>?
  override val escapedName: String
    get() = data[SymbolObjectProperty.escapedName] as String
  override val exportSymbol: Symbol?
    get() = data[SymbolObjectProperty.exportSymbol] as Symbol?
  override val exports: Map<String, Symbol>?
    get() = data[SymbolObjectProperty.exports] as MutableMap<String, Symbol>?
  override val flags: Int
    get() = data[SymbolObjectProperty.flags] as Int
  /**
   * The map cast is unchecked for key and value types, so a wrong entry only shows up when it is
   * read as a Symbol.
   */
  override val globalExports: Map<String, Symbol>?
    get() = data[SymbolObjectProperty.globalExports] as MutableMap<String, Symbol>?
  override val id: Int
    get() = data[SymbolObjectProperty.id] as Int
  /**
   * The Boolean? getters return null both when the entry is missing and when it is stored as null,
   * so callers cannot tell these two cases apart.
   */
  override val isAssigned: Boolean?
    get() = data[SymbolObjectProperty.isAssigned] as Boolean?
  override val isReferenced: Int?
    get() = data[SymbolObjectProperty.isReferenced] as Int?
  override val isReplaceableByMethod: Boolean?
    get() = data[SymbolObjectProperty.isReplaceableByMethod] as Boolean?
  override val members: Map<String, Symbol>?
    get() = data[SymbolObjectProperty.members] as MutableMap<String, Symbol>?
  override val mergeId: Int
    get() = data[SymbolObjectProperty.mergeId] as Int
  override val parent: Symbol?
    get() = data[SymbolObjectProperty.parent] as Symbol?
  override val valueDeclaration: Declaration?
    get() = data[SymbolObjectProperty.valueDeclaration] as Declaration?
}
