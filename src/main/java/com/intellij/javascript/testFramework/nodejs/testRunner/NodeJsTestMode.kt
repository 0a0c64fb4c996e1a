/*
 * Mode names recognised in a module, with a map from each name back to its constant.
 */
package com.intellij.javascript.testFramework.nodejs.testRunner

enum class NodeJsTestMode(val nameInModule: String) {

    SKIP("skip"),
    TODO("todo"),
    ONLY("only");

    companion object {

        val BY_NAME_IN_MODULE: Map<String, NodeJsTestMode> =
            values().associateBy { v -> v.nameInModule }
    }
}
