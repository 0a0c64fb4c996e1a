package com.intellij.docker.agent.progress

/**
 * A callback that shows the items it gets on a terminal through [ttyHandler].
 */
abstract class DockerCallbackWithTtySink<RI>(protected val ttySink: TtySink) : AgentResultCallbackTemplate<DockerCallbackWithTtySink<RI>, RI>() {
  protected val ttyHandler: DockerResponseItemTtyHandler = DockerResponseItemTtyHandler(ttySink)

  fun withTtySink(): TtySink = ttySink
}
