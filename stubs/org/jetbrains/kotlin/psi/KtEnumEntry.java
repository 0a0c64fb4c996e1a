// Stand-in for the Kotlin plug-in's KtEnumEntry: an entry of an enum class.
package org.jetbrains.kotlin.psi;

public interface KtEnumEntry extends KtClass {
}
