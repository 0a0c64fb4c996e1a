// Stand-in for the Kotlin compiler's LookupLocation: where a member lookup comes from.
package org.jetbrains.kotlin.incremental.components

interface LookupLocation
