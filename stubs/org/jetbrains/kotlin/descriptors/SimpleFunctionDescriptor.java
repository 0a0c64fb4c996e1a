// Stand-in for the Kotlin compiler's SimpleFunctionDescriptor: a resolved function with its parameters.
package org.jetbrains.kotlin.descriptors;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public interface SimpleFunctionDescriptor extends CallableDescriptor {
  @NotNull List<ValueParameterDescriptor> getValueParameters();
}
