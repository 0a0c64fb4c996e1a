package com.intellij.javascript.nodejs.debug

/**
 * A run profile state that builds the node command line itself, so debugging adds its options to that command line.
 */
interface NodeCommandLineOwner
