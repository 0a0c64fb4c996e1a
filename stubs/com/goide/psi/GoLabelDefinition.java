// Stand-in for the Go plug-in's GoLabelDefinition: a label name.
package com.goide.psi;

public interface GoLabelDefinition extends GoNamedElement {
}
