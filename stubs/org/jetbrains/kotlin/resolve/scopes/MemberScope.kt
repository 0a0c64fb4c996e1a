// Stand-in for the Kotlin compiler's MemberScope: the members of a type by name.
package org.jetbrains.kotlin.resolve.scopes

import org.jetbrains.kotlin.descriptors.SimpleFunctionDescriptor
import org.jetbrains.kotlin.incremental.components.LookupLocation
import org.jetbrains.kotlin.name.Name

interface MemberScope {
  val functionNames: Set<Name>

  fun getContributedFunctions(name: Name, location: LookupLocation): Collection<SimpleFunctionDescriptor>
}
