/*
 * Converts JavaScript and TypeScript type objects to and from a compact text form, writing into a
 * StringBuilder and reading back from a CharacterIterator. Each value is a run of single-character
 * markers and SEP-terminated fields, and every reader must consume exactly what its writer
 * produced, in the same order, or later fields are misread. Whole types go through
 * NULLABLE_TYPE_SERIALIZER, which writes a type start symbol and a registered string id and then
 * lets the type serialize its own payload. On reading, the id selects a constructor from a
 * registry filled in the init block. Record members, signatures, parameters and lists are built
 * from the same primitives and nest type serializers inside them.
 */
package com.intellij.lang.javascript.psi.types

import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator
import com.intellij.lang.javascript.psi.JSRecordType.CallSignature
import com.intellij.lang.javascript.psi.JSRecordType.ComputedMember
import com.intellij.lang.javascript.psi.JSRecordType.FunctionMember
import com.intellij.lang.javascript.psi.JSRecordType.IndexSignature
import com.intellij.lang.javascript.psi.JSRecordType.PropertySignature
import com.intellij.lang.javascript.psi.JSRecordType.TypeMember
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.types.evaluable.ES6ImportCallType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyCallType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyIndexedAccessType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyNewType
import com.intellij.lang.javascript.psi.types.evaluable.JSApplyTypeofType
import com.intellij.lang.javascript.psi.types.evaluable.JSBestChoiceTypeImpl
import com.intellij.lang.javascript.psi.types.evaluable.JSClassExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSModuleReferenceType
import com.intellij.lang.javascript.psi.types.evaluable.JSNumericIndexerAccessType
import com.intellij.lang.javascript.psi.types.evaluable.JSObjectLiteralExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSQualifiedReferenceType
import com.intellij.lang.javascript.psi.types.evaluable.JSReferenceType
import com.intellij.lang.javascript.psi.types.evaluable.JSRequireCallExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSReturnedExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSStubBasedExpressionType
import com.intellij.lang.javascript.psi.types.evaluable.JSThisType
import com.intellij.lang.javascript.psi.types.evaluable.JSUnwrapPromiseType
import com.intellij.lang.javascript.psi.types.primitives.JSBigIntType
import com.intellij.lang.javascript.psi.types.primitives.JSBooleanType
import com.intellij.lang.javascript.psi.types.primitives.JSIntType
import com.intellij.lang.javascript.psi.types.primitives.JSNullType
import com.intellij.lang.javascript.psi.types.primitives.JSNumberType
import com.intellij.lang.javascript.psi.types.primitives.JSObjectType
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveArrayType
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveFunctionType
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveReadonlyArrayType
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.javascript.psi.types.primitives.JSSymbolType
import com.intellij.lang.javascript.psi.types.primitives.JSUintType
import com.intellij.lang.javascript.psi.types.primitives.JSUndefinedType
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptIntrinsicJSTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverTypeImpl
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.ComputedPropertySignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.FunctionSignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.IndexSignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.PropertySignatureImpl
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericDeclarationTypeImpl
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Segment
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil

import java.text.CharacterIterator
import java.util.HashMap

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Singleton holding the registry and all serializers. Kotlin initializes its properties and init
 * block in textual order, so a serializer built from another at construction time, as the list
 * serializers are, must be declared after the one it uses.
 */
object JSTypeSerializer {

  /**
   * Maps a type id read from the stream to the function that rebuilds that type from the rest of
   * the stream.
   */
  private val JS_TYPE_CONSTRUCTORS = HashMap<String, (JSTypeSource, CharacterIterator) -> JSType>()
  /**
   * Reverse map from a type's exact runtime class to its id. The lookup when writing uses
   * value::class.java, so a subclass of a registered class has no id of its own.
   */
  private val JS_TYPE_IDS = HashMap<Class<out JSType>, String>()

  /**
   * Convenience overload that takes the class from the reified type argument and forwards to the
   * explicit-class version.
   */
  private inline fun <reified T: JSType> registerJSTypeClass(id: String, noinline serializer: (JSTypeSource, CharacterIterator) -> T) {
    registerJSTypeClass(id, T::class.java, serializer)
  }

