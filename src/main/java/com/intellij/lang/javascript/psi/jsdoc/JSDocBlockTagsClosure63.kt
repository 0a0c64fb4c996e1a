/*
 * Function object whose invoke, by Kotlin delegation, runs the passed visitor's visitTutorialTag
 * on the passed tag.
 */
package com.intellij.lang.javascript.psi.jsdoc

import kotlin.reflect.KFunction2

internal object JSDocBlockTagsClosure63 : KFunction2<JSDocCommentVisitor, JSDocTag, Unit> by JSDocCommentVisitor::visitTutorialTag
