// Stand-in for the Go plug-in's GoImportSpec: one import of an import declaration.
package com.goide.psi;

public interface GoImportSpec extends GoNamedElement {
}
