// Stand-in for the Kotlin compiler's Variance: the position a type is rendered in.
package org.jetbrains.kotlin.types;

public enum Variance {
  INVARIANT
}
