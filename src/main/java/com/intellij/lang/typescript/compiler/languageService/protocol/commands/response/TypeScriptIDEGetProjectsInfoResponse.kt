package com.intellij.lang.typescript.compiler.languageService.protocol.commands.response

import kotlin.jvm.JvmField

/**
 * Models of the "ideProjectInfo" answer: the files of each service project, read by the service project tree.
 */
class TypeScriptIDEGetProjectsInfoResponse {
    class IDEGetProjectsInfo {
        @JvmField var fileInfos: Array<IDEGetProjectsFileInfo> = emptyArray()
    }

    class IDEGetProjectsFileInfo {
        @JvmField var fileName: String = ""
        @JvmField var isOpen = false
        @JvmField var isExternal = false
    }
}
