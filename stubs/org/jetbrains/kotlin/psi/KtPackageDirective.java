// Stand-in for the Kotlin plug-in's KtPackageDirective: the package directive of a Kotlin file.
package org.jetbrains.kotlin.psi;

public interface KtPackageDirective extends KtElement {
}
