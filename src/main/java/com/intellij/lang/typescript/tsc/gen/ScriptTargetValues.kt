/*
 * Integer codes for script target levels: ES3 through ES2022 take 0 to 9, ESNext is 99, JSON is
 * 100, and Latest equals ESNext, so Latest is 99.
 */
package com.intellij.lang.typescript.tsc.gen

object ScriptTargetValues  {
  val ES3: Int = 0
  val ES5: Int = 1
  val ES2015: Int = 2
  val ES2016: Int = 3
  val ES2017: Int = 4
  val ES2018: Int = 5
  val ES2019: Int = 6
  val ES2020: Int = 7
  val ES2021: Int = 8
  val ES2022: Int = 9
  val ESNext: Int = 99
  val JSON: Int = 100
  val Latest: Int = ScriptTargetValues.ESNext
}
