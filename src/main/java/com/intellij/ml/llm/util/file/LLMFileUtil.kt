/*
 * Gives a Disposable that lives while a file stays open in the project's editors. It owns a
 * message bus listener; when the file's last editor closes for good, the callback runs and the
 * disposable is disposed, ending the subscription. If the file is not open at call time, the
 * result is already disposed.
 */
package com.intellij.ml.llm.util.file

import com.intellij.openapi.Disposable
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.FileEditorManagerListener
import com.intellij.openapi.fileEditor.impl.FileEditorManagerImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresEdt

object LLMFileUtil {

    @RequiresEdt
    fun newFileOpenedDisposable(
        project: Project,
        file: VirtualFile,
        onFileClose: () -> Unit = {},
    ): Disposable {
        val fileOpenedDisposable: Disposable = Disposer.newDisposable()
        val fileEditorManager = FileEditorManager.getInstance(project)
        // In this early-return case onFileClose is never called.
        if (!fileEditorManager.isFileOpen(file)) {
            Disposer.dispose(fileOpenedDisposable)
            return fileOpenedDisposable
        }
        // Binding the connection to the disposable unsubscribes the listener once it is disposed.
        project.messageBus.connect(fileOpenedDisposable)
            .subscribe(
                FileEditorManagerListener.FILE_EDITOR_MANAGER,
                object : FileEditorManagerListener {
                    override fun fileClosed(source: FileEditorManager, closedFile: VirtualFile) {
                        // Skips closes that leave another editor of the file open, and closes
                        // flagged as reopening the file.
                        if (closedFile == file && !source.isFileOpen(closedFile)
                            && file.getUserData(FileEditorManagerImpl.CLOSING_TO_REOPEN) != true
                        ) {
                            onFileClose()
                            // The callback runs before disposal, while the listener is still
                            // connected.
                            Disposer.dispose(fileOpenedDisposable, false)
                        }
                    }
                }
            )
        return fileOpenedDisposable
    }
}
