package com.intellij.lang.typescript.compiler.languageService.protocol.commands

import com.intellij.lang.javascript.service.protocol.JSLanguageServiceInitialState
import com.intellij.lang.javascript.service.protocol.LocalFilePath

/**
 * The initial state of the TypeScript service: the folder of the tsserver to start, the project's settings for it and the
 * options the user gives by hand.
 */
class TypeScriptServiceInitialStateObject : JSLanguageServiceInitialState() {
  @JvmField var serverFolderPath: LocalFilePath? = null
  @JvmField var packageJson: LocalFilePath? = null
  @JvmField var isUseSingleInferredProject: Boolean = false
  @JvmField var defaultConfig: LocalFilePath? = null
  @JvmField var hasManualParams: Boolean = false
  @JvmField var commandLineArguments: Array<LocalFilePath>? = null
  @JvmField var projectPath: LocalFilePath? = null
  @JvmField var outPath: LocalFilePath? = null
  @JvmField var mainFilePath: LocalFilePath? = null
}
