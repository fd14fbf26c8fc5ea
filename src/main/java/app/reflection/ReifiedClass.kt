package app.reflection

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

/**
 * Each of the nine primitive names maps to its wrapper class, so int yields java.lang.Integer; the
 * receiver must be a ClassBasedDeclarationContainer, or the cast throws.
 */
val <T : Any> KClass<T>.java: Class<T>
    get() {
        @Suppress("UNCHECKED_CAST")
        val jc = (this as ClassBasedDeclarationContainer).jClass as Class<T>
        if (!jc.isPrimitive) return jc
        // primitive types are mapped to their boxed wrapper classes
        return when (jc.name) {
            "long" -> Long::class.javaObjectType
            "int" -> Int::class.javaObjectType
            "void" -> Void::class.javaObjectType
            "short" -> Short::class.javaObjectType
            "float" -> Float::class.javaObjectType
            "double" -> Double::class.javaObjectType
            "char" -> Char::class.javaObjectType
            "boolean" -> Boolean::class.javaObjectType
            "byte" -> Byte::class.javaObjectType
            else -> jc
        } as Class<T>
    }
