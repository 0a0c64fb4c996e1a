// Stand-in for the Kotlin compiler's ValueParameterDescriptor: a resolved function parameter.
package org.jetbrains.kotlin.descriptors;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.kotlin.types.KotlinType;

public interface ValueParameterDescriptor extends CallableDescriptor {
  @Nullable KotlinType getVarargElementType();
}
