// Stand-in for the host platform's PropertyGraph: makes observable properties (the stand-in keeps no dependencies between them).
package com.intellij.openapi.observable.properties

class PropertyGraph {
  fun <T> property(initial: T): AtomicProperty<T> = AtomicProperty(initial)
}
