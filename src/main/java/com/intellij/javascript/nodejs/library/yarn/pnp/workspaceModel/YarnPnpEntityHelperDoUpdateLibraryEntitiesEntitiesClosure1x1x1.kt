package com.intellij.javascript.nodejs.library.yarn.pnp.workspaceModel

// Reads the first component of a pair.
internal object YarnPnpEntityHelperDoUpdateLibraryEntitiesEntitiesClosure1x1x1 : (Pair<*, *>) -> Any? {
    /**
     * Used to map pairs to their first element.
     */
    override fun invoke(pair: Pair<*, *>): Any? {
        return pair.first
    }
}
