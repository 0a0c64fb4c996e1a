/*
 * Keeps test-step duration inlays in open editors, grouped by file path and then by editor and
 * line, and drops them when a file is renamed, moved or deleted. Callers add inlays one line at a
 * time through the project service. The service creates a container for a path on first use, and
 * that container is a child disposable of the service lifetime. Each container tracks inlays per
 * editor, so a released editor's inlays are disposed and a repeated line replaces its old inlay. A
 * startup activity registers the file listener under the same lifetime, so disposing the service
 * tears down the listener and every container.
 */
package com.intellij.aqua.runners.playwright.js.duration

import com.intellij.concurrency.ConcurrentCollectionFactory
import com.intellij.ide.nls.NlsMessages
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.runInEdt
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.editor.Inlay
import com.intellij.openapi.editor.LazyRangeMarkerFactory
import com.intellij.openapi.editor.event.EditorFactoryEvent
import com.intellij.openapi.editor.event.EditorFactoryListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.AsyncFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.newvfs.events.VFileDeleteEvent
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import com.intellij.openapi.vfs.newvfs.events.VFileMoveEvent
import com.intellij.openapi.vfs.newvfs.events.VFilePropertyChangeEvent
import com.intellij.serviceContainer.AlreadyDisposedException

/**
 * Service handles rendering duration inlays and removing them when test files are renamed, moved or deleted.
 * A [FileRenameAndRemoveHandler] class does not listen for file modifications, therefore if test execution produced any new
 * inlays, then they should be removed before next test execution.
 */
@Service(Service.Level.PROJECT)
class TestDurationInlayService(val project: Project) : Disposable {

    /**
     * Parent of the file listener and of each per-path container; disposing it in dispose()
     * releases all of them at once.
     */
    private val lifetime = Disposer.newDisposable()

    /**
     * Keyed by the exact path string from LineDurationInfo; removal only finds an entry when it is
     * given that same string.
     */
    private val testFileInlays = ConcurrentCollectionFactory.createConcurrentMap<String, FileInlays>()

    fun addDurationInlay(lineDurationInfo: LineDurationInfo) {
        // The first duration for a path creates its container; later durations for the same path
        // reuse it.
        testFileInlays.getOrPut(lineDurationInfo.filePath) {
            FileInlays(
                project = project,
                parentDisposable = lifetime
            )
        }.addDurationInlay(lineDurationInfo)
    }

    fun removeInlaysForTestFile(filePath: String) {
        // Runs on the EDT because disposing inlays changes editor state; when called from the file
        // listener it is queued instead of running on that thread.
        runInEdt {
            val inlays = testFileInlays.remove(filePath)
            if (inlays != null) {
                // Disposing the container stops its editor listener and disposes every inlay
                // registered under its lifetime.
                Disposer.dispose(inlays)
            }
        }
    }


    fun removeInlaysForTestFiles() {
        runInEdt {
            // Keys are copied first so removal does not iterate the live key set; on the EDT each
            // nested removal runs immediately.
            val allFilePaths = testFileInlays.keys.toList()
            allFilePaths.forEach(::removeInlaysForTestFile)
        }
    }

    override fun dispose() {
        Disposer.dispose(lifetime)
    }

    private inner class FileRenameAndRemoveHandler : AsyncFileListener {
        /**
         * Inlays are removed while the change is being prepared, and null is returned because
         * nothing is left to apply afterwards.
         */
        override fun prepareChange(events: List<VFileEvent>): AsyncFileListener.ChangeApplier? {
            events.forEach { event ->
                when (event) {
                    is VFilePropertyChangeEvent -> {
                        // Only name changes matter; other property changes keep the inlays.
                        if (event.isRename) {
                            removeInlaysForTestFile(event.path)
                        }
                    }

                    is VFileDeleteEvent, is VFileMoveEvent -> {
                        removeInlaysForTestFile(event.path)
                    }
                }
            }

            return null
        }
    }

    class TestDurationInlayServiceFileListenerInstaller : ProjectActivity {
        override suspend fun execute(project: Project) {
            val service = project.service<TestDurationInlayService>()
            // Registering under the service lifetime removes the listener when the service is
            // disposed.
            VirtualFileManager.getInstance().addAsyncFileListener(service.FileRenameAndRemoveHandler(), service.lifetime)
        }
    }

    private class FileInlays(
        val project: Project,
        parentDisposable: Disposable,
    ) : EditorFactoryListener, Disposable {

        /**
         * A checked disposable lets addDurationInlay detect that it is being used after the
         * container was removed.
         */
        private val fileInlaysLifetime = Disposer.newCheckedDisposable(parentDisposable)

        private val addedInlays = ConcurrentCollectionFactory.createConcurrentMap<Editor, MutableMap<Int, Inlay<TestStepDurationRenderer>>>()

        init {
            // Clearing the map on disposal drops the editor references; the inlays themselves are
            // disposed as children of this lifetime.
            Disposer.register(fileInlaysLifetime) {
                addedInlays.clear()
            }

            // Editor release events let inlays of closed editors be dropped without waiting for
            // the file to be removed.
            EditorFactory.getInstance().addEditorFactoryListener(this, fileInlaysLifetime)
        }

        override fun editorReleased(event: EditorFactoryEvent) {
            // Only the released editor's inlays are disposed; the container stays alive for other
            // editors of the same file.
            addedInlays.remove(event.editor)?.let { lineInlays ->
                lineInlays.values.forEach(Disposer::dispose)
            }
        }

        fun addDurationInlay(testStepDurationInfo: LineDurationInfo) {
            if (fileInlaysLifetime.isDisposed) {
                throw AlreadyDisposedException("Failed to add test duration inlay. Inlays container already disposed.")
            }

            // A null duration renders "- ..."; otherwise the approximate formatted duration is
            // prefixed with "- ".
            val inlayText = testStepDurationInfo.duration?.let { duration ->
                val approximateDuration = NlsMessages.formatDurationApproximate(duration)
                "- $approximateDuration"
            } ?: "- ..."

            val lineMarkerFactory = LazyRangeMarkerFactory.getInstance(project)

            // Every open editor showing this file gets its own inlay; paths are compared with the
            // platform's path rules, not with plain string equality.
            val matchingEditors = EditorFactory.getInstance().allEditors.filter { editor ->
                FileUtil.pathsEqual(editor.virtualFile?.path, testStepDurationInfo.filePath)
            }

            matchingEditors.forEach { editor ->
                val lineEnd = lineMarkerFactory.createRangeMarker(
                    editor.virtualFile,
                    testStepDurationInfo.line - 1, /*-1 because lines are zero-indexed for marker.*/
                    testStepDurationInfo.column,
                    false
                ).startOffset


                // True is relatesToPrecedingText, which keeps the inlay bound to the text before
                // it.
                val inlay = editor.inlayModel.addAfterLineEndElement(
                    lineEnd,
                    true,
                    TestStepDurationRenderer(inlayText)
                )

                // addAfterLineEndElement can return null, in which case nothing is tracked for
                // that editor.
                if (inlay != null) {
                    Disposer.register(fileInlaysLifetime, inlay)
                    val editorInlays = addedInlays.getOrPut(editor) { mutableMapOf() }
                    // Each editor keeps at most one inlay per line, so a second duration for the
                    // same line disposes the earlier inlay before the new one is stored.
                    editorInlays.remove(testStepDurationInfo.line)?.let {
                        Disposer.dispose(it)
                    }

                    editorInlays[testStepDurationInfo.line] = inlay
                }
            }
        }

        override fun dispose() {
            Disposer.dispose(fileInlaysLifetime)
        }
    }
}
