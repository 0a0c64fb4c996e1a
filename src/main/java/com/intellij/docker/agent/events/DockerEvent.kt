/*
 * Turns docker-java Event objects into a sealed hierarchy with one class per object kind and known
 * action, so listeners can match on types instead of strings. createFrom picks the kind from the
 * event type and the class from the action. Actions it does not know, and types other than
 * container, image, network and volume, become Unknown classes that keep the full action text.
 * Listener is a single-method callback that takes one event.
 */
package com.intellij.docker.agent.events

import com.github.dockerjava.api.model.Event
import com.github.dockerjava.api.model.EventType
import com.intellij.docker.agent.DockerAgentContainer

/**
 * An event of the daemon's event stream (or a synthetic one the agent posts itself), by object
 * kind and action; [elementId] is the id of the container, image, network or volume concerned.
 */
sealed class DockerEvent(val elementId: String) {
  fun interface Listener {
    fun onDockerEvent(event: DockerEvent)
  }

  /**
   * Prints the simple class name and id, e.g. "Start(abc123)". Nested classes give only their own
   * name, so Container.Create and Network.Create print alike.
   */
  override fun toString(): String = "${javaClass.simpleName}($elementId)"

  sealed class Container(elementId: String) : DockerEvent(elementId) {
    class Create(elementId: String) : Container(elementId)
    class Start(elementId: String) : Container(elementId)
    class Restart(elementId: String) : Container(elementId)
    class Stop(elementId: String) : Container(elementId)
    class Kill(elementId: String) : Container(elementId)
    class Die(elementId: String) : Container(elementId)
    class Pause(elementId: String) : Container(elementId)
    class Unpause(elementId: String) : Container(elementId)
    class Destroy(elementId: String) : Container(elementId)
    class Healthy(elementId: String) : Container(elementId)
    class Unhealthy(elementId: String) : Container(elementId)
    class Updating(elementId: String) : Container(elementId)
    /**
     * The event's id is the new container's; the replaced container's id is kept separately.
     */
    class Updated(val newContainer: DockerAgentContainer, val oldContainerId: String) : Container(newContainer.containerId)
    class UpdateFailed(elementId: String) : Container(elementId)
    class Unknown(elementId: String, val action: String?) : Container(elementId)
  }

  sealed class Image(elementId: String) : DockerEvent(elementId) {
    class Pull(elementId: String) : Image(elementId)
    class Tag(elementId: String) : Image(elementId)
    class Untag(elementId: String) : Image(elementId)
    class Delete(elementId: String) : Image(elementId)
    class Prune(elementId: String) : Image(elementId)
    class Unknown(elementId: String, val action: String?) : Image(elementId)
  }

  sealed class Network(elementId: String) : DockerEvent(elementId) {
    class Create(elementId: String) : Network(elementId)
    class Connect(elementId: String) : Network(elementId)
    class Disconnect(elementId: String) : Network(elementId)
    class Destroy(elementId: String) : Network(elementId)
    class Remove(elementId: String) : Network(elementId)
    class Unknown(elementId: String, val action: String?) : Network(elementId)
  }

  sealed class Volume(elementId: String) : DockerEvent(elementId) {
    class Create(elementId: String) : Volume(elementId)
    /**
     * containerId is the container the volume is mounted into, when the event's attributes name
     * one.
     */
    class Mount(elementId: String, val containerId: String? = null) : Volume(elementId)
    class Unmount(elementId: String) : Volume(elementId)
    class Destroy(elementId: String) : Volume(elementId)
    class Prune(elementId: String) : Volume(elementId)
    class Unknown(elementId: String, val action: String?) : Volume(elementId)
  }

  /**
   * Used for object kinds outside the four handled; type keeps the raw type value.
   */
  class Unknown(elementId: String, val type: String?, val action: String?) : DockerEvent(elementId)

  companion object {
    /**
     * The action is read up to the first ':' ("health_status: healthy" is a health action, "exec_start: sh" an exec).
     */
    @JvmStatic
    fun createFrom(event: Event): DockerEvent {
      // Prefers the actor's id, then the event's own id; with neither, the id is an empty string,
      // not null.
      val id = event.actor?.id ?: event.id ?: ""
      // Falls back to status when action is null. If both are null, action stays null and every
      // branch below yields an Unknown.
      val fullAction = event.action ?: event.status
      // Only the part before the first ':' chooses the class, so an action with a suffix still
      // matches its plain name.
      val action = fullAction?.substringBefore(':')?.trim()
      // A null type falls to the else branch, which gives an Unknown with a null type.
      return when (event.type) {
        // For health_status, the text after ':' picks Healthy or Unhealthy. Any other status, or
        // none, gives Container.Unknown with the full action.
        EventType.CONTAINER -> when (action) {
          "create" -> Container.Create(id)
          "start" -> Container.Start(id)
          "restart" -> Container.Restart(id)
          "stop" -> Container.Stop(id)
          "kill" -> Container.Kill(id)
          "die" -> Container.Die(id)
          "pause" -> Container.Pause(id)
          "unpause" -> Container.Unpause(id)
          "destroy" -> Container.Destroy(id)
          "health_status" -> when (fullAction?.substringAfter(':')?.trim()) {
            "healthy" -> Container.Healthy(id)
            "unhealthy" -> Container.Unhealthy(id)
            else -> Container.Unknown(id, fullAction)
          }
          else -> Container.Unknown(id, fullAction)
        }
        EventType.IMAGE -> when (action) {
          "pull" -> Image.Pull(id)
          "tag" -> Image.Tag(id)
          "untag" -> Image.Untag(id)
          "delete" -> Image.Delete(id)
          "prune" -> Image.Prune(id)
          else -> Image.Unknown(id, fullAction)
        }
        EventType.NETWORK -> when (action) {
          "create" -> Network.Create(id)
          "connect" -> Network.Connect(id)
          "disconnect" -> Network.Disconnect(id)
          "destroy" -> Network.Destroy(id)
          "remove" -> Network.Remove(id)
          else -> Network.Unknown(id, fullAction)
        }
        // A mount reads the container from the actor's "container" attribute; it is null when that
        // attribute is absent.
        EventType.VOLUME -> when (action) {
          "create" -> Volume.Create(id)
          "mount" -> Volume.Mount(id, event.actor?.attributes?.get("container"))
          "unmount" -> Volume.Unmount(id)
          "destroy" -> Volume.Destroy(id)
          "prune" -> Volume.Prune(id)
          else -> Volume.Unknown(id, fullAction)
        }
        else -> Unknown(id, event.type?.value, fullAction)
      }
    }
  }
}
