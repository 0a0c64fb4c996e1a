/*
 * Supplies the what's-new sample requests, a heading from the message bundle, and two companion
 * files that are written beside whats-new.http. The samples refer to those files by name, so the
 * request text and the file list must change together.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.execution.RestClientBundle

internal class HttpClientWhatsNewProviderImpl : HttpClientWhatsNewContentProvider {

  /**
   * The scripts import from 'my-utils', which matches my-utils.js in getAdditionalFiles, and
   * {{host}} is defined in http-client.env.json. ${'$'} puts a literal dollar into the Kotlin raw
   * string so that the JavaScript template still works.
   */
  override fun getContent(): String = """
### Preview PDF document from Services
GET https://resources.jetbrains.com/storage/products/intellij-idea/docs/IntelliJIDEA_ReferenceCard.pdf

### Preview HTML pages from Services
GET https://www.jetbrains.com/help/idea/http-client-cli.html

### New format for application/x-www-form-urlencoded request body
POST https://ijhttp-examples.jetbrains.com/post
Content-Type: application/x-www-form-urlencoded

id = 999 &
value = content &
fact = IntelliJ %+ HTTP Client %= <3

### Import in pre-request and response handler scripts
< {%
    import {buildParamFromEnvironment} from 'my-utils'
    request.variables.set("my-param", buildParamFromEnvironment())
%}
GET https://ijhttp-examples.jetbrains.com/get?my-param={{my-param}}

> {%
    import {findParam} from 'my-utils'
    client.log(`param = ${'$'}{findParam(response, "my-param")}`)
%}

### New relative environments and variables resolve
// http-client.env.json files near to current .http file has higher priority.
// Cmd/Ctrl + Click on {{host}} to see the current value
GET {{host}}/get
""".trimIndent()

  override fun getHeading(): String = RestClientBundle.message("http.client.whats.new.title")

  /**
   * Each subPath is resolved against the directory that holds whats-new.http. The env file defines
   * param and host only under the environment 'test'.
   */
  override fun getAdditionalFiles(): List<HttpClientWhatsNewContentProvider.AdditionalFile> = listOf(
    HttpClientWhatsNewContentProvider.AdditionalFile(
      "my-utils.js",
      """
        export function buildParamFromEnvironment() {
            return `Parameter from environment: ${'$'}{request.environment.get("param")}`
        }

        export function findParam(response, name) {
            return response.body.args[name]
        }
      """.trimIndent()
    ),
    HttpClientWhatsNewContentProvider.AdditionalFile(
      "http-client.env.json",
      """
{
  "test": {
    "param": "variable from environment 'test'",
    "host": "https://ijhttp-examples.jetbrains.com"
  }
}
    """.trimIndent()
    )
  )
}
