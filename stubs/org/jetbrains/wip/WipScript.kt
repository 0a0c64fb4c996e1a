// Stand-in for the DevTools protocol client's WipScript: a script a Chromium or Node VM parsed.
package org.jetbrains.wip

import org.jetbrains.debugger.Script

interface WipScript : Script {
  val id: String
}
