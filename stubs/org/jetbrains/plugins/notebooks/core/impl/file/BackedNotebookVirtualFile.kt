// Stand-in for the notebooks plug-in's BackedNotebookVirtualFile: a notebook seen through the file on disk behind it.
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.VirtualFile

class BackedNotebookVirtualFile(val file: VirtualFile)
