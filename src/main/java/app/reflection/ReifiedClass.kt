package app.reflection

import app.reflection.internal.ClassBasedContainer
import kotlin.reflect.KClass

/**
 * Each of the nine primitive names maps to its wrapper class, so int yields java.lang.Integer; the
 * receiver must be a ClassBasedContainer, or the cast throws.
 */
val <T : Any> KClass<T>.java: Class<T>
    get() {
        @Suppress("UNCHECKED_CAST")
        val jc = (this as ClassBasedContainer).jClass as Class<T>
        if (!jc.isPrimitive) return jc
        // primitive types are mapped to their boxed wrapper classes
        return when (jc.name) {
            "long" -> java.lang.Long::class.javaObjectType
            "int" -> java.lang.Integer::class.javaObjectType
            "void" -> java.lang.Void::class.javaObjectType
            "short" -> java.lang.Short::class.javaObjectType
            "float" -> java.lang.Float::class.javaObjectType
            "double" -> java.lang.Double::class.javaObjectType
            "char" -> java.lang.Character::class.javaObjectType
            "boolean" -> java.lang.Boolean::class.javaObjectType
            "byte" -> java.lang.Byte::class.javaObjectType
            else -> jc
        } as Class<T>
    }
