/*
 * Base node contract: integer kind and flags, a text range, and nullable id, parent and original
 * links.
 */
package com.intellij.lang.typescript.tsc.gen

interface Node
  : ReadonlyTextRange{
  val kind: Int

  val flags: Int

  val modifierFlagsCache: Int

  val transformFlags: Int

  val id: Int?

  val parent: Node?

  val original: Node?

  val emitNode: Any?
}
