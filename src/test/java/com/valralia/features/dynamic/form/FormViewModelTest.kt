/*
 * Tests FormViewModel directly against panels loaded through DynamicApi. It covers how
 * initFormValues seeds values, how saving a new record gets a fresh guid after its image is
 * uploaded, how an existing record keeps its guid, and how the task queue holds a save. orderPanel
 * loads the order screen for a given @OrderGuid, and orders reads Home's rows again after a save,
 * so every result is checked in the stored data.
 */
package com.valralia.features.dynamic.form

import com.valralia.app.TestApp
import com.valralia.app.awaitEffect
import com.valralia.core.kt.encodeElement
import com.valralia.core.models.Either
import com.valralia.dynamic.data.DynamicApi
import com.valralia.dynamic.data.ScreenRequest
import com.valralia.dynamic.data.ScreensParameterRequest
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.ui.content.models.FormUpdateParams
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Test
import org.koin.mp.KoinPlatform
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The rules the form panel rests on, through FormViewModel and its helpers. */
class FormViewModelTest {
    private val zeroGuid = "00000000-0000-0000-0000-000000000000"
    /**
     * An order already among Home's rows, used wherever an existing record is edited.
     */
    private val ayla = "b0000000-0000-4000-8000-000000000001"

    @After
    fun tearDown() = TestApp.stop()

    private fun api() = KoinPlatform.getKoin().get<DynamicApi>()

    private fun orderPanel(orderGuid: String): PanelItemUI = runBlocking {
        // The @OrderGuid sent decides which order's values the form panel carries.
        val screen = api().loadScreen(ScreenRequest("order", "", listOf(ScreensParameterRequest("@OrderGuid", orderGuid))))
        (screen as Either.Right).value.panels.single()
    }

    private fun orders(): List<JsonObject> = runBlocking {
        val screen = api().loadScreen(ScreenRequest("home", "", emptyList()))
        (screen as Either.Right).value.panels[1].jsonData.map { it as JsonObject }
    }

    private fun FormViewModel.save(panel: PanelItemUI) =
        onClick(panel.action.buttons.first { it.name == "Save" }, panel.screenPanelItem.parameters)

    @Test
    fun valuesAreSeededOnlyWhileEmpty() {
        TestApp.start()
        val model = FormViewModel()
        model.initFormValues(orderPanel(zeroGuid))
        // Customer starts as JsonNull and Total as "0", and @OrderGuid is not one of the form
        // values.
        assertEquals(JsonNull, model.formValues["@Customer"])
        assertEquals("0".encodeElement(), model.formValues["@Total"])
        assertFalse("@OrderGuid" in model.formValues)
        // A second init on the same model leaves @Customer null, even though this order has a
        // customer.
        model.initFormValues(orderPanel(ayla))
        assertEquals(JsonNull, model.formValues["@Customer"])
        // A fresh model seeded from the same order does take its customer.
        val editing = FormViewModel()
        editing.initFormValues(orderPanel(ayla))
        assertEquals("Ayla Demir", editing.formValues["@Customer"]?.jsonPrimitive?.content)
    }

    @Test
    fun newRecordGetsANewGuidAndItsImageIsUploadedFirst() = runBlocking {
        TestApp.start()
        val model = FormViewModel()
        val panel = orderPanel(zeroGuid)
        model.initFormValues(panel)
        model.changeFieldValue(FormUpdateParams("Customer", "Zed".encodeElement())).join()
        // The image goes in as base64 with a null value.
        model.changeFieldValue(FormUpdateParams("Photo", null, isImage = true, image = "aGVsbG8=")).join()
        model.save(panel)
        // NavBack is posted when the save ends, so the rows are read only after it.
        awaitEffect(model.sideEffectFlow) { it == FormEvent.NavBack }
        val saved = orders().single { it["Customer"]?.jsonPrimitive?.content == "Zed" }
        val guid = saved["OrderGuid"]!!.jsonPrimitive.content
        // The stored guid differs from zeroGuid, which the panel started with, and is still
        // guid-shaped.
        assertTrue(guid != zeroGuid && with(model) { guid.isGuid() })
        val photo = saved["Photo"]!!.jsonPrimitive.content
        // Photo holds the id the upload returned, and loading that file gives the same base64
        // back.
        assertEquals(Either.Right("aGVsbG8="), api().loadFile(photo))
    }

    @Test
    fun existingRecordKeepsItsGuid() = runBlocking {
        TestApp.start()
        val model = FormViewModel()
        val panel = orderPanel(ayla)
        model.initFormValues(panel)
        model.changeFieldValue(FormUpdateParams("Customer", "Ayla D.".encodeElement())).join()
        model.save(panel)
        awaitEffect(model.sideEffectFlow) { it == FormEvent.NavBack }
        val rows = orders()
        // There are still four rows, so the save updated the order instead of adding one.
        assertEquals(4, rows.size)
        assertEquals("Ayla D.", rows.single { it["OrderGuid"]?.jsonPrimitive?.content == ayla }["Customer"]?.jsonPrimitive?.content)
    }

    @Test
    fun withTheTaskQueueOnTheTaskStaysInTheApp() {
        TestApp.start(taskQueueEnabled = true)
        val model = FormViewModel()
        val panel = orderPanel(ayla)
        model.initFormValues(panel)
        model.save(panel)
        awaitEffect(model.sideEffectFlow) { it == FormEvent.NavBack }
        // With the queue on, the save is held as one queued task, and the order list keeps its
        // four rows.
        assertEquals(1, KoinPlatform.getKoin().get<AddTaskUseCase>().queue.size)
        assertEquals(4, orders().size)
    }
}
