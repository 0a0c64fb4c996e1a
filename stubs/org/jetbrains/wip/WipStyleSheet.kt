// Stand-in for the DevTools protocol client's WipStyleSheet: a style sheet of the page, its URL and source map.
package org.jetbrains.wip

import com.intellij.util.Url
import org.jetbrains.debugger.sourcemap.SourceMap

class WipStyleSheet(val url: Url) {
  var sourceMap: SourceMap? = null
}
