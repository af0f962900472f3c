/*
 * Base for screen models: an Orbit container lives in Voyager's screenModelScope and holds the
 * state and one-off events, which it exposes as stateFlow and sideEffectFlow. launchOperation runs
 * a suspend call that returns Either and counts the calls in flight to drive status. It sends a
 * Left to the given handler or, by default, to AppMessages for the root snackbar.
 */
package com.valralia.core.architecture

import cafe.adriel.voyager.core.model.ScreenModel
import cafe.adriel.voyager.core.model.screenModelScope
import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.container
import org.orbitmvi.orbit.syntax.IntentContext
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce

/** The app-wide channel of messages for the user; the root's snackbar shows them. */
object AppMessages {
    /**
     * The extra buffer lets tryEmit return at once while an earlier message is still showing; a
     * message emitted while nothing collects is not kept.
     */
    val messages = MutableSharedFlow<String>(extraBufferCapacity = 64)
}

abstract class BaseScreenModel<S : Any, E : Any>(initialState: S) :
    ScreenModel, ContainerHost<S, E>, KoinComponent {

    override val container: Container<S, E> = screenModelScope.container(initialState)

    val stateFlow: StateFlow<S> get() = container.stateFlow
    val sideEffectFlow: Flow<E> get() = container.sideEffectFlow

    /**
     * A count rather than a flag, so overlapping operations keep status true until the last one
     * ends: two start (2), one ends (1), and status stays true.
     */
    private val running = MutableStateFlow(0)

    /** True while an operation runs. */
    val status: StateFlow<Boolean> = running.map { it > 0 }.stateIn(screenModelScope, SharingStarted.Eagerly, false)

    /** Runs [block]; a failure goes to [onFailure], or to the user when none is given. */
    fun <T> launchOperation(
        block: suspend CoroutineScope.() -> Either<Failure, T>,
        onFailure: ((Failure) -> Unit)? = null,
        onSuccess: (T) -> Unit = {},
    ): Job = screenModelScope.launch {
        // The finally decrements even when block throws or the job is cancelled, so status cannot
        // stay stuck at true.
        running.value++
        val result = try { block() } finally { running.value-- }
        // onFailure returns Unit, never null, so setError runs only when no handler was passed.
        when (result) {
            is Either.Left -> onFailure?.invoke(result.value) ?: setError(result.value.message)
            is Either.Right -> onSuccess(result.value)
        }
    }

    fun reduceLocal(reducer: IntentContext<S>.() -> S): Job = intent { reduce(reducer) }

    fun postSideEffectLocal(event: E): Job = intent { postSideEffect(event) }

    fun setError(message: String) {
        AppMessages.messages.tryEmit(message)
    }
}
