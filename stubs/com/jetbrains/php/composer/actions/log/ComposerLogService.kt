// Stand-in for the PHP plug-in's ComposerLogService: the marker characters that tag the kinds of lines in the Composer log.
package com.jetbrains.php.composer.actions.log

class ComposerLogService {
  class MessageId {
    companion object {
      /** The invisible space characters (U+2004 to U+2007) that tag a Composer log line's kind, a command line or an error line. */
      @JvmField
      val ID_SYMBOLS_REGEX: Regex = Regex("[\u2004-\u2007]")
    }
  }
}
