// Stand-in for the Kotlin compiler's NoLookupLocation: lookups that record no location.
package org.jetbrains.kotlin.incremental.components

enum class NoLookupLocation : LookupLocation {
  FROM_BACKEND
}
