// Stand-in for the host workspace model's EntitySource: marks where an entity came from.
package com.intellij.platform.workspace.storage

interface EntitySource
