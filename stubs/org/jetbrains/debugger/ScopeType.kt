// Stand-in for the script debugger's ScopeType: the kind of a scope in a frame's scope chain.
package org.jetbrains.debugger

enum class ScopeType {
  GLOBAL, LOCAL, WITH, CLOSURE, CATCH, LIBRARY, CLASS, INSTANCE, BLOCK, SCRIPT, UNKNOWN
}
