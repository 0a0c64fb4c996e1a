/*
 * Attaches Docker image references to string expressions passed to Testcontainers image APIs. Two
 * UAST patterns are built: the first argument of a one-parameter DockerImageName.parse call, and
 * the first argument of a one-parameter constructor from a fixed list of Testcontainers image and
 * container classes. When either pattern matches, one provider evaluates the expression to a
 * string, parses it into a repository tag and returns one DockerImagePsiReference on the host
 * element.
 */
package com.intellij.docker.java.testcontainers

import com.intellij.docker.agent.DockerRepoTag
import com.intellij.docker.image.DockerImagePsiReference
import com.intellij.patterns.PsiJavaPatterns.psiClass
import com.intellij.patterns.PsiJavaPatterns.psiMethod
import com.intellij.patterns.StandardPatterns
import com.intellij.patterns.StandardPatterns.string
import com.intellij.patterns.uast.UCallExpressionPattern
import com.intellij.patterns.uast.UastPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.psi.registerUastReferenceProvider
import com.intellij.psi.uastReferenceProvider
import org.jetbrains.uast.UExpression

/**
 * Wires up [DockerImagePsiReference]s with Docker image Strings, which
 * are used by Java Testcontainers.
 */
class DockerTestContainersReferenceContributor : PsiReferenceContributor() {

  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    // DockerImageName.parse("alpine");
    val parseMethod: UCallExpressionPattern = UastPatterns.callExpression()
      .withMethodName("parse")
    // Requiring exactly one parameter means only the single-argument overload of parse can match.
    val definedInDockerImageClass = psiMethod().withParameterCount(1)
      .definedInClass("org.testcontainers.utility.DockerImageName")
    // The matched element is the string expression itself, at argument index 0 of a call that
    // resolves to that parse method.
    val matchDockerImageNameParse =
      UastPatterns.injectionHostUExpression().callParameter(0, parseMethod.withAnyResolvedMethod(definedInDockerImageClass))

    // The trailing 1 is the constructor's parameter count, so new GenericContainer("redis")
    // matches but constructors that take more arguments do not.
    val constructorWithStringArgument =
      UastPatterns.callExpression().constructor(
        psiClass()
          .withQualifiedName(
            string().oneOf(
              "org.testcontainers.images.RemoteDockerImage",
              "org.testcontainers.containers.GenericContainer",
              "org.testcontainers.containers.PostgreSQLContainer",
              "org.testcontainers.containers.MySQLContainer",
              "org.testcontainers.containers.MSSQLServerContainer",
              "org.testcontainers.containers.MongoDBContainer",
              "org.testcontainers.containers.MariaDBContainer",
              "org.testcontainers.containers.Db2Container",
              "org.testcontainers.vault.VaultContainer",
              "org.testcontainers.containers.ClickHouseContainer",
              "org.testcontainers.containers.CassandraContainer"
            )
          ), 1)
    val matchConstructors = UastPatterns.injectionHostUExpression().callParameter(0,
                                                                                  constructorWithStringArgument)

    // Either pattern is enough to trigger the same provider.
    val registration = StandardPatterns.or(matchDockerImageNameParse, matchConstructors)

    val provider = uastReferenceProvider<UExpression> { expr: UExpression, host: PsiElement ->
      val repoTagString = expr.evaluate() as? String ?: return@uastReferenceProvider PsiReference.EMPTY_ARRAY

      val parsedTag = DockerRepoTag.fromString(repoTagString)
      // The reference is anchored on the host PSI element rather than on the UAST expression.
      return@uastReferenceProvider arrayOf(DockerImagePsiReference.createDockerImagePsiReference(host, parsedTag))
    }
    registrar.registerUastReferenceProvider(registration, provider)
  }
}
