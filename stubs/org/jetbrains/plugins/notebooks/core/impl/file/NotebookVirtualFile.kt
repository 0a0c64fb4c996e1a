// Stand-in for the notebooks plug-in's NotebookVirtualFile: the file of an open notebook.
package org.jetbrains.plugins.notebooks.core.impl.file

interface NotebookVirtualFile
