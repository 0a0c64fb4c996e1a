/*
 * One level of the test tree. It keeps the suites and tests directly under a parent in insertion
 * order, plus separate lists by kind. Range lookups check tests before suites and recurse into the
 * first suite that contains the range. postProcess works bottom up to fill the per-node name maps
 * used by findChildByName, which tries an exact name first and then a pattern match.
 */
package com.intellij.javascript.testFramework.nodejs.testRunner

import com.intellij.openapi.util.TextRange
import java.util.function.Consumer

class NodeJsTestStructureNode {

    private val mySuitChildren: MutableList<NodeJsTestStructureSuit> = ArrayList()
    private val mySpecChildren: MutableList<NodeJsTestStructureSpec> = ArrayList()
    private val myChildren: MutableList<AbstractNodeJsTestStructureElement> = ArrayList()

    private val myChildByNameMap: MutableMap<String, AbstractNodeJsTestStructureElement> = LinkedHashMap()

    // Children whose name pattern is not just their own name as a literal
    private val myChildrenWithNonLiteralNamePattern: List<AbstractNodeJsTestStructureElement> by lazy {
        // Evaluated once on first access and cached afterwards. An element is kept unless its
        // pattern is a single literal equal to its own name.
        myChildByNameMap.values.filter { e ->
            val literal = e.testNamePattern.singleLiteralRange
            !(literal != null && literal.literal == e.name)
        }
    }

    /**
     * A child that is neither a suite nor a spec goes only into myChildren, so range lookups and
     * recursive iteration skip it.
     */
    fun addChild(child: AbstractNodeJsTestStructureElement) {
        if (child is NodeJsTestStructureSuit) {
            mySuitChildren.add(child)
        } else if (child is NodeJsTestStructureSpec) {
            mySpecChildren.add(child)
        }
        myChildren.add(child)
    }

    fun getChildren(): List<AbstractNodeJsTestStructureElement> {
        return myChildren
    }

    fun isEmpty(): Boolean {
        return myChildren.isEmpty()
    }

    /**
     * A test at this level wins over any suite, and the first match in insertion order is taken.
     * Inside a containing suite the deepest match is returned, falling back to the suite itself.
     */
    fun findTestElement(textRange: TextRange): AbstractNodeJsTestStructureElement? {
        for (spec in mySpecChildren) {
            if (spec.enclosingCallExpression.textRange.contains(textRange)) {
                return spec
            }
        }
        for (suit in mySuitChildren) {
            if (suit.enclosingCallExpression.textRange.contains(textRange)) {
                return suit.node.findTestElement(textRange) ?: suit
            }
        }
        return null
    }

    /**
     * Visits in post-order: a suite's descendants come before the suite, and this level's specs
     * come after all of its suites.
     */
    fun iterateChildrenRecursively(
        suiteConsumer: Consumer<NodeJsTestStructureSuit>?,
        specConsumer: Consumer<NodeJsTestStructureSpec>?
    ) {
        for (suit in mySuitChildren) {
            suit.node.iterateChildrenRecursively(suiteConsumer, specConsumer)
            suiteConsumer?.accept(suit)
        }
        if (specConsumer != null) {
            for (spec in mySpecChildren) {
                specConsumer.accept(spec)
            }
        }
    }

    /**
     * Child nodes are processed first, so the name maps are filled at every depth.
     */
    fun postProcess() {
        for (suit in mySuitChildren) {
            suit.node.postProcess()
        }
        registerChildByName()
    }

    /**
     * When two children share a name, the later one overwrites the earlier, while LinkedHashMap
     * keeps the first entry's position.
     */
    private fun registerChildByName() {
        for (it in myChildren) {
            myChildByNameMap[it.name] = it
        }
    }

    /**
     * The exact-name lookup runs first; only on a miss are the non-literal patterns tried, and the
     * first that matches in map order is returned.
     */
    fun findChildByName(name: String): AbstractNodeJsTestStructureElement? {
        return myChildByNameMap[name] ?: myChildrenWithNonLiteralNamePattern.firstOrNull { e ->
            e.testNamePattern.matches(name)
        }
    }
}