  /**
   * Binds an id both ways, class to id and id to constructor. A duplicate id only logs an error
   * and then overwrites the earlier constructor, so the last registration wins on reading.
   */
  private fun <T: JSType> registerJSTypeClass(id: String, clazz: Class<T>, serializer: (JSTypeSource, CharacterIterator) -> T) {
    if (JS_TYPE_CONSTRUCTORS.containsKey(id)) {
      Logger.getInstance(JSTypeSerializer::class.java).error("$id alreadyRegistered. ${JS_TYPE_CONSTRUCTORS[id]}, ${clazz.name}")
    }
    JS_TYPE_IDS[clazz] = id
    JS_TYPE_CONSTRUCTORS[id] = serializer
  }

  /**
   * Reads a single context marker and advances past it before matching, so an unknown marker
   * throws with the iterator already one character further on.
   */
  @JvmStatic
  fun readTypeContext(inputStream: CharacterIterator): JSTypeContext {
    val cur = inputStream.current()
    inputStream.next()
    return when (cur) {
      's' -> JSTypeContext.STATIC
      'i' -> JSTypeContext.INSTANCE
      'p' -> JSTypeContext.PROTOTYPE
      'u' -> JSTypeContext.UNKNOWN
      else -> throw JSTypeDeserializationException()
    }
  }

  /**
   * Writes the one-character marker that readTypeContext maps back to the same context.
   */
  @JvmStatic
  fun writeTypeContext(typeContext: JSTypeContext, builder: StringBuilder) {
    when (typeContext) {
      JSTypeContext.STATIC -> builder.append('s')
      JSTypeContext.INSTANCE -> builder.append('i')
      JSTypeContext.PROTOTYPE -> builder.append('p')
      JSTypeContext.UNKNOWN -> builder.append('u')
    }
  }

  /**
   * Writes the infer flag and then the name as a SEP-terminated string. Only these two facts
   * survive a round trip.
   */
  @JvmStatic
  fun writeGenericId(id: JSTypeGenericId, builder: StringBuilder) {
    writeBoolean(id is JSInferTypeId, builder)
    writeString(id.name, builder)
  }

  /**
   * Rebuilds a generic id from the flag and name written by writeGenericId. The result is always a
   * JSTypeSubstitutor string id, whatever concrete id class was written.
   */
  @JvmStatic
  fun readGenericId(inputStream: CharacterIterator): JSTypeGenericId {
    val inferred = readBoolean(inputStream)
    val name = readString(inputStream)
    return if (inferred) {
      JSTypeSubstitutor.InferStringGenericId(name)
    } else {
      JSTypeSubstitutor.StringGenericId(name)
    }
  }

  /**
   * Consumes one character. 't' gives true, 'f' gives false, and anything else throws after that
   * character has been consumed.
   */
  @JvmStatic
  fun readBoolean(inputStream: CharacterIterator): Boolean {
    val cur = inputStream.current()
    inputStream.next()
    return when (cur) {
      't' -> true
      'f' -> false
      else -> throw JSTypeDeserializationException()
    }
  }

  @JvmStatic
  fun writeBoolean(value: Boolean, builder: StringBuilder) {
    builder.append(if (value) 't' else 'f')
  }

  /**
   * Reads characters up to the next SEP and then steps past it. For example, a b SEP yields "ab"
   * and leaves the iterator on the character after SEP.
   */
  @JvmStatic
  fun readString(inputStream: CharacterIterator): String {
    var current = inputStream.current()
    val builder = StringBuilder()
    while (current != SEP) {
      // ESCAPE_CHAR is dropped and the character after it is appended literally, even if that
      // character is SEP. This lets writeString protect characters listed in SPECIAL_CHARS.
      if (current == ESCAPE_CHAR) {
        current = inputStream.next()
      }
      builder.append(current)
      current = inputStream.next()
      // Stops a string with no terminator at the end of input. Without this check, current would
      // become DONE, which never equals SEP, and the loop would not end.
      if (inputStream.index == inputStream.endIndex) {
        throw JSTypeDeserializationException("expected separator, found EOF")
      }
    }
    // Skips the terminating SEP so the next reader starts on the following field.
    inputStream.next()
    return builder.toString()
  }

