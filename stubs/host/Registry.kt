// Stand-in for the host's plug-in registry: reads META-INF/plugin.xml and the part descriptors it includes,
// and keeps the services, extension points, extensions, actions and listeners they declare.
package host

import org.w3c.dom.Element
import org.w3c.dom.Node
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory

class ServiceDecl(val interfaceName: String, val implementationName: String, val project: Boolean, val descriptor: String)

class ExtensionPointDecl(val name: String, val interfaceName: String?, val beanClass: String?, val project: Boolean)

class ExtensionDecl(val ep: String, val tag: String, val attributes: Map<String, String>, val element: Element, val descriptor: String) {
  /** The class the host creates for this extension, if the tag names one. */
  val className: String?
    get() = attributes["implementation"] ?: attributes["implementationClass"] ?: attributes["instance"]
            ?: attributes["factoryClass"] ?: attributes["serviceImplementation"] ?: attributes["className"] ?: attributes["builderClass"]

  @Volatile internal var created = false
  @Volatile internal var instance: Any? = null

  override fun toString(): String = "$ep ${className ?: attributes}"
}

class ActionDecl(val id: String, val className: String, val attributes: Map<String, String>, val parentGroup: String?, val isGroup: Boolean,
                 val descriptor: String)

class ListenerDecl(val className: String, val topic: String, val project: Boolean, val descriptor: String)

/** A registered class that could not be loaded or created, with the reason. */
data class Failure(val className: String, val reason: String) {
  override fun toString(): String = "could not load: $className ($reason)"
}

object Registry {
  private const val ROOT = "META-INF/plugin.xml"
  val services: MutableList<ServiceDecl> = CopyOnWriteArrayList()
  val extensionPoints: MutableMap<String, ExtensionPointDecl> = ConcurrentHashMap()
  val extensions: MutableList<ExtensionDecl> = CopyOnWriteArrayList()
  val actions: MutableList<ActionDecl> = CopyOnWriteArrayList()
  val listeners: MutableList<ListenerDecl> = CopyOnWriteArrayList()
  val descriptors: MutableList<String> = CopyOnWriteArrayList()
  val failures: MutableList<Failure> = CopyOnWriteArrayList()

  @Volatile private var loaded = false
  private val extensionLists = ConcurrentHashMap<String, List<Any>>()
  private val projectExtensionLists = java.util.WeakHashMap<Any, MutableMap<String, List<Any>>>()

  private val classLoader: ClassLoader
    get() = Thread.currentThread().contextClassLoader ?: Registry::class.java.classLoader

  @JvmStatic
  fun ensureLoaded() {
    if (loaded) return
    synchronized(this) {
      if (loaded) return
      loaded = true
      // Only the first META-INF/plugin.xml the class loader finds is read, while the host reads
      // one for each installed plug-in; when none is found, loaded still stays true and every list
      // stays empty.
      val url = classLoader.getResource(ROOT) ?: return
      readDescriptor(url, ROOT, null)
    }
  }

  fun failed(className: String, reason: String) {
    if (failures.none { it.className == className }) failures.add(Failure(className, reason))
  }

  /**
   * The parts whose descriptors (META-INF/<part>.xml) are read, as the build compiled them: those the system property
   * `parts` names (`mvn ... exec:java -Dparts=p05-ssh` sets it, the launcher running inside Maven); without it, or with
   * "default", those of build/parts.txt when started in the project folder; else all.
   */
  private val parts: Set<String>? by lazy {
    val value = System.getProperty("parts")?.trim()
    if (value.isNullOrEmpty() || value == "default") {
      java.io.File("build/parts.txt").takeIf { it.isFile }?.readLines()
        ?.map { it.trim() }?.filter { it.isNotEmpty() && !it.startsWith("#") }?.toSet()
    }
    else value.split(',').map { it.trim() }.filter { it.isNotEmpty() }.toSet()
  }

  private fun partIncluded(href: String): Boolean {
    val part = Regex("""META-INF/(p\d\d-[^/]+)\.xml""").matchEntire(href)?.groupValues?.get(1) ?: return true
    return parts?.contains(part) ?: true
  }

  private fun parse(url: java.net.URL): Element {
    val factory = DocumentBuilderFactory.newInstance()
    factory.isNamespaceAware = true
    return url.openStream().use { factory.newDocumentBuilder().parse(it).documentElement }
  }

  private fun readDescriptor(url: java.net.URL, name: String, inheritedId: String?) {
    val root = parse(url)
    descriptors.add(name)
    val pluginId = root.childElements().firstOrNull { it.localName == "id" }?.textContent?.trim() ?: inheritedId ?: "com.intellij"
    // the plug-in is loaded: its id is known (PluginId.findId) from now on
    com.intellij.openapi.extensions.PluginId.getId(pluginId)
    readChildren(root, name, pluginId)
  }

