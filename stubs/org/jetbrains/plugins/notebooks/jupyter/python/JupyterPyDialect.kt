// Stand-in for the Jupyter plug-in's JupyterPyDialect: the Python dialect of notebook cells.
package org.jetbrains.plugins.notebooks.jupyter.python

import com.intellij.lang.Language

object JupyterPyDialect : Language("JupyterPython")