  /**
   * Writes the string followed by SEP. Each character found in SPECIAL_CHARS is prefixed with
   * ESCAPE_CHAR, and when none occur the value is appended unchanged.
   */
  @JvmStatic
  fun writeString(value: String, builder: StringBuilder){
    if (StringUtil.containsAnyChar(value, SPECIAL_CHARS)) {
      for (c in value) {
        if (SPECIAL_CHARS.contains(c)) {
          builder.append(ESCAPE_CHAR)
        }
        builder.append(c)
      }
    } else {
      builder.append(value)
    }
    builder.append(SEP)
  }

  /**
   * Reads a start offset and then an end offset as two SEP-terminated ints, mirroring
   * writeSegment, and returns them as a TextRange.
   */
  @JvmStatic
  fun readSegment(inputStream: CharacterIterator): Segment {
    val startOffset = JSTypeSerializer.readInt(inputStream)
    val endOffset = JSTypeSerializer.readInt(inputStream)
    return TextRange(startOffset, endOffset)
  }

  @JvmStatic
  fun writeSegment(value: Segment, builder: StringBuilder) {
    JSTypeSerializer.writeInt(value.startOffset, builder)
    JSTypeSerializer.writeInt(value.endOffset, builder)
  }

  /**
   * Parses a decimal int terminated by SEP and consumes the SEP. For example, the characters - 1 2
   * SEP give -12.
   */
  @JvmStatic
  fun readInt(inputStream: CharacterIterator): Int {
    var current = inputStream.current()
    val builder = StringBuilder()
    var firstChar = true
    while (current != SEP) {
      // A minus sign is tolerated at most once. Any other non-digit, including DONE at the end of
      // input, throws, so running out of input cannot loop forever.
      if (current == CharacterIterator.DONE || !current.isDigit()) {
        if (firstChar && current == '-'){
          firstChar = false
        } else {
          throw JSTypeDeserializationException()
        }
      }
      builder.append(current)
      current = inputStream.next()
    }
    inputStream.next()
    return builder.toString().toInt()
  }

  /**
   * Writes the decimal text of the value and then SEP. For example, -12 becomes "-12" followed by
   * SEP, which readInt parses back.
   */
  @JvmStatic
  fun writeInt(value: Int, builder: StringBuilder) {
    builder.append(value)
    builder.append(SEP)
  }

  /**
   * SEP ends every string and int field and also stands alone as the payload of a null type.
   * UNIT_SEP is declared here alongside it.
   */
  private const val SEP: Char = '\u001E'
  private const val UNIT_SEP: Char = '\u001F'
  private const val ESCAPE_CHAR: Char = '\u001B'
  private const val SPECIAL_CHARS: String = ""

