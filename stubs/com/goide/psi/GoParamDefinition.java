// Stand-in for the Go plug-in's GoParamDefinition: a parameter name.
package com.goide.psi;

public interface GoParamDefinition extends GoNamedElement {
}
