@file:JvmName("SwPreviewScripts")

package com.intellij.swagger.core.ui.utils

import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.project.Project
import com.intellij.swagger.core.model.api.SwDefinition
import com.intellij.swagger.core.model.api.SwEndpoint
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefJSQuery
import org.intellij.lang.annotations.Language

/*
 * The scripts that the preview pages run: clicks on an operation or a model call the navigation query with
 * "Endpoint#<method>#<path>" or "Model#<name>" (as previewEditorNavigationBridge reads them), and the editor's caret scrolls
 * the page to the element it is in.
 */

private const val COORDINATES_ARGUMENT_NAME = "coordinates"

/**
 * Swagger UI: a click in an operation block's summary or on a model's title sends that element's coordinates.
 */
fun installSwaggerUiCustomMouseClickHandler(jsQuery: JBCefJSQuery, browser: JBCefBrowser) {
  @Language("JavaScript")
  val script = """
    if (!window.__swNavigationInstalled) {
      window.__swNavigationInstalled = true;
      document.addEventListener('click', function (event) {
        var $COORDINATES_ARGUMENT_NAME = null;
        var operation = event.target.closest('.opblock-summary');
        var model = event.target.closest('.model-container');
        if (operation) {
          var method = operation.querySelector('.opblock-summary-method');
          var path = operation.querySelector('.opblock-summary-path');
          if (method && path) $COORDINATES_ARGUMENT_NAME = 'Endpoint#' + method.textContent + '#' + (path.getAttribute('data-path') || path.textContent);
        } else if (model && model.getAttribute('data-name')) {
          $COORDINATES_ARGUMENT_NAME = 'Model#' + model.getAttribute('data-name');
        }
        if ($COORDINATES_ARGUMENT_NAME) { ${jsQuery.inject(COORDINATES_ARGUMENT_NAME)} }
      }, true);
    }
  """.trimIndent()
  executeScriptInBrowser(script, browser)
}

/**
 * Swagger UI: a press of its "Try it out", "Execute" or "Cancel" buttons reports the button's type (the statistics marker
 * is replaced by the query call).
 */
fun installSwaggerUiExecutionStatisticsHandler(jsQuery: JBCefJSQuery, browser: JBCefBrowser) {
  @Language("JavaScript")
  val script = """
    if (!window.__swStatisticsInstalled) {
      window.__swStatisticsInstalled = true;
      document.addEventListener('click', function (event) {
        var button = event.target.closest('.try-out__btn, .execute, .btn-clear');
        if (!button) return;
        var buttonType = button.classList.contains('execute') ? 'execute' : button.classList.contains('btn-clear') ? 'clear' : 'try-out';
        /*IntelliJ Swagger Statistics*/
      }, true);
    }
  """.trimIndent()
  installExecutionStatisticsHandler(jsQuery, browser, script)
}

/**
 * AsyncAPI: a click in an operation or a schema sends its coordinates (the channel name stands for the path, the
 * operation kind for the method).
 */
fun installAsyncapiMouseClickHandler(jsQuery: JBCefJSQuery, browser: JBCefBrowser) {
  @Language("JavaScript")
  val script = """
    if (!window.__swNavigationInstalled) {
      window.__swNavigationInstalled = true;
      document.addEventListener('click', function (event) {
        var $COORDINATES_ARGUMENT_NAME = null;
        var operation = event.target.closest('[id^="operation-"]');
        var schema = event.target.closest('[id^="schema-"]');
        if (operation) {
          var parts = operation.id.substring('operation-'.length).split('-');
          $COORDINATES_ARGUMENT_NAME = 'Endpoint#' + parts[0] + '#' + parts.slice(1).join('-');
        } else if (schema) {
          $COORDINATES_ARGUMENT_NAME = 'Model#' + schema.id.substring('schema-'.length);
        }
        if ($COORDINATES_ARGUMENT_NAME) { ${jsQuery.inject(COORDINATES_ARGUMENT_NAME)} }
      }, true);
    }
  """.trimIndent()
  executeScriptInBrowser(script, browser)
}

/**
 * Swagger UI: scrolls to the operation block of the endpoint's method and path (and opens it).
 */
fun scrollToOpenapiEndpoint(browser: JBCefBrowser, endpoint: SwEndpoint) {
  val method = jsString(endpoint.httpMethod.value.lowercase())
  val path = jsString(endpoint.url)
  @Language("JavaScript")
  val script = """
    (function () {
      var blocks = document.querySelectorAll('.opblock.opblock-' + $method);
      for (var i = 0; i < blocks.length; i++) {
        var path = blocks[i].querySelector('.opblock-summary-path');
        if (path && (path.getAttribute('data-path') || path.textContent) === $path) {
          blocks[i].scrollIntoView({block: 'start'});
          return;
        }
      }
    })();
  """.trimIndent()
  executeScriptInBrowser(script, browser)
}

/**
 * Swagger UI: scrolls to the model of the definition's name.
 */
fun scrollToOpenapiModel(browser: JBCefBrowser, definition: SwDefinition) {
  val name = jsString(definition.name.value)
  @Language("JavaScript")
  val script = """
    (function () {
      var model = document.querySelector('.model-container[data-name="' + $name + '"]') || document.getElementById('model-' + $name);
      if (model) model.scrollIntoView({block: 'start'});
    })();
  """.trimIndent()
  executeScriptInBrowser(script, browser)
}

/**
 * AsyncAPI: scrolls to the operation of the endpoint's channel.
 */
fun scrollToAsyncapiEndpoint(browser: JBCefBrowser, endpoint: SwEndpoint) {
  val channel = jsString(endpoint.url)
  @Language("JavaScript")
  val script = """
    (function () {
      var operations = document.querySelectorAll('[id^="operation-"]');
      for (var i = 0; i < operations.length; i++) {
        if (operations[i].id.endsWith('-' + $channel)) {
          operations[i].scrollIntoView({block: 'start'});
          return;
        }
      }
    })();
  """.trimIndent()
  executeScriptInBrowser(script, browser)
}

/**
 * AsyncAPI: scrolls to the schema of the definition's name.
 */
fun scrollToAsyncapiModel(browser: JBCefBrowser, definition: SwDefinition) {
  val name = jsString(definition.name.value)
  @Language("JavaScript")
  val script = """
    (function () {
      var schema = document.getElementById('schema-' + $name);
      if (schema) schema.scrollIntoView({block: 'start'});
    })();
  """.trimIndent()
  executeScriptInBrowser(script, browser)
}

/**
 * Answers the statistics query of the Swagger UI page: the pressed button's type is logged for the project.
 */
fun setupSwaggerUiJsStatisticsHandler(jsQuery: JBCefJSQuery, project: Project): (String?) -> JBCefJSQuery.Response {
  val handler = { buttonType: String? ->
    logger<JBCefJSQuery>().debug("openapi.preview.button.pressed $buttonType in ${project.name}")
    JBCefJSQuery.Response(null)
  }
  jsQuery.addHandler(handler)
  return handler
}

/** The text as a JavaScript string literal. */
private fun jsString(text: String): String =
  "'" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "'"
