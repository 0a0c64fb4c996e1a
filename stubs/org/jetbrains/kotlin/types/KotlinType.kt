// Stand-in for the Kotlin compiler's KotlinType: a resolved type with the members it declares.
package org.jetbrains.kotlin.types

import org.jetbrains.kotlin.resolve.scopes.MemberScope

abstract class KotlinType {
  abstract val memberScope: MemberScope
}