  private fun readChildren(root: Element, descriptor: String, pluginId: String) {
    for (child in root.childElements()) {
      when (child.localName) {
        "include" -> {
          val href = child.getAttribute("href").removePrefix("/")
          if (!partIncluded(href)) continue
          val url = classLoader.getResource(href) ?: classLoader.getResource("META-INF/$href")
          if (url != null) readDescriptor(url, href, pluginId)
        }
        "extensions" -> {
          val ns = child.getAttribute("defaultExtensionNs").ifEmpty { child.getAttribute("xmlns") }.ifEmpty { "com.intellij" }
          for (ext in child.childElements()) readExtension(ns, ext, descriptor)
        }
        "extensionPoints" -> for (ep in child.childElements()) {
          if (ep.localName != "extensionPoint") continue
          val name = ep.getAttribute("qualifiedName").ifEmpty { pluginId + "." + ep.getAttribute("name") }
          // An area of IDEA_MODULE counts as application-level here, while the host gives
          // module-area points an area of their own for each module.
          extensionPoints[name] = ExtensionPointDecl(name, ep.getAttribute("interface").ifEmpty { null },
                                                     ep.getAttribute("beanClass").ifEmpty { null }, ep.getAttribute("area") == "IDEA_PROJECT")
        }
        "actions" -> readActions(child, null, descriptor)
        "applicationListeners", "projectListeners" -> for (l in child.childElements()) {
          if (l.localName == "listener") listeners.add(ListenerDecl(l.getAttribute("class"), l.getAttribute("topic"),
                                                                     child.localName == "projectListeners", descriptor))
        }
        "applicationComponents", "projectComponents" -> for (c in child.childElements()) {
          val impl = c.childElements().firstOrNull { it.localName == "implementation-class" }?.textContent?.trim() ?: continue
          val iface = c.childElements().firstOrNull { it.localName == "interface-class" }?.textContent?.trim() ?: impl
          // Components become services here and are created on first request, while the host
          // creates its components when the application or project starts.
          services.add(ServiceDecl(iface, impl, child.localName == "projectComponents", descriptor))
        }
        "content" -> for (module in child.childElements()) {
          val moduleName = module.getAttribute("name")
          val url = classLoader.getResource("$moduleName.xml")
          if (moduleName.isNotEmpty() && url != null) readDescriptor(url, "$moduleName.xml", pluginId)
        }
      }
    }
  }

  private fun readExtension(ns: String, ext: Element, descriptor: String) {
    val attributes = LinkedHashMap<String, String>()
    val nodes = ext.attributes
    for (i in 0 until nodes.length) attributes[nodes.item(i).nodeName] = nodes.item(i).nodeValue
    // some tags name their class in a child element: <intentionAction><className>...</className></intentionAction>
    if ("className" !in attributes) ext.childElements().firstOrNull { it.localName == "className" }?.let { attributes["className"] = it.textContent.trim() }
    val tag = ext.localName
    if (ns == "com.intellij" && (tag == "applicationService" || tag == "projectService")) {
      // testServiceImplementation and headlessImplementation are ignored here, though the host
      // uses them in tests and headless mode, and a tag with no serviceImplementation is dropped.
      val impl = attributes["serviceImplementation"] ?: return
      services.add(ServiceDecl(attributes["serviceInterface"] ?: impl, impl, tag == "projectService", descriptor))
      return
    }
    // The order attribute is kept with the other attributes but never applied, so extensions stay
    // in reading order, while the host sorts them by first, last, before and after.
    extensions.add(ExtensionDecl("$ns.$tag", tag, attributes, ext, descriptor))
  }

  private fun readActions(parent: Element, group: String?, descriptor: String) {
    for (e in parent.childElements()) {
      val attributes = LinkedHashMap<String, String>()
      for (i in 0 until e.attributes.length) attributes[e.attributes.item(i).nodeName] = e.attributes.item(i).nodeValue
      // Only action and group tags are read, while the host also handles reference, separator and
      // add-to-group, so an action placed by add-to-group has no parent group here.
      when (e.localName) {
        "action" -> {
          val className = e.getAttribute("class")
          actions.add(ActionDecl(e.getAttribute("id").ifEmpty { className }, className, attributes, group, false, descriptor))
        }
        "group" -> {
          val id = e.getAttribute("id").ifEmpty { e.getAttribute("class") }
          actions.add(ActionDecl(id, e.getAttribute("class").ifEmpty { "com.intellij.openapi.actionSystem.DefaultActionGroup" },
                                 attributes, group, true, descriptor))
          readActions(e, id, descriptor)
        }
      }
    }
  }

  // ----- lookups -----

  fun service(interfaceName: String, project: Boolean): ServiceDecl? {
    ensureLoaded()
    // The last matching declaration wins without any check, while the host reports a second
    // declaration of a service unless it carries overrides="true".
    return services.lastOrNull { it.interfaceName == interfaceName && it.project == project }
  }

