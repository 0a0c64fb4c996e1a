// Stand-in for the Kotlin plug-in's resolveType: the type of an expression; the stand-in host has no Kotlin analysis, so none is known.
package org.jetbrains.kotlin.idea.core

import org.jetbrains.kotlin.psi.KtExpression
import org.jetbrains.kotlin.types.KotlinType

fun KtExpression.resolveType(): KotlinType? = null
