/*
 * Holds the mutable flags that tune minimatch parsing and matching, and renders only the flags
 * that are set.
 */
package com.intellij.util.text.minimatch

data class MinimatchOptions
constructor(
  var allowWindowsPaths: Boolean = false,
  var nocomment: Boolean = false,
  var nonegate: Boolean = false,
  var nobrace: Boolean = false,
  var noglobstar: Boolean = false,
  var nocase: Boolean = false,
  var dot: Boolean = false,
  var noext: Boolean = false,
  var matchBase: Boolean = false,
  var flipNegate: Boolean = false)
{

  override fun toString(): String {
    val sb = StringBuilder()
    appendIfTrue(sb, "allowWindowsPaths", this.allowWindowsPaths)
    appendIfTrue(sb, "nocomment", this.nocomment)
    appendIfTrue(sb, "nonegate", this.nonegate)
    appendIfTrue(sb, "nobrace", this.nobrace)
    appendIfTrue(sb, "noglobstar", this.noglobstar)
    appendIfTrue(sb, "nocase", this.nocase)
    appendIfTrue(sb, "dot", this.dot)
    appendIfTrue(sb, "noext", this.noext)
    appendIfTrue(sb, "matchBase", this.matchBase)
    appendIfTrue(sb, "flipNegate", this.flipNegate)
    // With every flag false nothing was appended, and trimming two characters from an empty
    // builder would fail, so the bare brackets are returned.
    if (sb.isEmpty()) {
      return "[]"
    }
    // With nocase and dot set, the builder holds "nocase, dot, "; "[" goes in front, the final ",
    // " is cut, and "]" gives "[nocase, dot]".
    sb.insert(0, "[").setLength(sb.length - 2);
    sb.append("]")
    return sb.toString();
  }

}

/**
 * Appends the name followed by a separator only when the flag is true; toString removes the last
 * separator.
 */
internal fun appendIfTrue(sb: StringBuilder, name: String, value: Boolean) {
  if (value) {
    sb.append(name).append(", ")
  }
}
