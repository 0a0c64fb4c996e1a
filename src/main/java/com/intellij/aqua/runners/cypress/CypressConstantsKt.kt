/*
 * Collects constants shared by the Cypress runner: the bundled reporter script paths, package
 * names, accepted config file names, and the environment variables used to open a remote debugging
 * port. It also lists the cypress command-line options, each with an argument hint and a
 * description.
 */
@file:JvmName("CypressConstantsKt")

package com.intellij.aqua.runners.cypress

import com.intellij.aqua.runners.js.core.CliOption
import com.intellij.javascript.nodejs.util.NodePackageDescriptor

const val CYPRESS_REPORTER_RELATIVE_PATH: String = "/reporting/cypress/cypressReporter.js"
const val CYPRESS_PACKAGE_NAME: String = "cypress"
const val CYPRESS_REPORTER_REPORTING_DIR_RELATIVE_PATH: String = "/reporting"
/**
 * Config file names that the run configuration editor is given to recognize.
 */
val CYPRESS_CONFIG_FILE_NAMES: List<String> = listOf("cypress.config.ts", "cypress.config.js", "cypress.config.mjs")
const val CYPRESS_DEBUG_PORT_ENV_VAR: String = "CYPRESS_REMOTE_DEBUGGING_PORT"
const val CYPRESS_ELECTRON_DEBUG_PORT_ENV_VAR: String = "ELECTRON_EXTRA_LAUNCH_ARGS"
/**
 * For port 9229 this gives "--remote-debugging-port=9229", a value for the
 * ELECTRON_EXTRA_LAUNCH_ARGS variable.
 */
fun electronDebugPortEnvValue(port: Int): String = "--remote-debugging-port=$port"

/**
 * Matches "--browser" followed by optional whitespace and "chrome", so "--browser chrome" and
 * "--browserchrome" match, but "-b chrome" and "--browser=chrome" do not.
 */
val isLaunchedViaChromeRegex: Regex = "--browser\\s*chrome".toRegex()

private const val CYPRESS_GREP_PACKAGE_NAME: String = "@cypress/grep"
val GREP_PKG_DESCRIPTOR: NodePackageDescriptor = NodePackageDescriptor(CYPRESS_GREP_PACKAGE_NAME)
/**
 * Long and short forms are separate entries with the same hint and description; a null hint marks
 * a flag that takes no value.
 */
val CYPRESS_CLI_OPTIONS: List<CliOption> = listOf<CliOption>(
  CliOption("--browser", "<browser name or path>", "browser to run in"),
  CliOption("-b", "<browser name or path>", "browser to run in"),
  CliOption("--ci-build-id", "<number>", "build id"),
  CliOption("--config", "<config JSON or CSV>", "configuration values"),
  CliOption("-c", "<config JSON or CSV>", "configuration values"),
  CliOption("--component", null, "run component tests"),
  CliOption("--config-file", "< file path>", "path to config file"),
  CliOption("--env", "<env CSV>", "environment variables"),
  CliOption("-e", "<env CSV>", "environment variables"),
  CliOption("--e2e", null, "run end to end tests"),
  CliOption("--group", "<name>", "group tests under a signgle run"),
  CliOption("--headed", null, "run tests headlessly"),
  CliOption("--no-exit", null, "prevent exit after running tests in spec"),
  CliOption("--parallel", null, "run tests in parallel"),
  CliOption("--port", "<number>", "port number"),
  CliOption("-p", "<number>", "port number"),
  CliOption("--project", "<path>", "project to run"),
  CliOption("-P", "<path>", "project to run"),
  CliOption("--reporter", "<name/path>", "reporter to use"),
  CliOption("--record", null, "record tests"),
  CliOption("-r", "<name/path>", "reporter to use"),
  CliOption("--spec", "<path>", "spec to run"),
  CliOption("-s", "<path>", "spec to run"),
  CliOption("--tag", "<name>", "add tag to recorder run"),
  CliOption("-t", "<name>", "add tag to recorder run"),
  CliOption("--quiet", null, "prevent printing to stdout"),
  CliOption("-q", null, "prevent printing to stdout")
)
