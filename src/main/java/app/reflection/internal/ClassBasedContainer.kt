package app.reflection.internal

/**
 * The type behind Kotlin's own class references (String::class and the like), which hold their
 * Java class as jClass.
 */
typealias ClassBasedContainer = kotlin.jvm.internal.ClassBasedDeclarationContainer
