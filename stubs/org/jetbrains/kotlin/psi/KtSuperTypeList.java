// Stand-in for the Kotlin plug-in's KtSuperTypeList: the supertypes in a class header.
package org.jetbrains.kotlin.psi;

public interface KtSuperTypeList extends KtElement {
}
