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
    fun saveFlagsOnlyTheBlankRequiredParameter() = runBlocking {
        val model = ScreenParametersScreenModel()
        model.setParams(listOf(required, ScreensParameterUI(paramName = "@Note"))).join()
        model.save().join()
        assertEquals(mapOf(0 to true, 1 to false), awaitEffect(model.stateFlow) { it.errors.isNotEmpty() }.errors)
        model.setParam(0, "Ayla").join()
        assertEquals(false, model.stateFlow.value.errors[0])
        model.save()
        assertEquals(ScreenParametersEvent.Success, awaitEffect(model.sideEffectFlow))
    }

    @Test
    fun parametersAreTakenOnlyOnce() = runBlocking {
        val model = ScreenParametersScreenModel()
        model.setParams(listOf(required)).join()
        model.setParams(listOf(required.copy(paramValue = "other"), required)).join()
        assertEquals(listOf(required), model.stateFlow.value.screenParameters)
    }
}
