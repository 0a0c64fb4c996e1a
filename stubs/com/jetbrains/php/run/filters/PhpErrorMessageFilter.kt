// Stand-in for the PHP plug-in's PhpErrorMessageFilter: the pattern of a PHP error message naming its file and line.
package com.jetbrains.php.run.filters

class PhpErrorMessageFilter {
  companion object {
    /** "<kind>: <message> in <file> on line <n>" or "... in <file>:<n>", as PHP prints errors, warnings and notices. */
    @JvmField
    val GENERALIZED_ERROR_MESSAGE_REGEX: Regex = Regex("""^(?:PHP )?[A-Za-z ]+:\s+.+ in (\S.*?)(?: on line |:)(\d+)""")
  }
}
