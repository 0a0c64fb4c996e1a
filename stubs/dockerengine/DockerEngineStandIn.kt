// Stand-in for a Docker engine (its HTTP API behind docker-java's transport): no engine runs here, so containers, images, networks and volumes are kept as plain in-memory records.
package dockerengine

import com.fasterxml.jackson.databind.ObjectMapper
import com.github.dockerjava.transport.DockerHttpClient
import org.apache.commons.compress.archivers.tar.TarArchiveEntry
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URLDecoder
import java.security.MessageDigest
import java.time.Instant
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue

/**
 * Answers the Engine API calls that docker-java sends through [execute] from in-memory records. Closing it keeps the
 * records, like a client closing its connection to a daemon that goes on running. Pulling an image records it under
 * the requested reference (no registry is contacted); no process runs inside a container, so its logs are empty and
 * an exec is recorded with its command (its output is empty), attach and build are not answered. Files copied into a container are kept with its record.
 * A prune removes what nothing uses (of the images only the untagged ones and of the volumes only the anonymous ones, unless
 * its filters ask for `dangling=false` or `all=true`); the changes to containers, images, networks and volumes are reported on
 * `/events` as they are made.
 */
class DockerEngineStandIn : DockerHttpClient {
  private val mapper = ObjectMapper()
  private val lock = Object()

  private val containers: MutableMap<String, MutableMap<String, Any?>> = LinkedHashMap()
  private val images: MutableMap<String, MutableMap<String, Any?>> = LinkedHashMap()
  private val networks: MutableMap<String, MutableMap<String, Any?>> = LinkedHashMap()
  private val volumes: MutableMap<String, MutableMap<String, Any?>> = LinkedHashMap()
  private val execs: MutableMap<String, MutableMap<String, Any?>> = LinkedHashMap()
  private val eventStreams: MutableList<LinkedBlockingQueue<ByteArray>> = mutableListOf()

  init {
    for ((name, driver) in listOf("bridge" to "bridge", "host" to "host", "none" to "null")) {
      val id = newId()
      networks[id] = network(id, name, driver, emptyMap())
    }
  }

  private class Answer(val status: Int, val body: ByteArray, val contentType: String = "application/json")

  private class EngineError(val status: Int, message: String) : Exception(message)

  override fun execute(request: DockerHttpClient.Request): DockerHttpClient.Response {
    val rawPath = request.path()
    val path = rawPath.substringBefore('?').replace(Regex("^/v[0-9.]+"), "")
    val query = rawPath.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.associate {
      URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
    }
    val body = request.body()?.readAllBytes()
    val segments = path.split('/').drop(1).map { URLDecoder.decode(it, Charsets.UTF_8) }
    /**
     * The since, until and filters queries of /events are ignored here, so each reader gets every
     * change made after it opens; a real engine replays past events for since and applies the
     * filters.
     */
    if (segments == listOf("events")) return events()
    val answer = try {
      // Wait ignores its condition query here and returns once the container is not running or is
      // gone; a real engine also supports the next-exit and removed conditions.
      if (segments.size == 3 && segments[0] == "containers" && segments[2] == "wait") waitFor(segments[1])
      else synchronized(lock) { route(request.method(), segments, query, body).also { lock.notifyAll() } }
    }
    catch (e: EngineError) {
      Answer(e.status, json(mapOf("message" to e.message)))
    }
    return object : DockerHttpClient.Response {
      override fun getStatusCode(): Int = answer.status
      override fun getHeaders(): Map<String, List<String>> = mapOf("Content-Type" to listOf(answer.contentType), "Api-Version" to listOf(API_VERSION))
      override fun getBody(): InputStream = ByteArrayInputStream(answer.body)
      override fun close() {}
    }
  }

  override fun close() {}

  private fun route(method: String, p: List<String>, q: Map<String, String>, body: ByteArray?): Answer = when {
    p == listOf("_ping") -> Answer(200, "OK".toByteArray(), "text/plain")
    // Every version field is fixed here, and the kernel version is the JVM host's os.version; a
    // real engine reports its own build and the kernel it runs on.
    p == listOf("version") -> ok(mapOf("Version" to ENGINE_VERSION, "ApiVersion" to API_VERSION, "MinAPIVersion" to "1.12",
                                       "Os" to "linux", "Arch" to "amd64", "KernelVersion" to System.getProperty("os.version")))
    p == listOf("info") -> ok(info())
    method == "POST" && p.size == 2 && p[1] == "prune" -> prune(p[0], filters(q))
    p.firstOrNull() == "containers" -> containerRoute(method, p.drop(1), q, body)
    p.firstOrNull() == "images" -> imageRoute(method, p.drop(1), q, body)
    p.firstOrNull() == "networks" -> networkRoute(method, p.drop(1), q, body)
    p.firstOrNull() == "volumes" -> volumeRoute(method, p.drop(1), q, body)
    p.firstOrNull() == "exec" -> execRoute(method, p.drop(1))
    else -> throw EngineError(404, "page not found")
  }

  // ---- containers

