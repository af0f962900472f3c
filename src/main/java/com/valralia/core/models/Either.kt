/*
 * Result type: Left carries a Failure message and Right the value; Nothing keeps each side
 * assignable to any Either.
 */
package com.valralia.core.models

sealed class Either<out L, out R> {
    data class Left<out L>(val value: L) : Either<L, Nothing>()
    data class Right<out R>(val value: R) : Either<Nothing, R>()
}

data class Failure(val message: String)
