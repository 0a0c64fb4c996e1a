/*
 * Test API function names recognised in a module, with a map from each name back to its constant.
 */
package com.intellij.javascript.testFramework.nodejs.testRunner

enum class NodeJsTestApiMethod(val nameInModule: String) {

    TEST("test"),
    IT("it"),
    DESCRIBE("describe");

    companion object {

        val BY_NAME_IN_MODULE: Map<String, NodeJsTestApiMethod> =
            values().associateBy { v -> v.nameInModule }
    }
}