  private fun containerRoute(method: String, p: List<String>, q: Map<String, String>, body: ByteArray?): Answer {
    if (method == "GET" && p == listOf("json")) return ok(listContainers(q))
    if (method == "POST" && p == listOf("create")) return Answer(201, json(createContainer(q["name"], readMap(body))))
    val c = findContainer(p.firstOrNull() ?: throw EngineError(404, "page not found"))
    val state = c["State"] as MutableMap<String, Any?>
    val id = c["Id"] as String
    fun running() = state["Running"] == true
    // No process can exit here, so a started container stays up until it is stopped or killed.
    // Stop always records exit code 0 and reports die, then stop; a real engine takes the
    // process's code and also reports kill. Restarting a running container changes nothing here
    // and reports no event; a real engine stops and starts it and reports restart.
    return when (method to p.drop(1).joinToString("/")) {
      "GET" to "json" -> ok(c)
      "POST" to "start" -> if (running()) noContent(304) else noContent().also { setState(c, "running") }
      "POST" to "stop" -> if (!running()) noContent(304) else noContent().also { setState(c, "exited", 0); containerEvent(c, "stop") }
      "POST" to "restart" -> noContent().also { setState(c, "running") }
      "POST" to "pause" -> {
        // A paused container counts as running, so pausing it again succeeds silently here; a real
        // engine answers 409 because it is already paused.
        if (!running()) throw EngineError(409, "Container $id is not running")
        noContent().also { setState(c, "paused") }
      }
      "POST" to "unpause" -> {
        if (state["Paused"] != true) throw EngineError(409, "Container $id is not paused")
        noContent().also { setState(c, "running") }
      }
      "POST" to "kill" -> {
        if (!running()) throw EngineError(409, "Container $id is not running")
        val signal = q["signal"]?.removePrefix("SIG") ?: "KILL"
        // Any signal but WINCH ends the container here with exit code 137, the code a real engine
        // gives after KILL. A real engine passes other signals to the process, which decides
        // whether it exits, and it reports a kill event.
        if (signal != "WINCH" && signal != "28") setState(c, "exited", 137)
        noContent()
      }
      "POST" to "resize" -> {
        if (!running()) throw EngineError(409, "Container $id is not running")
        ok(emptyMap<String, Any>())
      }
      "GET" to "top" -> {
        if (!running()) throw EngineError(409, "Container $id is not running")
        // Top answers one made-up row from the user, Pid and command on record; a real engine
        // lists the container's actual processes.
        val config = c["Config"] as Map<*, *>
        val cmd = ((config["Entrypoint"] as? List<*>).orEmpty() + (config["Cmd"] as? List<*>).orEmpty()).joinToString(" ")
        ok(mapOf("Titles" to listOf("UID", "PID", "PPID", "C", "STIME", "TTY", "TIME", "CMD"),
                 "Processes" to listOf(listOf((config["User"] as? String)?.ifEmpty { null } ?: "root", state["Pid"].toString(), "0", "0", "00:00", "?", "00:00:00", cmd))))
      }
      "GET" to "logs" -> Answer(200, ByteArray(0), "application/vnd.docker.raw-stream")
      "PUT" to "archive" -> {
        val files = c.getOrPut("Files") { sortedMapOf<String, ByteArray?>() } as MutableMap<String, ByteArray?>
        // Any target path is accepted here and the files are only recorded; a real engine extracts
        // them into the container and answers 404 when the path is missing.
        val target = q["path"].orEmpty().trimEnd('/')
        TarArchiveInputStream(ByteArrayInputStream(body ?: ByteArray(0))).use { tar ->
          generateSequence { tar.nextEntry }.forEach { entry ->
            files["$target/${entry.name.removePrefix("./").trim('/')}"] = if (entry.isDirectory) null else tar.readAllBytes()
          }
        }
        ok(emptyMap<String, Any>())
      }
      "POST" to "exec" -> {
        if (!running()) throw EngineError(409, "Container $id is not running")
        val request = readMap(body)
        val cmd = (request["Cmd"] as? List<*>).orEmpty().map { it.toString() }
        val execId = newId()
        execs[execId] = linkedMapOf("ID" to execId, "ContainerID" to id, "Running" to false, "ExitCode" to 0,
                                    "OpenStdin" to (request["AttachStdin"] == true),
                                    "ProcessConfig" to mapOf("entrypoint" to cmd.firstOrNull(), "arguments" to cmd.drop(1), "tty" to (request["Tty"] == true)))
        (c.getOrPut("ExecIDs") { mutableListOf<String>() } as MutableList<String>).add(execId)
        Answer(201, json(mapOf("Id" to execId)))
      }
      "GET" to "archive" -> {
        val source = q["path"].orEmpty().trimEnd('/')
        val files = (c["Files"] as? Map<String, ByteArray?>).orEmpty().filterKeys { it == source || it.startsWith("$source/") }
        if (files.isEmpty()) throw EngineError(404, "Could not find the file $source in container ${(c["Name"] as String).removePrefix("/")}")
        val base = source.substringBeforeLast('/')
        // The X-Docker-Container-Path-Stat header that a real engine sends with the archive is not
        // sent here, and a HEAD request for it gets 404.
        val out = ByteArrayOutputStream()
        TarArchiveOutputStream(out).use { tar ->
          for ((path, content) in files) {
            val entry = TarArchiveEntry(path.removePrefix("$base/") + if (content == null) "/" else "")
            if (content != null) entry.size = content.size.toLong()
            tar.putArchiveEntry(entry)
            content?.let { tar.write(it) }
            tar.closeArchiveEntry()
          }
        }
        Answer(200, out.toByteArray(), "application/x-tar")
      }
      "DELETE" to "" -> {
        // The v query is ignored here, so anonymous volumes outlive the container; a real engine
        // removes them when v is true.
        if (running() && q["force"] != "true") {
          throw EngineError(409, "You cannot remove a running container $id. Stop the container before attempting removal or force remove")
        }
        removeContainer(id)
        noContent()
      }
      else -> throw EngineError(404, "page not found")
    }
  }

