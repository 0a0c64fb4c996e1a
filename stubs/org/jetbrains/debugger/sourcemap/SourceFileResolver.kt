// Stand-in for the script debugger's SourceFileResolver: finds a file's index among a source map's sources where plain url matching fails.
package org.jetbrains.debugger.sourcemap

interface SourceFileResolver {
  /** The index of the file among the raw sources, or -1. */
  fun resolve(rawSources: List<String>): Int = -1
}
