package com.intellij.docker.agent.progress

/**
 * Shows response items on a terminal the way the docker command line does: build output as it
 * comes, one line per layer id that is redrawn in place as its status and progress change, and
 * errors in red.
 */
class DockerResponseItemTtyHandler(private val ttySink: TtySink) {
  private val lineById = LinkedHashMap<String, Int>()
  private var linesPrinted = 0

  @Synchronized
  fun handleItem(item: DockerResponseItem) {
    if (item.isErrorIndicated) {
      ttySink.coloredTtyPrintln(item.errorDetail?.message ?: item.error ?: "", TtySink.Colors.RED)
      linesPrinted++
      return
    }
    item.stream?.let { stream ->
      ttySink.ttyPrint(stream.replace("\r\n", "\n").replace("\n", "\r\n"))
      linesPrinted += stream.count { it == '\n' }
      return
    }
    val status = item.status ?: return
    val id = item.id
    val text = listOfNotNull(id?.let { "$it:" }, status, item.progress).joinToString(" ")
    if (id == null) {
      ttySink.ttyPrintln(text)
      linesPrinted++
      return
    }
    val line = lineById[id]
    if (line == null) {
      lineById[id] = linesPrinted
      ttySink.ttyPrintln(text)
      linesPrinted++
    }
    else {
      // Move up to the layer's line, redraw it, and come back down.
      val up = linesPrinted - line
      ttySink.ttyCursorUp(up)
      ttySink.ttyClearLine()
      ttySink.ttyPrint("\r$text")
      ttySink.ttyCursorDown(up)
      ttySink.ttyPrint("\r")
    }
  }
}