  /** An exec runs no process: starting it answers an empty stream at once. */
  private fun execRoute(method: String, p: List<String>): Answer {
    val exec = execs[p.firstOrNull()] ?: throw EngineError(404, "No such exec instance: ${p.firstOrNull()}")
    return when (method to p.drop(1).joinToString("/")) {
      "GET" to "json" -> ok(exec)
      "POST" to "start" -> Answer(200, ByteArray(0), "application/vnd.docker.raw-stream")
      "POST" to "resize" -> ok(emptyMap<String, Any>())
      else -> throw EngineError(404, "page not found")
    }
  }

  private fun listContainers(q: Map<String, String>): List<Map<String, Any?>> {
    // Only the id, name, status, label and volume filters apply here, and Ports is always empty; a
    // real engine also filters on ancestor, network, exited and more, and honours limit.
    val filters = filters(q)
    return containers.values.filter { c ->
      val state = c["State"] as Map<*, *>
      val config = c["Config"] as Map<*, *>
      (q["all"] == "true" || q["all"] == "1" || state["Running"] == true) &&
      filters["id"]?.any { (c["Id"] as String).startsWith(it) } ?: true &&
      filters["name"]?.any { (c["Name"] as String).contains(it.removePrefix("/")) } ?: true &&
      filters["status"]?.any { it == state["Status"] } ?: true &&
      filters["label"]?.any { labelMatches(config["Labels"] as? Map<*, *>, it) } ?: true &&
      filters["volume"]?.any { v -> (c["Mounts"] as List<*>).any { (it as Map<*, *>)["Name"] == v || it["Destination"] == v } } ?: true
    }.reversed().map { c ->
      val state = c["State"] as Map<*, *>
      val config = c["Config"] as Map<*, *>
      mapOf("Id" to c["Id"], "Names" to listOf(c["Name"]), "Image" to config["Image"], "ImageID" to c["Image"],
            "Command" to ((config["Entrypoint"] as? List<*>).orEmpty() + (config["Cmd"] as? List<*>).orEmpty()).joinToString(" "),
            "Created" to Instant.parse(c["Created"] as String).epochSecond, "State" to state["Status"], "Status" to statusText(state),
            "Ports" to emptyList<Any>(), "Labels" to (config["Labels"] ?: emptyMap<String, String>()),
            "HostConfig" to mapOf("NetworkMode" to (c["HostConfig"] as Map<*, *>)["NetworkMode"]),
            "NetworkSettings" to c["NetworkSettings"], "Mounts" to c["Mounts"])
    }
  }

  private fun removeContainer(id: String) {
    containerEvent(containers.remove(id)!!, "destroy")
    for (network in networks.values) (network["Containers"] as MutableMap<*, *>).remove(id)
  }

  private fun createContainer(name: String?, body: Map<String, Any?>): Map<String, Any?> {
    val imageName = body["Image"] as? String ?: throw EngineError(400, "No command specified")
    val image = findImage(imageName) ?: throw EngineError(404, "No such image: ${normalizeReference(imageName)}")
    // The name is used as given here; a real engine answers 400 for a name outside its allowed
    // letters, digits and _.- pattern.
    if (name != null) {
      containers.values.firstOrNull { it["Name"] == "/$name" }?.let {
        throw EngineError(409, "Conflict. The container name \"/$name\" is already in use by container \"${it["Id"]}\". " +
                               "You have to remove (or rename) that container to be able to reuse that name.")
      }
    }
    val id = newId()
    val hostConfig = (body["HostConfig"] as? Map<String, Any?>).orEmpty().toMutableMap()
    val networkName = (hostConfig["NetworkMode"] as? String)?.takeIf { it.isNotEmpty() && it != "default" } ?: "bridge"
    hostConfig["NetworkMode"] = networkName
    val network = findNetwork(networkName)
    val imageConfig = image["Config"] as Map<*, *>
    val config = body.filterKeys { it != "HostConfig" && it != "NetworkingConfig" }.toMutableMap()
    config["Image"] = imageName
    if (config["Cmd"] == null && config["Entrypoint"] == null) config["Cmd"] = imageConfig["Cmd"]
    config["Env"] = (imageConfig["Env"] as? List<*>).orEmpty() + (config["Env"] as? List<*>).orEmpty()
    config["Labels"] = (imageConfig["Labels"] as? Map<*, *>).orEmpty() + (config["Labels"] as? Map<*, *>).orEmpty()
    // An unnamed container is called stand_in_ plus six ID characters here; a real engine picks a
    // random adjective_surname name.
    containers[id] = linkedMapOf(
      "Id" to id, "Created" to Instant.now().toString(), "Name" to "/${name ?: "stand_in_${id.take(6)}"}", "Image" to image["Id"],
      "State" to linkedMapOf<String, Any?>("Status" to "created", "Running" to false, "Paused" to false, "Restarting" to false,
                                           "OOMKilled" to false, "Dead" to false, "Pid" to 0, "ExitCode" to 0, "Error" to "",
                                           "StartedAt" to "0001-01-01T00:00:00Z", "FinishedAt" to "0001-01-01T00:00:00Z"),
      "Config" to config, "HostConfig" to hostConfig, "Mounts" to mounts(hostConfig),
      "NetworkSettings" to linkedMapOf("Networks" to linkedMapOf<String, Any?>()))
    connect(network, containers[id]!!)
    containerEvent(containers[id]!!, "create")
    return mapOf("Id" to id, "Warnings" to emptyList<String>())
  }