  /**
   * Non-null variant of NULLABLE_TYPE_SERIALIZER that uses the same format. If a null type is
   * read, it logs an error and returns JSAnyType for the given source instead, so callers always
   * receive a type.
   */
  @JvmField
  val TYPE_SERIALIZER: JSTypeStreamSerializer<JSType> = object : JSTypeStreamSerializer<JSType> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSType {
      return NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream) ?: run {
        Logger.getInstance(JSTypeSerializer::class.java).error("null type read")
        JSAnyType.get(typeSource)
      }
    }

    override fun write(value: JSType, outputStream: StringBuilder) {
      NULLABLE_TYPE_SERIALIZER.write(value, outputStream)
    }

  }

  /**
   * Core type codec. Every type begins with the type start symbol. A bare SEP right after that
   * symbol means null. Otherwise a type id string follows and then the payload that the type's own
   * serialize wrote.
   */
  @JvmField
  val NULLABLE_TYPE_SERIALIZER: JSTypeStreamSerializer<JSType?> = object: JSTypeStreamSerializer<JSType?> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSType? {
      // The start symbol is required at every type boundary, so a reader that drifted out of step
      // fails here rather than reading garbage.
      if (inputStream.current() != '\u001D') { // type start symbol
        throw JSTypeDeserializationException("Expected type start symbol")
      }
      inputStream.next()
      if (inputStream.current() == SEP) { // null type
        inputStream.next()
        return null
      }
      // The id is a SEP-terminated string, and the constructor that follows reads the rest of this
      // type's payload from the same iterator.
      val jsTypeId = readString(inputStream)
      val constructor = JS_TYPE_CONSTRUCTORS[jsTypeId] ?: throw JSTypeDeserializationException("No type constructor found: $jsTypeId")
      return constructor.invoke(typeSource, inputStream)
    }

    // Writes the start symbol, then either SEP for null or the registered id followed by the
    // type's own serialize output.
    override fun write(value: JSType?, outputStream: StringBuilder) {
      outputStream.append('\u001D') // type start symbol
      if (value == null) {
        outputStream.append(SEP) // null type
        return
      }
      // If the class is not registered, an error is logged and the id of JSAnyType is written
      // instead.
      val typeId = JS_TYPE_IDS[value::class.java] ?: run {
        Logger.getInstance(JSTypeSerializer::class.java).error("No serializer found for class ${value::class.java}")
        "*"
      }
      writeString(typeId, outputStream)
      value.serialize(outputStream)
    }

  }

  /**
   * Codec for one record member. A leading tag selects the form: 'f' for function, 't' for
   * computed and 'p' for plain property members, plus 'c' for call and 'i' for index signatures.
   * The last two delegate to their own serializers after the tag.
   */
  @JvmField
  val TYPE_MEMBER_SERIALIZER: JSTypeStreamSerializer<TypeMember> = object : JSTypeStreamSerializer<TypeMember> {

    // The tag is consumed here, before delegating, so CALL_SIGNATURE_SERIALIZER and
    // INDEX_SIGNATURE_SERIALIZER never see it. A tag outside the five known ones throws.
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): TypeMember {
      val cur = inputStream.current()
      inputStream.next()
      when (cur) {
        'f', 'p', 't' -> {
          // Name, then the optional markers '?', '@', '#' and 'N' in this fixed order, then
          // privateNameDepth, then a nullable type. The order must match write, because each
          // marker is recognized only at its own position.
          val name = JSTypeSerializer.readString(inputStream)
          val optional = inputStream.current() == '?'
          if (optional) inputStream.next()
          val isConst = inputStream.current() == '@'
          if (isConst) inputStream.next()
          val isPrivateName = inputStream.current() == '#'
          if (isPrivateName) inputStream.next()
          val isNumericKey = inputStream.current() == 'N'
          if (isNumericKey) inputStream.next()
          // Every flag and the depth are consumed for all three tags to keep the stream aligned.
          // Each constructor below then takes only the values it accepts, and the computed form
          // gets neither depth, private-name nor numeric-key flags.
          val privateNameDepth = JSTypeSerializer.readInt(inputStream)
          val jsType = JSTypeSerializer.NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
          return when (cur) {
            'f' -> {
              FunctionSignatureImpl(name, jsType, optional, isConst, isPrivateName, privateNameDepth)
            }

            't' -> {
              ComputedPropertySignatureImpl(name, jsType, optional, isConst, JSRecordMemberSourceFactory.createEmptySource())
            }

            else -> {
              PropertySignatureImpl(name, isPrivateName, privateNameDepth, isConst, jsType, optional, isNumericKey,
                                    JSRecordMemberSourceFactory.createEmptySource())
            }
          }

        }
        'c' -> {
          return CALL_SIGNATURE_SERIALIZER.read(typeSource, inputStream)
        }
        'i' -> {
          return INDEX_SIGNATURE_SERIALIZER.read(typeSource, inputStream)
        }
        else -> {
          throw JSTypeDeserializationException()
        }
      }

    }

    // Mirrors read. For example, an optional const property x with depth 0 and a null type is
    // written as p, x, SEP, ?, @, 0, SEP, then the start symbol and SEP.
    override fun write(value: TypeMember, outputStream: StringBuilder) {
      when (value) {
        is PropertySignature -> { outputStream.append((when {
                                                        // FunctionMember is tested before ComputedMember,
                                                        // and anything else in this branch is tagged 'p'.
                                                        // For a computed member, nameRef is written in place
                                                        // of memberName, and whichever is chosen must be
                                                        // non-null, or the !! throws.
                                                        value is FunctionMember -> 'f'
                                                        value is ComputedMember -> 't'
                                                        else -> 'p' // property by default
                                                      })); writeString((if (value is ComputedMember) (value as ComputedPropertySignatureImpl).nameRef else (value).memberName)!!, outputStream)
          if (value.isOptional) {
            outputStream.append('?')
          }
          if (value.isConst) {
            outputStream.append('@')
          }
          if (value.isPrivateName) {
            outputStream.append('#')
          }
          // 'N' is also written when a TypeScript property signature has a numeric-literal
          // computed name, even if isNumericKey is false. Once read back, that shows up as
          // isNumericKey true.
          if (value.isNumericKey || (value as? TypeScriptPropertySignature)?.computedPropertyName?.isExpressionNumericLiteral == true) {
            outputStream.append('N')
          }
          writeInt(value.privateNameDepth, outputStream)
          NULLABLE_TYPE_SERIALIZER.write(value.jsType, outputStream)
        }
        is CallSignature -> { outputStream.append('c'); CALL_SIGNATURE_SERIALIZER.write(value, outputStream) }
        is IndexSignature -> { outputStream.append('i'); INDEX_SIGNATURE_SERIALIZER.write(value, outputStream) }
        else -> {
          // Any other member kind cannot be encoded and fails immediately, rather than writing a
          // tag that read would reject.
          throw IllegalArgumentException("Unknown TypeMember ${value.javaClass}")
        }
      }
    }

  }

  /**
   * Payload is the parameter type, then the member type, both nullable, then the computed-property
   * flag. The member source is not stored, so read attaches an empty one.
   */
  @JvmField
  val INDEX_SIGNATURE_SERIALIZER: JSTypeStreamSerializer<IndexSignature> = object : JSTypeSerializer.JSTypeStreamSerializer<IndexSignature> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): IndexSignature {
      val paramType = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
      val returnType = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
      val isForComputedProp = readBoolean(inputStream)
      return IndexSignatureImpl(paramType, returnType, JSRecordMemberSourceFactory.createEmptySource(), isForComputedProp)
    }

    override fun write(value: IndexSignature, outputStream: StringBuilder) {
      NULLABLE_TYPE_SERIALIZER.write(value.memberParameterType, outputStream)
      NULLABLE_TYPE_SERIALIZER.write(value.memberType, outputStream)
      writeBoolean(value.isForComputedProperty, outputStream)
    }
  }

  /**
   * Payload is the hasNew flag followed by a non-null type that is expected to be a function type.
   */
  @JvmField
  val CALL_SIGNATURE_SERIALIZER: JSTypeStreamSerializer<CallSignature> = object : JSTypeStreamSerializer<CallSignature> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): CallSignature {
      val hasNew = readBoolean(inputStream)
      val type = TYPE_SERIALIZER.read(typeSource, inputStream)
      // If the type read is not a function type, including the JSAnyType that TYPE_SERIALIZER
      // substitutes for null, an error is logged. A parameterless JSFunctionTypeImpl with a null
      // return type then stands in, so a CallSignatureImpl is still returned.
      if (type !is JSFunctionType) {
        Logger.getInstance(JSTypeSerializer::class.java).error("function type expected")
      }
      val functionType = (type as? JSFunctionType) ?: JSFunctionTypeImpl(typeSource, emptyList(), null)

      return CallSignatureImpl(hasNew, functionType)
    }

    override fun write(value: CallSignature, outputStream: StringBuilder) {
      writeBoolean(value.hasNew(), outputStream)
      TYPE_SERIALIZER.write(value.functionType, outputStream)
    }

  }

  /**
   * Pair of operations that must be inverses. Read starts at the current iterator position and
   * leaves it just past what write appended. The typeSource is passed down to every nested type
   * that is built.
   */
  interface JSTypeStreamSerializer<T> {
    /**
     * @throws JSTypeDeserializationException
     */
    fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): T

    fun write(value: T, outputStream: StringBuilder)
  }

  /**
   * Payload is three booleans (optional, rest, has-name), then the name only when has-name is
   * true, then a nullable simple type.
   */
  private val PARAMETER_TYPE_DECORATOR_SERIALIZER : JSTypeStreamSerializer<JSParameterTypeDecorator> =
    object : JSTypeStreamSerializer<JSParameterTypeDecorator> {
      override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): JSParameterTypeDecorator {
        val optional = readBoolean(inputStream)
        val rest = readBoolean(inputStream)
        val hasName = readBoolean(inputStream)
        val name = if (hasName) {
          readString(inputStream)
        } else null
        val simpleType = NULLABLE_TYPE_SERIALIZER.read(typeSource, inputStream)
        // The name is null when the has-name flag was false. The final constructor argument is
        // always true when rebuilt from the stream.
        return JSParameterTypeDecoratorImpl(name, simpleType, optional, rest, true)
      }

      override fun write(value: JSParameterTypeDecorator, outputStream: StringBuilder) {
        writeBoolean(value.isOptional, outputStream)
        writeBoolean(value.isRest, outputStream)
        val name = value.name
        // The has-name flag is written so that read knows whether a name string follows. An empty
        // name can therefore still be told apart from a missing one.
        val hasName = name != null
        writeBoolean(hasName, outputStream)
        if (hasName && name != null) {
          writeString(name, outputStream)
        }
        NULLABLE_TYPE_SERIALIZER.write(value.simpleType, outputStream)
      }

    }
  /**
   * Raised for malformed input. Every reader can throw it at any field, and it is unchecked
   * because it extends IllegalArgumentException.
   */
  class JSTypeDeserializationException(message: String? = null) : IllegalArgumentException(message)

  /**
   * List codecs are built from their element serializers while the object initializes, so those
   * element serializers must already be assigned above this point.
   */
  @JvmField
  val TYPE_MEMBERS_SERIALIZER: JSTypeStreamSerializer<List<TypeMember>> = createListSerializer(TYPE_MEMBER_SERIALIZER)

  @JvmField
  val TYPES_SERIALIZER: JSTypeStreamSerializer<List<JSType?>> = createListSerializer(NULLABLE_TYPE_SERIALIZER)

  /**
   * Wraps an element serializer in a list serializer. The list framing is handled by
   * JSTypeSerializerCreateListSerializerClosure.
   */
  private fun <T> createListSerializer(elementSerializer: JSTypeStreamSerializer<T>): JSTypeStreamSerializer<List<T>> {
    return JSTypeSerializerCreateListSerializerClosure(elementSerializer)
  }

  @JvmField
  val PARAMETER_LIST: JSTypeStreamSerializer<List<JSParameterTypeDecorator>> = createListSerializer(PARAMETER_TYPE_DECORATOR_SERIALIZER)

  /**
   * Strings in this list use the same SEP-terminated form as readString and writeString, and the
   * type source is ignored.
   */
  @JvmField
  val STRING_LIST: JSTypeStreamSerializer<List<String>> = createListSerializer(object : JSTypeStreamSerializer<String> {
    override fun read(typeSource: JSTypeSource, inputStream: CharacterIterator): String {
      return JSTypeSerializer.readString(inputStream)
    }

    override fun write(value: String, outputStream: StringBuilder) {
      JSTypeSerializer.writeString(value, outputStream)
    }

  })

  /**
   * Fills both registry maps in one pass. Every class that NULLABLE_TYPE_SERIALIZER writes needs
   * an entry here, and each id must be unique, because a repeat replaces the earlier constructor
   * used on reading.
   */
  init {
    registerJSTypeClass("*", JSAnyType::class.java, JSTypeSerializerClosure)
    registerJSTypeClass("?", JSUnknownType::class.java, JSTypeSerializerClosure2)
    registerJSTypeClass("type", JSTypeImpl::class.java, JSTypeSerializerClosure3)
    registerJSTypeClass("bool", JSBooleanType::class.java, JSTypeSerializerClosure4)
    registerJSTypeClass("int", JSIntType::class.java, JSTypeSerializerClosure5)
    registerJSTypeClass("null", JSNullType::class.java, JSTypeSerializerClosure6)
    registerJSTypeClass("num", JSNumberType::class.java, JSTypeSerializerClosure7)
    registerJSTypeClass("bint", JSBigIntType::class.java, JSTypeSerializerClosure8)
    registerJSTypeClass("obj", JSObjectType::class.java, JSTypeSerializerClosure9)
    registerJSTypeClass("parr", JSPrimitiveArrayType::class.java, JSTypeSerializerClosure10)
    registerJSTypeClass("prarr", JSPrimitiveReadonlyArrayType::class.java, JSTypeSerializerClosure11)
    registerJSTypeClass("pfun", JSPrimitiveFunctionType::class.java, JSTypeSerializerClosure12)
    registerJSTypeClass("str", JSStringType::class.java, JSTypeSerializerClosure13)
    registerJSTypeClass("sym", JSSymbolType::class.java, JSTypeSerializerClosure14)
    registerJSTypeClass("uint", JSUintType::class.java, JSTypeSerializerClosure15)
    registerJSTypeClass("undef", JSUndefinedType::class.java, JSTypeSerializerClosure16)
    registerJSTypeClass("void", JSVoidType::class.java, JSTypeSerializerClosure17)
    registerJSTypeClass("never", TypeScriptNeverTypeImpl::class.java, JSTypeSerializerClosure18)
    registerJSTypeClass("appcall", JSApplyCallType::class.java, JSTypeSerializerClosure19)
    registerJSTypeClass("appnew", JSApplyNewType::class.java, JSTypeSerializerClosure20)
    registerJSTypeClass("apptypeof", JSApplyTypeofType::class.java, JSTypeSerializerClosure21)
    registerJSTypeClass("appind", JSApplyIndexedAccessType::class.java, JSTypeSerializerClosure22)
    registerJSTypeClass("arr", JSArrayTypeImpl::class.java, JSTypeSerializerClosure23)
    registerJSTypeClass("rarr", JSReadonlyArrayTypeImpl::class.java, JSTypeSerializerClosure24)
    registerJSTypeClass("blit", JSBooleanLiteralTypeImpl::class.java, JSTypeSerializerClosure25)
    registerJSTypeClass("comp", JSCompositeTypeImpl::class.java, JSTypeSerializerClosure26)
    registerJSTypeClass("inter", JSIntersectionTypeImpl::class.java, JSTypeSerializerClosure27)
    registerJSTypeClass("dec", JSDecoratedTypeImpl::class.java, JSTypeSerializerClosure28)
    registerJSTypeClass("frec", JSFreshObjectLiteralTypeImpl::class.java, JSTypeSerializerClosure29)
    registerJSTypeClass("fun", JSFunctionTypeImpl::class.java, JSTypeSerializerClosure30)
    registerJSTypeClass("tsfun", TypeScriptJSFunctionTypeImpl::class.java, JSTypeSerializerClosure31)
    registerJSTypeClass("imp", JSImportType::class.java, JSTypeSerializerClosure32)
    registerJSTypeClass("gpam", JSGenericParameterImpl::class.java, JSTypeSerializerClosure33)
    registerJSTypeClass("tsgpam", TypeScriptGenericParameterImpl::class.java, JSTypeSerializerClosure34)
    registerJSTypeClass("gtype", JSGenericTypeImpl::class.java, JSTypeSerializerClosure35)
    registerJSTypeClass("gnam", JSNamedTypeSubstitutorType::class.java, JSTypeSerializerClosure36)
    registerJSTypeClass("iter", JSIterableComponentTypeImpl::class.java, JSTypeSerializerClosure37)
    registerJSTypeClass("rest", JSRestTypeImpl::class.java, JSTypeSerializerClosure38)
    registerJSTypeClass("mix", JSExtendingTypeImpl::class.java, JSTypeSerializerClosure39)
    registerJSTypeClass("numlit", JSNumberLiteralTypeImpl::class.java, JSTypeSerializerClosure40)
    registerJSTypeClass("bintlit", JSBigIntLiteralTypeImpl::class.java, JSTypeSerializerClosure41)
    registerJSTypeClass("rec", JSRecordTypeImpl::class.java, JSTypeSerializerClosure42)
    registerJSTypeClass("ref", JSReferenceType::class.java, JSTypeSerializerClosure43)
    registerJSTypeClass("qref", JSQualifiedReferenceType::class.java, JSTypeSerializerClosure44)
    registerJSTypeClass("numidx", JSNumericIndexerAccessType::class.java, JSTypeSerializerClosure45)
    registerJSTypeClass("req", JSRequireCallExpressionType::class.java, JSTypeSerializerClosure46)
    registerJSTypeClass("mod", JSModuleReferenceType::class.java, JSTypeSerializerClosure47)
    registerJSTypeClass("srec", JSSimpleRecordTypeImpl::class.java, JSTypeSerializerClosure48)
    registerJSTypeClass("strlit", JSStringLiteralTypeImpl::class.java, JSTypeSerializerClosure49)
    registerJSTypeClass("tuple", JSTupleTypeImpl::class.java, JSTypeSerializerClosure50)
    registerJSTypeClass("typeof", JSTypeofTypeImpl::class.java, JSTypeSerializerClosure51)
    registerJSTypeClass("ctypeof", JSContextualTypeOfImpl::class.java, JSTypeSerializerClosure52)
    registerJSTypeClass("widen", JSWidenType::class.java, JSTypeSerializerClosure53)
    registerJSTypeClass("usym", JSUniqueSymbolTypeImpl::class.java, JSTypeSerializerClosure54)
    registerJSTypeClass("topl", JSTopLevelNamespace::class.java, JSTypeSerializerClosure55)
    registerJSTypeClass("this", JSThisType::class.java, JSTypeSerializerClosure56)
    registerJSTypeClass("spread", JSSpreadTypeImpl::class.java, JSTypeSerializerClosure57)
    registerJSTypeClass("retexpr", JSReturnedExpressionType::class.java, JSTypeSerializerClosure58)
    registerJSTypeClass("expr", JSStubBasedExpressionType::class.java, JSTypeSerializerClosure59)
    registerJSTypeClass("aret", JSAsyncReturnType::class.java, JSTypeSerializerClosure60)
    registerJSTypeClass("iret", JSGeneratorReturnType::class.java, JSTypeSerializerClosure61)
    registerJSTypeClass("modt", JSModuleTypeImpl::class.java, JSTypeSerializerClosure62)
    registerJSTypeClass("best", JSBestChoiceTypeImpl::class.java, JSTypeSerializerClosure63)
    registerJSTypeClass("unwrap", JSUnwrapPromiseType::class.java, JSTypeSerializerClosure64)
    registerJSTypeClass("impcall", ES6ImportCallType::class.java, JSTypeSerializerClosure65)
    registerJSTypeClass("tsobj", TypeScriptObjectJSTypeImpl::class.java, JSTypeSerializerClosure66)
    registerJSTypeClass("cexpr", JSClassExpressionType::class.java, JSTypeSerializerClosure67)
    registerJSTypeClass("objexpr", JSObjectLiteralExpressionType::class.java, JSTypeSerializerClosure68)
    registerJSTypeClass("top", TypeScriptTypeOperatorJSTypeImpl::class.java, JSTypeSerializerClosure69)
    registerJSTypeClass("keyof", JSTypeKeyTypeImpl::class.java, JSTypeSerializerClosure70)
    registerJSTypeClass("numkey", JSTypeNumericKeyTypeImpl::class.java, JSTypeSerializerClosure71)
    registerJSTypeClass("strmap", TypeScriptStringMappingTypeImpl::class.java, JSTypeSerializerClosure72)
    registerJSTypeClass("idx", TypeScriptIndexedAccessJSTypeImpl::class.java, JSTypeSerializerClosure73)
    registerJSTypeClass("tstot", TypeScriptTypeOfJSTypeImpl::class.java, JSTypeSerializerClosure74)
    registerJSTypeClass("tsmap", TypeScriptMappedJSTypeImpl::class.java, JSTypeSerializerClosure75)
    registerJSTypeClass("tsthis", TypeScriptGenericThisTypeImpl::class.java, JSTypeSerializerClosure76)
    registerJSTypeClass("tsgdecl", TypeScriptGenericDeclarationTypeImpl::class.java, JSTypeSerializerClosure77)
    registerJSTypeClass("tscondg", TypeScriptConditionalTypeGenericParameterImpl::class.java, JSTypeSerializerClosure78)
    registerJSTypeClass("tsmapg", TypeScriptMappedTypeGenericParameterImpl::class.java, JSTypeSerializerClosure79)
    registerJSTypeClass("tscond", TypeScriptConditionalTypeJSTypeImpl::class.java, JSTypeSerializerClosure80)
    registerJSTypeClass("tspred", TypeScriptTypePredicateTypeImpl::class.java, JSTypeSerializerClosure81)
    registerJSTypeClass("jltag", JSTaggedLiteralKeyTypeImpl::class.java, JSTypeSerializerClosure82)
    registerJSTypeClass("tmpl", TypeScriptTemplateLiteralJSTypeImpl::class.java, JSTypeSerializerClosure83)
    registerJSTypeClass("tsintr", TypeScriptIntrinsicJSTypeImpl::class.java, JSTypeSerializerClosure84)
    registerJSTypeClass("tawait", TypeScriptAwaitedJSTypeImpl::class.java, JSTypeSerializerClosure85)
  }


}
