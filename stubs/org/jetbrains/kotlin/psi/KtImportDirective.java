// Stand-in for the Kotlin plug-in's KtImportDirective: one import directive.
package org.jetbrains.kotlin.psi;

public interface KtImportDirective extends KtElement, KtImportInfo {
}