  private fun mounts(hostConfig: Map<String, Any?>): List<Map<String, Any?>> {
    val binds = (hostConfig["Binds"] as? List<*>).orEmpty().map { bind ->
      val parts = (bind as String).split(':')
      Triple(parts[0], parts.getOrElse(1) { parts[0] }, parts.getOrNull(2)?.split(',')?.contains("ro") != true)
    }
    val mounts = (hostConfig["Mounts"] as? List<*>).orEmpty().map { it as Map<*, *> }.filter { it["Type"] != "tmpfs" }
      .map { Triple(it["Source"] as? String ?: "", it["Target"] as String, it["ReadOnly"] != true) }
    return (binds + mounts).map { (source, destination, rw) ->
      if (source.startsWith("/")) linkedMapOf("Type" to "bind", "Source" to source, "Destination" to destination, "RW" to rw)
      else {
        val name = source.ifEmpty { newId() }
        val volume = volumes.getOrPut(name) { volume(name, "local", if (source.isEmpty()) mapOf(ANONYMOUS to "") else emptyMap()) }
        linkedMapOf("Type" to "volume", "Name" to volume["Name"], "Source" to volume["Mountpoint"], "Destination" to destination,
                    "Driver" to "local", "RW" to rw)
      }
    }
  }

  private fun setState(c: MutableMap<String, Any?>, status: String, exitCode: Int? = null) {
    val state = c["State"] as MutableMap<String, Any?>
    val before = state["Status"]
    if (status == "running" && state["Running"] != true) {
      state["StartedAt"] = Instant.now().toString()
      // The Pid is made up from the container's position in insertion order; a real engine reports
      // the host process ID.
      state["Pid"] = 1000 + containers.keys.indexOf(c["Id"])
    }
    state["Status"] = status
    state["Running"] = status == "running" || status == "paused"
    state["Paused"] = status == "paused"
    if (exitCode != null) {
      state["ExitCode"] = exitCode
      state["Pid"] = 0
      state["FinishedAt"] = Instant.now().toString()
    }
    val action = when {
      status == before -> null
      status == "paused" -> "pause"
      status == "running" -> if (before == "paused") "unpause" else "start"
      else -> "die"
    }
    action?.let { containerEvent(c, it) }
  }

  private fun statusText(state: Map<*, *>): String = when (state["Status"]) {
    "running" -> "Up"
    "paused" -> "Up (Paused)"
    "exited" -> "Exited (${state["ExitCode"]})"
    else -> "Created"
  }

  private fun waitFor(idOrName: String): Answer = synchronized(lock) {
    var c = findContainer(idOrName)
    while ((c["State"] as Map<*, *>)["Running"] == true) {
      lock.wait()
      c = containers[c["Id"]] ?: break
    }
    ok(mapOf("StatusCode" to (c["State"] as Map<*, *>)["ExitCode"]))
  }

  /**
   * An ID prefix that matches several containers picks the first in insertion order here; a real
   * engine answers an error for an ambiguous prefix.
   */
  private fun findContainer(idOrName: String): MutableMap<String, Any?> =
    containers[idOrName] ?: containers.values.firstOrNull { it["Name"] == "/${idOrName.removePrefix("/")}" }
    ?: containers.values.firstOrNull { (it["Id"] as String).startsWith(idOrName) }
    ?: throw EngineError(404, "No such container: $idOrName")

  // ---- images

  private fun imageRoute(method: String, p: List<String>, q: Map<String, String>, body: ByteArray?): Answer {
    if (method == "GET" && p == listOf("json")) return ok(listImages(q))
    if (method == "POST" && p == listOf("create")) return pull(q)
    if (method == "POST" && p == listOf("load")) return load(body ?: ByteArray(0))
    if (p.isEmpty()) throw EngineError(404, "page not found")
    // an image name may hold slashes: the action is the last segment, if it is one
    val action = p.last().takeIf { p.size > 1 && it in setOf("json", "tag", "push", "history", "get") }
    val name = (if (action != null) p.dropLast(1) else p).joinToString("/")
    return when (method to action) {
      "GET" to "json" -> ok(inspectImage(findImage(name) ?: throw EngineError(404, "No such image: $name")))
      "GET" to "history" -> {
        val image = findImage(name) ?: throw EngineError(404, "No such image: $name")
        ok(listOf(mapOf("Id" to image["Id"], "Created" to image["Created"], "CreatedBy" to "", "Tags" to image["RepoTags"], "Size" to image["Size"])))
      }
      "POST" to "tag" -> {
        val image = findImage(name) ?: throw EngineError(404, "No such image: $name")
        val reference = normalizeReference(q["repo"] + (q["tag"]?.takeIf { it.isNotEmpty() }?.let { ":$it" } ?: ""))
        images.values.forEach { (it["RepoTags"] as MutableList<*>).remove(reference) }
        (image["RepoTags"] as MutableList<String>).add(reference)
        event("image", "tag", image["Id"] as String, mapOf("name" to reference))
        noContent(201)
      }
      "POST" to "push" -> {
        // A push contacts no registry and checks no credentials here, and the reported digest is
        // the image ID; a real engine uploads the layers.
        val reference = normalizeReference(name + (q["tag"]?.takeIf { it.isNotEmpty() }?.let { ":$it" } ?: ""))
        val image = findImage(reference)
        val lines = if (image == null) listOf(mapOf("errorDetail" to mapOf("message" to "An image does not exist locally with the tag: $name"),
                                                    "error" to "An image does not exist locally with the tag: $name"))
        else listOf(mapOf("status" to "The push refers to repository [${reference.substringBeforeLast(':')}]"),
                    mapOf("status" to "${reference.substringAfterLast(':')}: digest: ${image["Id"]} size: ${image["Size"]}"))
        stream(lines)
      }
      "GET" to "get" -> Answer(200, save(findImage(name) ?: throw EngineError(404, "No such image: $name")), "application/x-tar")
      "DELETE" to null -> removeImage(name, q["force"] == "true")
      else -> throw EngineError(404, "page not found")
    }
  }

