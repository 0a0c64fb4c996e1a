// Stand-in for the Kotlin compiler's DeclarationDescriptor: a resolved declaration.
package org.jetbrains.kotlin.descriptors;

public interface DeclarationDescriptor {
}