  @JvmStatic
  fun extensionDecls(ep: String): List<ExtensionDecl> {
    ensureLoaded()
    return extensions.filter { it.ep == ep }
  }

  /** The extensions registered under [ep], created once; those that could not be created are left out (and reported). */
  @JvmStatic
  fun extensionList(ep: String): List<Any> {
    ensureLoaded()
    extensionLists[ep]?.let { return it }
    val list = extensionDecls(ep).mapNotNull { extensionInstance(it) }
    return extensionLists.putIfAbsent(ep, list) ?: list
  }

  /** A project-area point's extensions (area="IDEA_PROJECT") asked for with a project: created with that project, once per project. */
  @JvmStatic
  fun extensionList(ep: String, area: Any?): List<Any> {
    ensureLoaded()
    if (area !is com.intellij.openapi.project.Project || extensionPoints[ep]?.project != true) return extensionList(ep)
    synchronized(projectExtensionLists) {
      return projectExtensionLists.getOrPut(area) { HashMap() }.getOrPut(ep) {
        extensionDecls(ep).mapNotNull { if (it.descriptor == "runtime") it.instance else createExtension(it, area) }
      }
    }
  }

  /** Registers an extension at run time (as a test or the host does). */
  @JvmStatic
  fun registerExtension(ep: String, extension: Any) = registerExtension(ep, extension, emptyMap())

  /** Registers an extension at run time with the attributes its descriptor tag would have. */
  @JvmStatic
  fun registerExtension(ep: String, extension: Any, attributes: Map<String, String>) {
    ensureLoaded()
    val decl = ExtensionDecl(ep, ep.substringAfterLast('.'), attributes, emptyElement(), "runtime")
    decl.instance = extension
    decl.created = true
    extensions.add(decl)
    extensionLists.remove(ep)
    synchronized(projectExtensionLists) { projectExtensionLists.values.forEach { it.remove(ep) } }
    fireChanged(ep)
  }

  @JvmStatic
  fun unregisterExtension(ep: String, extension: Any) {
    extensions.removeIf { it.ep == ep && it.instance === extension }
    extensionLists.remove(ep)
    synchronized(projectExtensionLists) { projectExtensionLists.values.forEach { it.remove(ep) } }
    fireChanged(ep)
  }

  private val changeListeners = ConcurrentHashMap<String, MutableList<Runnable>>()

  /** [listener] runs whenever an extension is registered or unregistered under [ep] at run time, until [parentDisposable] is disposed. */
  @JvmStatic
  fun addChangeListener(ep: String, listener: Runnable, parentDisposable: com.intellij.openapi.Disposable?) {
    val list = changeListeners.computeIfAbsent(ep) { CopyOnWriteArrayList() }
    list.add(listener)
    if (parentDisposable != null) com.intellij.openapi.util.Disposer.register(parentDisposable) { list.remove(listener) }
  }

  private fun fireChanged(ep: String) {
    changeListeners[ep]?.forEach { it.run() }
  }

  @JvmStatic
  fun extensionInstance(decl: ExtensionDecl): Any? {
    if (decl.created) return decl.instance
    synchronized(decl) {
      if (decl.created) return decl.instance
      decl.instance = createExtension(decl)
      decl.created = true
      return decl.instance
    }
  }

  private fun createExtension(decl: ExtensionDecl, project: com.intellij.openapi.project.Project? = null): Any? {
    val epDecl = extensionPoints[decl.ep]
    val beanClass = epDecl?.beanClass
    try {
      if (beanClass != null) return Instances.bean(loadClass(beanClass), decl.attributes)
      val className = decl.className ?: return decl.attributes
      val cls = loadClass(className)
      val fieldName = decl.attributes["fieldName"]
      if (fieldName != null) return cls.getField(fieldName).get(null)
      // a project-level extension (a project configurable, say) gets its project, else the open project
      return Instances.create(cls, project ?: com.intellij.openapi.project.ProjectManager.getInstance().openProjects.firstOrNull(), null)
    }
    catch (e: Throwable) {
      // an extension that says it does not apply here (ExtensionNotApplicableException from its constructor) is skipped, as the host does
      if (generateSequence(e) { it.cause }.any { it is com.intellij.openapi.extensions.ExtensionNotApplicableException }) return null
      failed(beanClass ?: decl.className ?: decl.ep, Instances.reason(e))
      return null
    }
  }

  @JvmStatic
  fun loadClass(name: String): Class<*> = Class.forName(name, true, classLoader)

  private fun emptyElement(): Element =
    DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("extension")
}

fun Element.childElements(): List<Element> {
  val result = ArrayList<Element>()
  var node: Node? = firstChild
  while (node != null) {
    if (node is Element) result.add(node)
    node = node.nextSibling
  }
  return result
}