  private fun listImages(q: Map<String, String>): List<Map<String, Any?>> {
    val filters = filters(q)
    return images.values.filter { image ->
      filters["label"]?.any { labelMatches(image["Labels"] as? Map<*, *>, it) } ?: true &&
      filters["reference"]?.any { reference -> (image["RepoTags"] as List<*>).any { it == normalizeReference(reference) } } ?: true &&
      filters["dangling"]?.any { (it == "true") == (image["RepoTags"] as List<*>).isEmpty() } ?: true
    }.reversed().map { image ->
      mapOf("Id" to image["Id"], "ParentId" to "", "RepoTags" to image["RepoTags"], "RepoDigests" to emptyList<String>(),
            "Created" to Instant.parse(image["Created"] as String).epochSecond, "Size" to image["Size"], "VirtualSize" to image["Size"],
            "SharedSize" to -1, "Labels" to image["Labels"],
            "Containers" to containers.values.count { it["Image"] == image["Id"] })
    }
  }

  private fun inspectImage(image: Map<String, Any?>): Map<String, Any?> =
    image + mapOf("RepoDigests" to emptyList<String>(), "Os" to "linux", "Architecture" to "amd64", "VirtualSize" to image["Size"])

  private fun pull(q: Map<String, String>): Answer {
    // Any reference pulls successfully here; a real engine asks the registry and streams an error
    // when the image does not exist.
    val fromImage = q["fromImage"] ?: throw EngineError(400, "fromImage or fromSrc is required")
    val reference = normalizeReference(fromImage + (q["tag"]?.takeIf { it.isNotEmpty() && !fromImage.substringAfterLast('/').contains(':') }?.let { ":$it" } ?: ""))
    val tag = reference.substringAfterLast(':')
    val known = findImage(reference) != null
    if (!known) {
      // The ID is a SHA-256 of the reference text, so one reference always gives one ID; a real
      // engine's ID is the digest of the image's config.
      val id = "sha256:" + MessageDigest.getInstance("SHA-256").digest(reference.toByteArray()).joinToString("") { "%02x".format(it) }
      // Each pulled image gets the same config, a default PATH and sh as its command, with no
      // labels; a real engine takes these from the image in the registry.
      images[id] = linkedMapOf("Id" to id, "RepoTags" to mutableListOf(reference), "Created" to Instant.now().toString(),
                               "Size" to reference.length * 1024L, "Labels" to emptyMap<String, String>(),
                               "Config" to mapOf("Env" to listOf("PATH=/usr/local/sbin:/usr/local/bin:/usr/sbin:/usr/bin:/sbin:/bin"),
                                                 "Cmd" to listOf("sh"), "User" to "", "Labels" to emptyMap<String, String>()))
    }
    event("image", "pull", reference, mapOf("name" to reference))
    return stream(listOf(mapOf("status" to "Pulling from ${reference.substringBeforeLast(':')}", "id" to tag),
                         mapOf("status" to if (known) "Status: Image is up to date for $reference" else "Status: Downloaded newer image for $reference")))
  }

  // a `docker save` archive: manifest.json names each image's config file and tags
  private fun load(archive: ByteArray): Answer {
    val entries = TarArchiveInputStream(ByteArrayInputStream(archive)).use { tar ->
      generateSequence { tar.nextEntry }.filter { !it.isDirectory }.associate { it.name to tar.readAllBytes() }
    }
    val manifest = entries["manifest.json"] ?: throw EngineError(500, "open manifest.json: no such file or directory")
    val loaded = (mapper.readValue(manifest, List::class.java) as List<Map<String, Any?>>).flatMap { item ->
      val configBytes = entries[item["Config"]] ?: throw EngineError(500, "open ${item["Config"]}: no such file or directory")
      val config = mapper.readValue(configBytes, Map::class.java)
      val id = "sha256:" + MessageDigest.getInstance("SHA-256").digest(configBytes).joinToString("") { "%02x".format(it) }
      val tags = (item["RepoTags"] as? List<String>).orEmpty().map { normalizeReference(it) }
      images.values.forEach { (it["RepoTags"] as MutableList<*>).removeAll(tags) }
      val image = images.getOrPut(id) {
        linkedMapOf("Id" to id, "RepoTags" to mutableListOf<String>(), "Created" to (config["created"] ?: Instant.now().toString()),
                    "Size" to (item["Layers"] as? List<*>).orEmpty().sumOf { entries[it]?.size ?: 0 }.toLong(),
                    "Labels" to ((config["config"] as? Map<*, *>)?.get("Labels") ?: emptyMap<String, String>()),
                    "Config" to (config["config"] ?: emptyMap<String, Any>()))
      }
      (image["RepoTags"] as MutableList<String>).addAll(tags)
      image["Saved"] = listOf(item["Config"], *(item["Layers"] as? List<*>).orEmpty().toTypedArray()).associate { it as String to entries[it] }
      tags.ifEmpty { listOf(id) }
    }
    // No load event is reported here, though a real engine reports one for each loaded image.
    return stream(loaded.map { mapOf("stream" to "Loaded image${if (it.startsWith("sha256:")) " ID" else ""}: $it\n") })
  }

