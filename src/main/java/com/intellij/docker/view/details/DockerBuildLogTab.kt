/*
 * Build log tab for a deploying runtime: a piped logging tab with its own title, passing false and
 * 0 to the Piped base constructor.
 */
package com.intellij.docker.view.details

import com.intellij.docker.i18n.DockerBundle
import com.intellij.docker.runtimes.DockerDeployingRuntime
import com.intellij.docker.runtimes.DockerRuntime

class DockerBuildLogTab(tabManager: DockerTabManager,
                        runtime: DockerDeployingRuntime,
) : DockerLoggingHandlerTab.Piped<DockerRuntime>(tabManager, runtime, DockerBundle.messagePointer("DockerBuildLogTab.title"), false, 0)
