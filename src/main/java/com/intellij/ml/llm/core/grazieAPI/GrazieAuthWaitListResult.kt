/*
 * Authorization outcome with no token and no error, standing for a wait-list answer.
 */
package com.intellij.ml.llm.core.grazieAPI

class GrazieAuthWaitListResult : GrazieAuthResult