  // the archive `docker save` writes: a loaded image gives back its config and layers, a pulled one has no layers here
  private fun save(image: Map<String, Any?>): ByteArray {
    val configName = (image["Id"] as String).removePrefix("sha256:") + ".json"
    val saved = image["Saved"] as? Map<String, ByteArray?> ?: mapOf(configName to json(mapOf(
      "config" to image["Config"], "created" to image["Created"], "history" to emptyList<Any>(), "os" to "linux", "architecture" to "amd64",
      "rootfs" to mapOf("type" to "layers", "diff_ids" to emptyList<String>()))))
    val manifest = listOf(mapOf("Config" to saved.keys.first(), "RepoTags" to image["RepoTags"], "Layers" to saved.keys.drop(1)))
    val out = ByteArrayOutputStream()
    TarArchiveOutputStream(out).use { tar ->
      for ((name, content) in saved + ("manifest.json" to json(manifest))) {
        tar.putArchiveEntry(TarArchiveEntry(name).apply { size = (content?.size ?: 0).toLong() })
        content?.let { tar.write(it) }
        tar.closeArchiveEntry()
      }
    }
    return out.toByteArray()
  }

  private fun removeImage(name: String, force: Boolean): Answer {
    val image = findImage(name) ?: throw EngineError(404, "No such image: $name")
    val tags = image["RepoTags"] as MutableList<String>
    val reference = normalizeReference(name)
    // Removing by ID an image that has several tags deletes it and all its tags here; a real
    // engine refuses that with 409 unless forced.
    if (reference in tags && tags.size > 1) {
      tags.remove(reference)
      event("image", "untag", image["Id"] as String, mapOf("name" to reference))
      return ok(listOf(mapOf("Untagged" to reference)))
    }
    val user = containers.values.firstOrNull { it["Image"] == image["Id"] }
    // With force, the image is deleted here even while a running container uses it; a real engine
    // refuses that with 409 even when forced.
    if (user != null && !force) {
      throw EngineError(409, "conflict: unable to delete ${(image["Id"] as String).removePrefix("sha256:").take(12)} (must be forced) - " +
                             "image is being used by stopped container ${(user["Id"] as String).take(12)}")
    }
    deleteImage(image)
    return ok(tags.map { mapOf("Untagged" to it) } + mapOf("Deleted" to image["Id"]))
  }

  private fun deleteImage(image: Map<String, Any?>) {
    val id = image["Id"] as String
    images.remove(id)
    for (tag in image["RepoTags"] as List<*>) event("image", "untag", id, mapOf("name" to tag))
    event("image", "delete", id, mapOf("name" to id))
  }

  private fun findImage(name: String): MutableMap<String, Any?>? {
    val reference = normalizeReference(name)
    return images[name] ?: images.values.firstOrNull { reference in (it["RepoTags"] as List<*>) }
           ?: name.removePrefix("sha256:").takeIf { it.matches(Regex("[0-9a-f]+")) }?.let { prefix ->
             images.values.firstOrNull { (it["Id"] as String).removePrefix("sha256:").startsWith(prefix) }
           }
  }

  private fun normalizeReference(name: String): String {
    val plain = name.removePrefix("docker.io/").removePrefix("library/")
    return if (plain.substringAfterLast('/').contains(':') || plain.contains('@')) plain else "$plain:latest"
  }

  // ---- networks

  private fun networkRoute(method: String, p: List<String>, q: Map<String, String>, body: ByteArray?): Answer {
    if (method == "GET" && p.isEmpty()) {
      val filters = filters(q)
      return ok(networks.values.filter { n ->
        filters["name"]?.any { (n["Name"] as String).contains(it) } ?: true &&
        filters["id"]?.any { (n["Id"] as String).startsWith(it) } ?: true &&
        filters["driver"]?.any { it == n["Driver"] } ?: true
      })
    }
    if (method == "POST" && p == listOf("create")) {
      val request = readMap(body)
      val name = request["Name"] as? String ?: throw EngineError(400, "network name is required")
      if (networks.values.any { it["Name"] == name }) throw EngineError(409, "network with name $name already exists")
      val id = newId()
      networks[id] = network(id, name, request["Driver"] as? String ?: "bridge", (request["Labels"] as? Map<String, String>).orEmpty())
      event("network", "create", id, mapOf("name" to name, "type" to networks[id]!!["Driver"]))
      return Answer(201, json(mapOf("Id" to id, "Warning" to "")))
    }
    val network = findNetwork(p.firstOrNull() ?: throw EngineError(404, "page not found"))
    return when (method to p.drop(1).joinToString("/")) {
      "GET" to "" -> ok(network)
      "DELETE" to "" -> {
        if (network["Name"] in setOf("bridge", "host", "none")) {
          throw EngineError(403, "${network["Name"]} is a pre-defined network and cannot be removed")
        }
        if ((network["Containers"] as Map<*, *>).isNotEmpty()) {
          throw EngineError(403, "error while removing network: network ${network["Name"]} id ${network["Id"]} has active endpoints")
        }
        destroyNetwork(network)
        noContent()
      }
      "POST" to "connect" -> {
        val container = findContainer(readMap(body)["Container"] as? String ?: "")
        if ((network["Containers"] as Map<*, *>).containsKey(container["Id"])) {
          throw EngineError(403, "endpoint with name ${(container["Name"] as String).removePrefix("/")} already exists in network ${network["Name"]}")
        }
        connect(network, container)
        ok(emptyMap<String, Any>())
      }
      "POST" to "disconnect" -> {
        val container = findContainer(readMap(body)["Container"] as? String ?: "")
        if ((network["Containers"] as MutableMap<*, *>).remove(container["Id"]) == null) {
          throw EngineError(403, "container ${container["Id"]} is not connected to network ${network["Name"]}")
        }
        ((container["NetworkSettings"] as Map<*, *>)["Networks"] as MutableMap<*, *>).remove(network["Name"])
        ok(emptyMap<String, Any>())
      }
      else -> throw EngineError(404, "page not found")
    }
  }

