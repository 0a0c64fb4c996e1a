// Stand-in for the Kotlin compiler's CallableDescriptor: a resolved function, constructor or property.
package org.jetbrains.kotlin.descriptors;

public interface CallableDescriptor extends DeclarationDescriptor {
}
