/*
 * Holds the tree of suites and tests parsed from one JS file and answers lookups on it. Callers
 * add the top-level elements and then call postProcess. postProcess fills each node's name map and
 * the map from callee name tokens to elements, which findElement and the leaf-element lookup
 * depend on. Text-range lookups descend the tree by containment, and name lookups descend by suite
 * names. Results become a JsTestElementPath made of suite names from the root down plus an
 * optional test name.
 */
package com.intellij.javascript.testFramework.nodejs.testRunner

import com.intellij.javascript.testFramework.AbstractTestFileStructure
import com.intellij.javascript.testFramework.JsTestElementPath
import com.intellij.javascript.testFramework.util.JsTestFqn
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.util.SmartList
import java.util.IdentityHashMap

class NodeJsTestFileStructure(jsFile: JSFile) : AbstractTestFileStructure(jsFile) {

    private val myNode = NodeJsTestStructureNode()
    /**
     * Keyed by identity, so only the exact PSI token instance registered in postProcess is found,
     * never an equal copy.
     */
    private val myLeafElementToInfoMap: IdentityHashMap<PsiElement, AbstractNodeJsTestStructureElement> =
        IdentityHashMap<PsiElement, AbstractNodeJsTestStructureElement>()

    fun addChild(child: AbstractNodeJsTestStructureElement) {
        myNode.addChild(child)
    }

    override fun isEmpty(): Boolean {
        return myNode.isEmpty()
    }

    override fun getChildren(): List<AbstractNodeJsTestStructureElement> {
        return myNode.getChildren()
    }

    /**
     * Expects the name token of a test call's callee, as registered by registerStructureElement;
     * any other element yields null.
     */
    override fun findTestElementPath(testIdentifierLeafElement: PsiElement): JsTestElementPath? {
        val element = myLeafElementToInfoMap[testIdentifierLeafElement]
        return toTestElementPath(element)
    }

    override fun findTestElementPath(textRange: TextRange): JsTestElementPath? {
        val element = findTestElement(textRange)
        return toTestElementPath(element)
    }

    /**
     * Each suite name must match a suite child in turn, or the result is null. The test name is
     * then looked up in the last node reached, and a missing test also gives null. Example: suites
     * [a] with test b finds a, then looks for b in a's node. With no test name, the innermost
     * suite is returned, or null when the suite list is empty too.
     */
    fun findElement(testFqn: JsTestFqn): AbstractNodeJsTestStructureElement? {
        var foundElement: AbstractNodeJsTestStructureElement? = null
        var node: NodeJsTestStructureNode = myNode
        for (name in testFqn.suitNames) {
            val suit = node.findChildByName(name)
            if (suit is NodeJsTestStructureSuit) {
                foundElement = suit
                node = suit.node
            } else {
                return null
            }
        }

        val testName: String? = testFqn.testName
        if (testName != null) {
            foundElement = node.findChildByName(testName)
        }
        return foundElement
    }

    override fun findPsiElement(testFqn: JsTestFqn): PsiElement? {
        val element = findElement(testFqn)
        return element?.getNavigationElement()
    }

    private fun findTestElement(textRange: TextRange): AbstractNodeJsTestStructureElement? {
        return myNode.findTestElement(textRange)
    }

    /**
     * The node pass runs first so that the name maps exist. Then every suite and spec in the tree
     * has its callee name token registered for the leaf-element lookup.
     */
    fun postProcess() {
        myNode.postProcess()
        myNode.iterateChildrenRecursively(this::registerStructureElement, this::registerStructureElement)
    }

    private fun registerStructureElement(element: AbstractNodeJsTestStructureElement) {
        val referenceNameElement = element.referenceExpression.referenceNameElement
        if (referenceNameElement != null) {
            myLeafElementToInfoMap[referenceNameElement] = element
        }
    }

    companion object {

        /**
         * A suite's path ends at the suite itself with no test name; a test's path ends at its
         * parent suite and carries the test's name. Example: test "b" in suite "a" under suite
         * "root" gives suites [root, a] and test name "b".
         */
        private fun toTestElementPath(element: AbstractNodeJsTestStructureElement?): JsTestElementPath? {
            element ?: return null
            val suit: NodeJsTestStructureSuit?
            val testName: String?
            val testElement: PsiElement
            if (element is NodeJsTestStructureSuit) {
                suit = element
                testName = null
                testElement = element.enclosingPsiElement
            } else {
                suit = element.parent
                testName = element.name
                testElement = element.enclosingPsiElement
            }
            // The names are collected from the innermost suite outward and then reversed, so the
            // outermost suite comes first.
            val suites = SmartList<String>()
            var s: NodeJsTestStructureSuit? = suit
            while (s != null) {
                suites.add(s.name)
                s = s.parent
            }
            suites.reverse()
            return JsTestElementPath(suites, testName, testElement)
        }
    }
}
