/*
 * Represents one test or suite call found in a JS test file, keeping the call, its callee
 * reference and an optional name argument. The name pattern is built lazily from the name
 * argument, or from the plain name when there is none. testTreePathPatterns follows parent links
 * to list the patterns from the root down to this element.
 */
package com.intellij.javascript.testFramework.nodejs.testRunner

import com.intellij.javascript.testFramework.AbstractTestStructureElement
import com.intellij.javascript.testFramework.util.JSTestNamePattern
import com.intellij.javascript.testFramework.util.JSTestNamePatternBuilder
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.psi.PsiElement

abstract class AbstractNodeJsTestStructureElement(
    private val callExpression: JSCallExpression,
    val referenceExpression: JSReferenceExpression,
    val nameExpression: JSExpression?,
    name: String,
    parent: NodeJsTestStructureSuit?
) : AbstractTestStructureElement<NodeJsTestStructureSuit>(callExpression, name, parent) {

    /**
     * Built on first access, with the enclosing call passed to the builder. Without a name
     * expression, the pattern matches only this element's own name, literally.
     */
    val testNamePattern: JSTestNamePattern by lazy {
        if (nameExpression != null) {
            JSTestNamePatternBuilder(false, enclosingCallExpression).build(nameExpression)
        } else {
            JSTestNamePattern.literalPattern(name)
        }
    }

    val enclosingCallExpression: JSCallExpression
        get() = super.getEnclosingPsiElement() as JSCallExpression

    override fun getChildren(): List<AbstractNodeJsTestStructureElement> {
        return emptyList()
    }

    /**
     * Returns the name argument when there is one, so navigation lands on the test title rather
     * than on the whole call.
     */
    fun getNavigationElement(): PsiElement {
        return nameExpression ?: callExpression
    }

    /**
     * The walk runs from leaf to root, and the reversal puts the root first. Example: test "b"
     * inside suite "a" yields [pattern(a), pattern(b)].
     */
    val testTreePathPatterns: List<JSTestNamePattern>
        get() {
            val result = ArrayList<JSTestNamePattern>()
            var element: AbstractNodeJsTestStructureElement? = this
            while (element != null) {
                result.add(element.testNamePattern)
                element = element.parent
            }
            result.reverse()
            return result
        }
}
