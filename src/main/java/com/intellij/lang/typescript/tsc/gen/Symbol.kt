/*
 * Read-only view of a symbol: its escaped name, Int flags, id and mergeId, its declarations,
 * parent and export symbol, and name-keyed tables of members, exports and global exports.
 */
package com.intellij.lang.typescript.tsc.gen

interface Symbol {
  val assignmentDeclarationMembers: Map<Int, Declaration>?
  val constEnumOnlyModule: Boolean?
  val declarations: List<Declaration>?
  val escapedName: String
  val exportSymbol: Symbol?
  val exports: Map<String, Symbol>?
  val flags: Int
  val globalExports: Map<String, Symbol>?
  val id: Int
  val isAssigned: Boolean?
  val isReferenced: Int?
  val isReplaceableByMethod: Boolean?
  val members: Map<String, Symbol>?
  val mergeId: Int
  val parent: Symbol?
  val valueDeclaration: Declaration?
}
