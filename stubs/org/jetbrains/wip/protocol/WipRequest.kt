// Stand-in for the DevTools protocol client's requests: one protocol command, its parameters and how its result is read.
package org.jetbrains.wip.protocol

import com.google.gson.JsonObject

abstract class WipRequest<RESULT>(val methodName: String) {
  open val params: JsonObject
    get() = JsonObject()

  abstract fun readResult(result: JsonObject): RESULT
}
