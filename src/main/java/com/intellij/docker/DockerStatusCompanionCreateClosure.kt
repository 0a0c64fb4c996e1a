/*
 * Plain DockerStatus holding a fixed icon and lazily supplied text.
 */
package com.intellij.docker

import java.util.function.Supplier
import javax.swing.Icon

class DockerStatusCompanionCreateClosure internal constructor(override val icon: Icon, override val text: Supplier<String>) : DockerStatus
