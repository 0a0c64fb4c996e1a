/*
 * Asks the registered reference providers for the references of a string argument inside a Java
 * call built from proxies and hand-made UAST nodes, and checks which calls turn that argument into
 * a link to a Docker Hub page. Each PSI object is a dynamic proxy that answers only the methods it
 * is given. The plugin is registered after the host launch in open and removed in close. A host
 * must be put into literals before providers are asked about it, so that the plugin can convert it
 * back to its argument.
 */
package com.intellij.docker.java.testcontainers

import com.intellij.openapi.paths.WebReference
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiLanguageInjectionHost
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiParameterList
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry
import host.Launcher
import host.Registry
import org.jetbrains.uast.UCallExpression
import org.jetbrains.uast.UElement
import org.jetbrains.uast.UExpression
import org.jetbrains.uast.UastLanguagePlugin
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.lang.reflect.Proxy
import java.nio.file.Path

/** Java calls stand in as UAST nodes over string-literal hosts, converted by a language plugin registered for the test. */
class DockerTestContainersReferenceContributorTest {
  @TempDir
  lateinit var folder: Path

  /**
   * Maps each string host to the argument expression it represents; the plugin answers only for
   * hosts put here and gives null for any other element.
   */
  private val literals = HashMap<PsiElement, UExpression>()
  private val plugin = object : UastLanguagePlugin {
    override fun convertElementWithParent(element: PsiElement, requiredType: Class<out UElement>?) = literals[element]
  }

  @BeforeEach
  fun open() {
    val report = Launcher.run(arrayOf(folder.toString())) {}
    assertEquals(emptyList<Any>(), report.failures, report.lines.joinToString("\n"))
    // The plugin is registered only once the launch has reported no failures; the launch's report
    // lines become the assertion message.
    Registry.registerExtension(UastLanguagePlugin.EP_NAME.name, plugin)
  }

  @AfterEach
  fun close() {
    // Removes the plugin so that it does not stay registered into the next test.
    Registry.unregisterExtension(UastLanguagePlugin.EP_NAME.name, plugin)
  }

  /**
   * A method named in answers returns its given value, even when that value is null. equals and
   * hashCode go by identity, so a proxy can serve as a key of literals. Any other call throws with
   * the method's name, so an unexpected query by the code under test fails the test.
   */
  @Suppress("UNCHECKED_CAST")
  private fun <T> psi(type: Class<T>, vararg answers: Pair<String, Any?>): T {
    val map = answers.toMap()
    return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
      when (method.name) {
        in map -> map[method.name]
        "equals" -> proxy === args[0]
        "hashCode" -> System.identityHashCode(proxy)
        else -> throw UnsupportedOperationException(method.name)
      }
    } as T
  }

  /**
   * Passing "<init>" as the name makes the proxy report a constructor.
   */
  private fun method(className: String, name: String, parameterCount: Int) =
    psi(PsiMethod::class.java, "isConstructor" to (name == "<init>"),
        "getParameterList" to psi(PsiParameterList::class.java, "getParametersCount" to parameterCount),
        "getContainingClass" to psi(PsiClass::class.java, "getQualifiedName" to className))

  /** The string argument [value] at [index] of a call of [method] named [name]; its host gets the contributed references. */
  private fun referencesOfArgument(value: String?, name: String, method: PsiMethod, index: Int = 0): List<Any> {
    // With a null value the host text becomes the word null in quotes, while evaluate still
    // returns null.
    val host = psi(PsiLanguageInjectionHost::class.java, "getText" to "\"$value\"")
    // call is assigned after construction because the argument and its call refer to each other.
    val argument = object : UExpression {
      lateinit var call: UCallExpression
      override fun getSourcePsi() = host
      override fun getUastParent() = call
      override fun evaluate() = value
    }
    // A second argument that evaluates to "other", so the index alone decides the position of the
    // tested string: index 0 gives (argument, other), any other index gives (other, argument).
    val other = object : UExpression {
      override fun getSourcePsi() = null
      override fun getUastParent() = argument.call
      override fun evaluate() = "other"
    }
    argument.call = object : UCallExpression {
      override fun getSourcePsi() = null
      override fun getUastParent() = null
      override fun evaluate() = null
      override fun getMethodName() = name
      override fun getValueArguments() = if (index == 0) listOf(argument, other) else listOf(other, argument)
      override fun resolve() = method
    }
    literals[host] = argument
    return ReferenceProvidersRegistry.getReferencesFromProviders(host).toList()
  }

  @Test
  fun `the image of DockerImageName parse links to its Docker Hub page`() {
    // The tag ":15" does not appear in the expected URL.
    val references = referencesOfArgument("postgres:15", "parse", method("org.testcontainers.utility.DockerImageName", "parse", 1))
    assertEquals(listOf("https://registry.hub.docker.com/_/postgres"), references.map { (it as WebReference).url })
  }

  @Test
  fun `only the first argument of a listed single-argument constructor or of the parse of DockerImageName is an image`() {
    // Only this case yields a reference: the first argument of MySQLContainer's one-parameter
    // constructor. No reference comes from the two-parameter constructor, from the second argument
    // of DockerImageName.parse, from a parse on another class, from an unlisted constructor or
    // from an argument that evaluates to null.
    assertEquals(1, referencesOfArgument("mysql", "MySQLContainer", method("org.testcontainers.containers.MySQLContainer", "<init>", 1)).size)
    assertEquals(0, referencesOfArgument("mysql", "MySQLContainer", method("org.testcontainers.containers.MySQLContainer", "<init>", 2)).size)
    assertEquals(0, referencesOfArgument("mysql", "parse", method("org.testcontainers.utility.DockerImageName", "parse", 1), 1).size)
    assertEquals(0, referencesOfArgument("mysql", "parse", method("java.time.Duration", "parse", 1)).size)
    assertEquals(0, referencesOfArgument("mysql", "MyContainer", method("org.example.MyContainer", "<init>", 1)).size)
    assertEquals(0, referencesOfArgument(null, "parse", method("org.testcontainers.utility.DockerImageName", "parse", 1)).size)
  }
}
