/*
 * Closes an input stream; the layer download calls it once reading has finished.
 */
package com.intellij.docker.view.details.image.layers

import java.io.InputStream

internal fun closeStream(stream: InputStream) {
  stream.close()
}
