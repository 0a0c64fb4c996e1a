/*
 * Turns JSON objects sent by the TypeScript compiler service into builders. Each new object must
 * carry an ideObjectId equal to the number of objects recorded so far, so the ids index one shared
 * list. An object with ideObjectIdRef is looked up in that list instead of being rebuilt, which
 * lets later objects point back to earlier ones. The ideObjectType string picks the factory.
 * Without a factory, the id slot is still taken with null and the nested values are still
 * deserialized.
 */
package com.intellij.lang.typescript.tsc.gen

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.intellij.lang.typescript.tsc.TypeScriptCompilerServiceStatisticsCollector
import com.intellij.openapi.components.service

object TscObjectDeserializer : TscElementDeserializer<Any> {
  private fun createBuilder(data: JsonObject, idToObject: MutableList<TscObjectBuilder<*>?>): TscObjectBuilder<*>? {
    val objectType = data["ideObjectType"]?.asString
    val factory = when (objectType) {
      "TypeObject" -> TypeObjectFactory
      "SymbolObject" -> SymbolObjectFactory
      "PrivateIdentifierObject",
      "IdentifierObject",
      "TokenObject",
      "NodeObject",
      "SourceFileObject" -> NodeObjectFactory
      "SignatureObject" -> SignatureObjectFactory
      "SymbolLinks" -> SymbolLinksObjectFactory
      else -> {
        // An object of unknown type that has both negative and base10Value fields is read as a
        // pseudo big integer.
        if (data.has("negative") && data.has("base10Value")) PseudoBigIntPropertyFactory
        else {
          // only objects carrying ide* metadata are reported as unknown classes
          if (objectType != null && data.keySet().any { it.startsWith("ide") }) {
            service<TypeScriptCompilerServiceStatisticsCollector>().unknownClassReceived(objectType)
          }
          null
        }
      }
    }
    return saveProperties(data, idToObject, factory)
  }

  private fun <P> saveProperties(
    data: JsonObject,
    idToObject: MutableList<TscObjectBuilder<*>?>,
    objectFactory: TscObjectFactory<P>?,
  ): TscObjectBuilder<P>? where P : Enum<P>, P : TscObjectProperty {
    val objBuilder: TscObjectBuilder<P>? = objectFactory?.let { TscObjectBuilder(it) }
    // Ids must arrive densely and in order: with two objects recorded, the next must carry id 2,
    // otherwise deserialization stops with an exception.
    val idObjectId = (data["ideObjectId"] as JsonPrimitive).asInt
    if (idObjectId != idToObject.size) {
      throw RuntimeException("Wrong order")
    }
    // The builder is registered before its properties are read, so a nested reference back to this
    // id already finds it.
    idToObject.add(objBuilder)
    for ((key, value) in data.entrySet()) {
      val deserializedValue = DefaultTscElementDeserializer.deserialize(value, idToObject)
      val property = objectFactory?.getEnumPropertyByName(key)
      if (objBuilder != null && property != null && deserializedValue != null) {
        objBuilder.data[property] = deserializedValue
      }
      if (objectFactory != null && property == null && key != "ideObjectType" && key != "ideObjectId") {
        service<TypeScriptCompilerServiceStatisticsCollector>().unknownPropertyReceived(objectFactory::class.java, key)
      }
    }
    return objBuilder
  }

  override fun deserialize(data: JsonElement, idToObject: MutableList<TscObjectBuilder<*>?>): Any {
    return if (data is JsonObject) {
      if (data.has("ideObjectIdRef")) {
        val ideObjectId = (data["ideObjectIdRef"] as JsonPrimitive).asInt
        // A reference to a slot that holds null, meaning an object of unsupported type, yields
        // Unit.
        idToObject[ideObjectId] ?: Unit
      }
      else {
        createBuilder(data, idToObject) ?: Unit
      }
    }
    else {
      // Non-object elements are still passed through so that any ids they contain get recorded,
      // but this deserializer returns Unit for them.
      DefaultTscElementDeserializer.deserialize(data, idToObject)
      Unit
    }
  }
}
