// Stand-in for Orbit's simple-syntax package (org.orbitmvi.orbit.syntax.simple), which the served
// Orbit 11 no longer has: each declaration hands on to Orbit 11's own members.
package org.orbitmvi.orbit.syntax.simple

import kotlinx.coroutines.Job
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.Syntax

typealias SimpleSyntax<S, SE> = Syntax<S, SE>

fun <S : Any, SE : Any> ContainerHost<S, SE>.intent(
    registerIdling: Boolean = true,
    block: suspend SimpleSyntax<S, SE>.() -> Unit,
): Job = intent(registerIdling, block)

suspend fun <S : Any, SE : Any> SimpleSyntax<S, SE>.reduce(reducer: IntentContext<S>.() -> S) = reduce(reducer)

suspend fun <S : Any, SE : Any> SimpleSyntax<S, SE>.postSideEffect(sideEffect: SE) = postSideEffect(sideEffect)
