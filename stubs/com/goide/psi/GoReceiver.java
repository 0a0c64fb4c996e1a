// Stand-in for the Go plug-in's GoReceiver: the receiver of a method.
package com.goide.psi;

public interface GoReceiver extends GoNamedElement {
}
