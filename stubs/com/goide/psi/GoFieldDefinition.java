// Stand-in for the Go plug-in's GoFieldDefinition: a field name of a struct.
package com.goide.psi;

public interface GoFieldDefinition extends GoNamedElement {
}
