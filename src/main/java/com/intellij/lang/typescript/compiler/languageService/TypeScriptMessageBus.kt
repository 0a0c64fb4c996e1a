package com.intellij.lang.typescript.compiler.languageService

import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tells whoever shows the state of the TypeScript services (the status bar widgets) that a service changed it: started, learned
 * its version, stopped.
 */
class TypeScriptMessageBus {
    private val listeners = CopyOnWriteArrayList<Runnable>()

    fun register(listener: Runnable) {
        listeners.add(listener)
    }

    fun changed() {
        listeners.forEach { it.run() }
    }

    companion object {
        @JvmStatic
        fun get(project: Project): TypeScriptMessageBus = project.getService(TypeScriptMessageBus::class.java)
    }
}