  private fun destroyNetwork(network: Map<String, Any?>) {
    networks.remove(network["Id"])
    event("network", "destroy", network["Id"] as String, mapOf("name" to network["Name"], "type" to network["Driver"]))
  }

  private fun connect(network: MutableMap<String, Any?>, container: MutableMap<String, Any?>) {
    // Endpoints get no IP or MAC address here; a real engine assigns them from the network's IPAM
    // pool.
    val id = container["Id"] as String
    (network["Containers"] as MutableMap<String, Any?>)[id] =
      mapOf("Name" to (container["Name"] as String).removePrefix("/"), "EndpointID" to newId(), "MacAddress" to "", "IPv4Address" to "", "IPv6Address" to "")
    ((container["NetworkSettings"] as Map<*, *>)["Networks"] as MutableMap<String, Any?>)[network["Name"] as String] =
      mapOf("NetworkID" to network["Id"], "EndpointID" to "", "Gateway" to "", "IPAddress" to "", "MacAddress" to "")
  }

  private fun network(id: String, name: String, driver: String, labels: Map<String, String>): MutableMap<String, Any?> =
    linkedMapOf("Name" to name, "Id" to id, "Created" to Instant.now().toString(), "Scope" to "local", "Driver" to driver,
                "EnableIPv6" to false, "IPAM" to mapOf("Driver" to "default", "Config" to emptyList<Any>()), "Internal" to false,
                "Attachable" to false, "Containers" to linkedMapOf<String, Any?>(), "Options" to emptyMap<String, String>(), "Labels" to labels)

  private fun findNetwork(idOrName: String): MutableMap<String, Any?> =
    networks[idOrName] ?: networks.values.firstOrNull { it["Name"] == idOrName }
    ?: networks.values.firstOrNull { (it["Id"] as String).startsWith(idOrName) }
    ?: throw EngineError(404, "network $idOrName not found")

  // ---- volumes

  private fun volumeRoute(method: String, p: List<String>, q: Map<String, String>, body: ByteArray?): Answer {
    if (method == "GET" && p.isEmpty()) {
      val filters = filters(q)
      return ok(mapOf("Volumes" to volumes.values.filter { v ->
        filters["name"]?.any { (v["Name"] as String).contains(it) } ?: true &&
        filters["label"]?.any { labelMatches(v["Labels"] as? Map<*, *>, it) } ?: true &&
        filters["dangling"]?.any { (it == "true") == usersOf(v["Name"] as String).isEmpty() } ?: true
      }, "Warnings" to null))
    }
    if (method == "POST" && p == listOf("create")) {
      val request = readMap(body)
      val named = (request["Name"] as? String)?.ifEmpty { null }
      val name = named ?: newId()
      val labels = (request["Labels"] as? Map<String, String>).orEmpty()
      val volume = volumes.getOrPut(name) { volume(name, request["Driver"] as? String ?: "local", if (named == null) labels + (ANONYMOUS to "") else labels) }
      return Answer(201, json(volume))
    }
    val name = p.firstOrNull() ?: throw EngineError(404, "page not found")
    val volume = volumes[name] ?: throw EngineError(404, "get $name: no such volume")
    return when (method to p.drop(1).joinToString("/")) {
      "GET" to "" -> ok(volume)
      "DELETE" to "" -> {
        val users = usersOf(name)
        if (users.isNotEmpty() && q["force"] != "true") throw EngineError(409, "remove $name: volume is in use - $users")
        destroyVolume(name)
        noContent()
      }
      else -> throw EngineError(404, "page not found")
    }
  }

  private fun usersOf(volumeName: String): List<String> =
    containers.values.filter { c -> (c["Mounts"] as List<*>).any { (it as Map<*, *>)["Name"] == volumeName } }.map { it["Id"] as String }

  private fun destroyVolume(name: String) {
    event("volume", "destroy", name, mapOf("driver" to volumes.remove(name)!!["Driver"]))
  }

  /** A new volume's record; its creation is reported. */
  private fun volume(name: String, driver: String, labels: Map<String, String>): MutableMap<String, Any?> {
    event("volume", "create", name, mapOf("driver" to driver))
    // The mount point is only a recorded path and no directory is made; a real engine's local
    // driver creates it.
    return linkedMapOf("Name" to name, "Driver" to driver, "Mountpoint" to "/var/lib/docker/volumes/$name/_data",
                       "CreatedAt" to Instant.now().toString(), "Labels" to labels, "Scope" to "local", "Options" to emptyMap<String, String>())
  }

  // ---- prune: what nothing uses is removed and reported, as the engine's API does

