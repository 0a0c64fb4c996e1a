// Stand-in for the Kotlin plug-in's getReturnTypeReference: the declared return or property type of a callable.
package org.jetbrains.kotlin.idea.quickfix.createFromUsage.callableBuilder

import org.jetbrains.kotlin.psi.KtCallableDeclaration
import org.jetbrains.kotlin.psi.KtTypeReference

fun getReturnTypeReference(declaration: KtCallableDeclaration): KtTypeReference? = declaration.typeReference
