// Stand-in for the notebooks plug-in's DSTableCommandExecutor: runs Python code where the table lives and gives back what it printed.
package org.jetbrains.plugins.notebooks.tables.api

interface DSTableCommandExecutor {
  fun execute(command: String): String
}
