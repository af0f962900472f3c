package com.valralia.core

import com.valralia.app.awaitEffect
import com.valralia.core.architecture.AppMessages
import com.valralia.core.architecture.BaseScreenModel
import com.valralia.core.models.Either
import com.valralia.core.models.Failure
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import kotlin.test.assertEquals

class BaseScreenModelTest {
    private class Model : BaseScreenModel<Any, Any>(Any())

    @Test
    fun statusIsTrueWhileAnOperationRuns() = runBlocking {
        val model = Model()
        val gate = CompletableDeferred<Either<Failure, Unit>>()
        val job = model.launchOperation({ gate.await() })
        awaitEffect(model.status) { it }
        gate.complete(Either.Right(Unit))
        job.join()
        awaitEffect(model.status) { !it }
        Unit
    }

    @Test
    fun failureGoesToTheUserUnlessHandled() = runBlocking {
        val model = Model()
        var handled: Failure? = null
        model.launchOperation({ Either.Left(Failure("handled")) }, onFailure = { handled = it }).join()
        assertEquals(Failure("handled"), handled)
        val shown = async(start = CoroutineStart.UNDISPATCHED) { AppMessages.messages.first() }
        model.launchOperation({ Either.Left(Failure("Server unreachable")) }).join()
        assertEquals("Server unreachable", shown.await())
    }
}