  private fun prune(kind: String, filters: Map<String, List<String>>): Answer = when (kind) {
    "containers" -> {
      // Prune filters such as until and label are ignored for containers here; a real engine
      // applies them.
      val removed = containers.values.filter { (it["State"] as Map<*, *>)["Running"] != true }.map { it["Id"] as String }
      removed.forEach { removeContainer(it) }
      ok(mapOf("ContainersDeleted" to removed, "SpaceReclaimed" to 0))
    }
    "images" -> {
      // only the untagged images, unless the filter asks for dangling=false
      val tagged = filters["dangling"]?.any { it == "false" || it == "0" } == true
      val removed = images.values.filter { image -> (tagged || (image["RepoTags"] as List<*>).isEmpty()) && containers.values.none { it["Image"] == image["Id"] } }
      removed.forEach { deleteImage(it) }
      ok(mapOf("ImagesDeleted" to removed.flatMap { image -> (image["RepoTags"] as List<*>).map { mapOf("Untagged" to it) } + mapOf("Deleted" to image["Id"]) },
               "SpaceReclaimed" to removed.sumOf { (it["Size"] as Number).toLong() }))
    }
    "networks" -> {
      val removed = networks.values.filter { it["Name"] !in setOf("bridge", "host", "none") && (it["Containers"] as Map<*, *>).isEmpty() }
      removed.forEach { destroyNetwork(it) }
      ok(mapOf("NetworksDeleted" to removed.map { it["Name"] }))
    }
    "volumes" -> {
      // only the anonymous volumes, unless the filter asks for all=true
      val named = filters["all"]?.any { it == "true" || it == "1" } == true
      val removed = volumes.filter { (name, volume) -> (named || ANONYMOUS in volume["Labels"] as Map<*, *>) && usersOf(name).isEmpty() }.keys.toList()
      removed.forEach { destroyVolume(it) }
      ok(mapOf("VolumesDeleted" to removed, "SpaceReclaimed" to 0))
    }
    // no build runs here, so there is no build cache
    "build" -> ok(mapOf("CachesDeleted" to emptyList<String>(), "SpaceReclaimed" to 0))
    else -> throw EngineError(404, "page not found")
  }

  // ---- events

  /** `/events`: the changes made from now on, one JSON object each, until the client closes the stream. */
  private fun events(): DockerHttpClient.Response {
    val queue = LinkedBlockingQueue<ByteArray>()
    synchronized(lock) { eventStreams.add(queue) }
    val body = object : InputStream() {
      private var current = ByteArray(0)
      private var position = 0

      override fun read(): Int = ByteArray(1).let { if (read(it, 0, 1) < 0) -1 else it[0].toInt() and 0xff }

      override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (position == current.size) {
          current = try { queue.take() } catch (e: InterruptedException) { return -1 }
          position = 0
          // an empty item marks the stream closed, and stays for the reads after
          if (current.isEmpty()) return (-1).also { queue.put(current) }
        }
        val count = minOf(len, current.size - position)
        System.arraycopy(current, position, b, off, count)
        position += count
        return count
      }
    }
    return object : DockerHttpClient.Response {
      override fun getStatusCode(): Int = 200
      override fun getHeaders(): Map<String, List<String>> = mapOf("Content-Type" to listOf("application/json"), "Api-Version" to listOf(API_VERSION))
      override fun getBody(): InputStream = body
      override fun close() {
        synchronized(lock) { eventStreams.remove(queue) }
        queue.put(ByteArray(0))
      }
    }
  }

  private fun containerEvent(c: Map<String, Any?>, action: String) =
    event("container", action, c["Id"] as String, mapOf("image" to (c["Config"] as Map<*, *>)["Image"], "name" to (c["Name"] as String).removePrefix("/")))

  /** Reports a change of a container, image, network or volume to the open `/events` streams. */
  private fun event(type: String, action: String, id: String, attributes: Map<String, Any?>) {
    val now = Instant.now()
    val event = json(mapOf("status" to action, "id" to id, "from" to attributes["image"], "Type" to type, "Action" to action,
                           "Actor" to mapOf("ID" to id, "Attributes" to attributes), "scope" to "local",
                           "time" to now.epochSecond, "timeNano" to now.epochSecond * 1_000_000_000 + now.nano))
    eventStreams.forEach { it.put(event + '\n'.code.toByte()) }
  }

  // ---- common

  private fun info(): Map<String, Any?> {
    val states = containers.values.map { (it["State"] as Map<*, *>)["Status"] }
    return mapOf("ID" to "stand-in", "Containers" to containers.size, "ContainersRunning" to states.count { it == "running" },
                 "ContainersPaused" to states.count { it == "paused" }, "ContainersStopped" to states.count { it != "running" && it != "paused" },
                 "Images" to images.size, "ServerVersion" to ENGINE_VERSION, "OperatingSystem" to "Docker engine stand-in",
                 "OSType" to "linux", "Architecture" to "x86_64", "Name" to "stand-in", "NCPU" to Runtime.getRuntime().availableProcessors())
  }

  private fun labelMatches(labels: Map<*, *>?, filter: String): Boolean =
    if (filter.contains('=')) labels?.get(filter.substringBefore('=')) == filter.substringAfter('=') else labels?.containsKey(filter) == true

  private fun filters(q: Map<String, String>): Map<String, List<String>> {
    val text = q["filters"]?.ifEmpty { null } ?: return emptyMap()
    return mapper.readValue(text, Map::class.java).entries.associate { (key, value) ->
      key as String to when (value) {
        is Map<*, *> -> value.filterValues { it == true }.keys.map { it as String }
        is List<*> -> value.map { it as String }
        else -> listOf(value.toString())
      }
    }
  }

  private fun readMap(body: ByteArray?): Map<String, Any?> =
    if (body == null || body.isEmpty()) emptyMap() else mapper.readValue(body, Map::class.java) as Map<String, Any?>

  private fun json(value: Any?): ByteArray = mapper.writeValueAsBytes(value)

  private fun ok(value: Any?): Answer = Answer(200, json(value))

  private fun noContent(status: Int = 204): Answer = Answer(status, ByteArray(0))

  private fun stream(lines: List<Map<String, Any?>>): Answer =
    Answer(200, lines.joinToString("\r\n", postfix = "\r\n") { mapper.writeValueAsString(it) }.toByteArray())

  private fun newId(): String = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "")

  companion object {
    private const val ENGINE_VERSION: String = "24.0.7"
    private const val API_VERSION: String = "1.43"
    // the label the engine puts on a volume made without a name
    private const val ANONYMOUS: String = "com.docker.volume.anonymous"
  }
}
