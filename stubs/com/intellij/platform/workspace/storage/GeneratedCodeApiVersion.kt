// Stand-in for the host workspace model's GeneratedCodeApiVersion: the version of the entity code generator.
package com.intellij.platform.workspace.storage

annotation class GeneratedCodeApiVersion(val version: Int)
