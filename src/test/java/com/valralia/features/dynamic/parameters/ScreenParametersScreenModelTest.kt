/*
 * Checks ScreenParametersScreenModel on its own, with no app started. Saving with no parameters
 * posts Success, setParams accepts only the first list it is given, and setParam writes its value
 * into the state before it returns.
 */
package com.valralia.features.dynamic.parameters

import com.valralia.app.awaitEffect
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import kotlinx.coroutines.runBlocking
import org.junit.Test
import kotlin.test.assertEquals

class ScreenParametersScreenModelTest {
    private val required = ScreensParameterUI(paramName = "@Customer", isRequired = true)

    @Test
    fun saveWithNoParametersSucceeds() {
        val model = ScreenParametersScreenModel()
        model.save()
        assertEquals(ScreenParametersEvent.Success, awaitEffect(model.sideEffectFlow))
    }

    @Test
    fun parametersAreTakenOnlyOnce() = runBlocking {
        val model = ScreenParametersScreenModel()
        model.setParams(listOf(required)).join()
        // The second list, with another value and a duplicate, is ignored.
        model.setParams(listOf(required.copy(paramValue = "other"), required)).join()
        assertEquals(listOf(required), model.stateFlow.value.screenParameters)
    }

    @Test
    fun aValueIsInTheStateAsSoonAsSetParamReturns() = runBlocking {
        val model = ScreenParametersScreenModel()
        model.setParams(listOf(required)).join()
        // There is no join here, because the value must be in the state as soon as setParam
        // returns.
        model.setParam(0, "Mert")
        assertEquals("Mert", model.stateFlow.value.screenParameters[0].paramValue)
    }
}
