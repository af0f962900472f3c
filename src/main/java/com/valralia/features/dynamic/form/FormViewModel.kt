/*
 * Holds a dynamic form's field values in mutable maps, checks them against the panel's visible
 * field definitions, and sends button presses either to opening a screen or to running a task.
 * Running a task goes through validation, then copying matching screen parameters, then uploading
 * any pending images into formValues, then loadAndRun. Changing a field follows its link
 * (sysColumnsGuid to linkedSysColumnsGuid), empties the linked field's items, loads new ones and
 * posts an UpdateForm side effect with a copied panel. Call initFormValues first, because the
 * other methods read the definitions, links and panel it sets.
 */
package com.valralia.features.dynamic.form

import com.valralia.core.architecture.BaseScreenModel
import com.valralia.core.kt.encodeElement
import com.valralia.dynamic.domain.usecase.offline.OfflineActionUseCase
import com.valralia.dynamic.domain.usecase.screen.LoadFormItemsUseCase
import com.valralia.dynamic.domain.usecase.screen.LoadQRInfoUseCase
import com.valralia.dynamic.domain.usecase.task.AddTaskUseCase
import com.valralia.dynamic.domain.usecase.task.UploadImagesUseCase
import com.valralia.dynamic.ext.addParameterPrefix
import com.valralia.dynamic.models.domain.base.KeyValueUI
import com.valralia.dynamic.models.domain.screen.ButtonUI
import com.valralia.dynamic.models.domain.screen.LinkedFieldUI
import com.valralia.dynamic.models.domain.screen.PanelItemUI
import com.valralia.dynamic.models.domain.screen.ScreensParameterUI
import com.valralia.dynamic.models.domain.screen.TaskParameterUI
import com.valralia.dynamic.models.domain.screen.form.FormDefinitionUI
import com.valralia.dynamic.models.enums.ActionType
import com.valralia.dynamic.ui.content.models.FormUpdateParams
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.core.component.inject
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent

internal class FormViewModel : BaseScreenModel<FormState, FormEvent>(FormState.InitState) {

    /**
     * Koin resolves these lazily on first access; the internal ones can be reached from other code
     * in the module.
     */
    internal val addTaskUseCase: AddTaskUseCase by inject()
    private val uploadImagesUseCase: UploadImagesUseCase by inject()
    internal val loadQRInfoUseCase: LoadQRInfoUseCase by inject()
    internal val loadFormItemsUseCase: LoadFormItemsUseCase by inject()
    internal val offlineActionUseCase: OfflineActionUseCase by inject()

    /** Current value of each form field, keyed by its prefixed parameter name. */
    internal val formValues = mutableMapOf<String, JsonElement?>()
    /**
     * Picked images, held apart from formValues until handleRunTaskAction uploads them and moves
     * the non-blank results into formValues.
     */
    internal val formImageValues = mutableMapOf<String, String>()
    /**
     * Only the non-hidden definitions, set in initFormValues and used for validation and
     * linked-field lookups.
     */
    private var formDefinitions = listOf<FormDefinitionUI>()
    /**
     * Links from every control, flattened; each pairs a sysColumnsGuid with the
     * linkedSysColumnsGuid of the field it feeds.
     */
    private var linkedFields = listOf<LinkedFieldUI>()

    internal var panel: PanelItemUI? = null
    internal val stringValueMap = mutableMapOf<String, String>()
    internal val DEFAULT_GUID = "00000000-0000-0000-0000-000000000000"
    /**
     * Seeds formValues only while it is empty, so a second call with another panel keeps values
     * already entered. With no jsonData, each visible field gets its columnDefault. Otherwise
     * every key of every jsonData object is added with the prefix, hidden fields included; when
     * two objects share a key, toMap keeps the later one. jsonPrimitive throws if a value is an
     * object or array.
     */
    fun initFormValues(panel: PanelItemUI) {
        this.panel = panel
        formDefinitions = panel.screenPanelItem.formDefinition.filterNot { it.isHidden }
        linkedFields = panel.screenPanelItem.controls.flatMap { it.linkedFields }
        if (formValues.isEmpty() && panel.jsonData.isEmpty()) {
            formValues.putAll(formDefinitions.associate {
                it.name.addParameterPrefix() to it.columnDefault.encodeElement()
            })
        } else if (formValues.isEmpty()) {
            formValues.putAll(panel.jsonData.flatMap { data ->
                data.jsonObject.map { it.key.addParameterPrefix() to it.value.jsonPrimitive }
            }.toMap())
        }
    }

    /**
     * Compares actionTypesGuid with the two known ActionType values; any other value only sets an
     * error.
     */
    fun onClick(action: ButtonUI, screenParameters: List<ScreensParameterUI>) {
        with(action) {
            if (actionTypesGuid == ActionType.OpenScreen.actionType) {
                handleOpenScreenAction(this)
            } else if (actionTypesGuid == ActionType.RunTask.actionType) {
                handleRunTaskAction(this, screenParameters)
            } else {
                setError("Action Not Found")
            }
        }
    }

    /**
     * onCompleted runs after both success and failure, so the caller is told once whatever the
     * outcome.
     */
    internal fun handleButtonAction(
        action: ButtonUI,
        screenParameters: List<ScreensParameterUI>,
        mappedParameters: List<TaskParameterUI>,
        onCompleted: () -> Unit,
        newGuid: String
    ) {

        launchOperation(
            block = handleButtonActionOperation(
                action,
                screenParameters,
                mappedParameters,
                newGuid
            ),
            onFailure = { onCompleted() },
            onSuccess = { onCompleted() }
        )
    }

    private fun handleOpenScreenAction(action: ButtonUI) = intent(
        block = handleOpenScreenActionOperation(action)
    )

    private fun handleRunTaskAction(action: ButtonUI, screenParameters: List<ScreensParameterUI>) {
        // formIsValid has already posted the per-field errors, so returning here leaves the task
        // unrun.
        if (!formIsValid()) return
        fillFormValuesFromScreenParameters(action, screenParameters)
        // Compares counts only, not names: an action with 5 parameters, 3 form values and 1 image
        // gives 4 < 5, which is an error.
        if (formValues.size + formImageValues.size < action.parameters.size) {
            setError("You need to fill all the required fields")
        } else if (formImageValues.isNotEmpty()) {
            // Upload the images first, then store their returned values as form values
            launchOperation(
                block = {
                    val params = UploadImagesUseCase.Params(formImageValues)
                    uploadImagesUseCase(this, params)
                },
                onSuccess = { map ->
                    map.filter { it.value.isNotBlank() }.forEach {
                        // Blank upload results are skipped, so those fields keep their earlier
                        // entry. There is no onFailure, so a failed upload keeps the images and
                        // never reaches loadAndRun.
                        formValues[it.key] = it.value.encodeElement()
                    }
                    formImageValues.clear()
                    loadAndRun(action, screenParameters)
                }
            )
        } else {
            // No images are pending, so the task runs at once.
            loadAndRun(action, screenParameters)
        }
    }

    /**
     * Copies only screen parameters whose paramName equals some action parameter's param, keyed by
     * paramName without adding a prefix. Blank values become null before encoding.
     */
    private fun fillFormValuesFromScreenParameters(action: ButtonUI, screenParameters: List<ScreensParameterUI>) {
        val associatedActionParameters = action.parameters.associateBy { it.param }
        screenParameters.forEach { screenParam ->
            associatedActionParameters[screenParam.paramName]?.let { actionParameter ->
                formValues[screenParam.paramName] = screenParam.paramValue.takeIf { it.isNotBlank() }.encodeElement()
            }
        }
    }

    private fun loadAndRun(action: ButtonUI, screenParameters: List<ScreensParameterUI>) = intent(
        block = loadAndRunOperation(screenParameters, action)
    )

    fun changeFieldValue(
        update: FormUpdateParams,
    ) = intent(
        block = changeFieldValueOperation(update)
    )

    internal fun checkLinkedFields(update: FormUpdateParams) = intent {
        // Follows a single link: the field named update.name, then its first link, then the first
        // definition it points to. Any missing step ends the intent silently.
        val baseField = formDefinitions.find { it.name == update.name } ?: return@intent
        val linkedField = linkedFields.find { it.sysColumnsGuid == baseField.sysColumnsGuid } ?: return@intent
        val linkedFormField = formDefinitions.firstOrNull { it.sysColumnsGuid == linkedField.linkedSysColumnsGuid } ?: return@intent
        println(linkedFormField)
        // Empties the target's items before loading, so stale choices disappear. When the new
        // value is null, every field further down the chain is emptied as well.
        updateItems(linkedFormField, emptyList())
        if (update.value == null) {
            clearChild(linkedFormField)
        }

        // Non-empty results replace the target's items; an empty result leaves it empty.
        launchOperation(
            block = checkLinkedFieldsOperation(linkedFormField),
            onSuccess = {
                if (it.isNotEmpty()) {
                    updateItems(linkedFormField, it)
                }
            }
        )
    }

    /** Empties the items of [base] and, recursively, of every field linked to it. */
    private suspend fun clearChild(base: FormDefinitionUI) {
        updateItems(base, emptyList())
        delay(80)
        // Repeats the lookup chain from checkLinkedFields, so the recursion walks A to B to C
        // until a link or definition is missing.
        val baseField = formDefinitions.find { it.name == base.name } ?: return
        val linkedField = linkedFields.find { it.sysColumnsGuid == baseField.sysColumnsGuid } ?: return
        val linkedFormField = formDefinitions.firstOrNull { it.sysColumnsGuid == linkedField.linkedSysColumnsGuid } ?: return
        clearChild(linkedFormField)
    }

    /**
     * Finds the definition by equality and replaces only its items in a copy; nothing is posted if
     * panel is still null. The formDefinitions field itself stays unchanged, and the posted panel
     * lists only the visible definitions.
     */
    private fun updateItems(formDefinitionUI: FormDefinitionUI, items: List<KeyValueUI>) = intent {
        panel?.let {
            val newFormDefinitions = formDefinitions.map { def ->
                if (def == formDefinitionUI) {
                    def.copy(items = items)
                } else def
            }

            // The copy keeps jsonData, so the fields keep showing the row they edit.
            postSideEffectLocal(
                FormEvent.UpdateForm(
                    it.copy(
                        screenPanelItem = it.screenPanelItem.copy(
                            formDefinition = newFormDefinitions
                        )
                    )
                )
            )
        }
    }

    /**
     * A required field fails when its prefixed value is absent or JsonNull, and the error map is
     * keyed by the unprefixed name. For example, a required "Age" with no entry gives {"Age":
     * true}, so the result is false. The map is posted whatever the result.
     */
    private fun formIsValid(): Boolean {
        val errorMap = formDefinitions
            .filter { it.isRequired }
            .associate {
                val value = formValues[it.name.addParameterPrefix()]
                it.name to (it.isRequired && (value == JsonNull || value == null))
            }
        intent(block = formIsValidOperation(errorMap))
        return !errorMap.values.contains(true)
    }

    /**
     * Hands the typed text, the definition and the update callback to CallQueryIntent.
     */
    fun callQuery(value: String, formDefinitionUI: FormDefinitionUI, update: (String) -> Unit) = intent(
        block = callQueryOperation(value, update, formDefinitionUI)
    )

    /**
     * Accepts 8-4-4-4-12 hex groups, upper or lower case. An opening and a closing brace are each
     * optional on their own.
     */
    internal fun String.isGuid(): Boolean {
        val regex = "^[{]?[0-9a-fA-F]{8}[-][0-9a-fA-F]{4}[-][0-9a-fA-F]{4}[-][0-9a-fA-F]{4}[-][0-9a-fA-F]{12}[}]?$".toRegex()
        return regex.matches(this)
    }

    /**
     * Builds the loader now and returns its bound invoke, so the arguments are fixed when the
     * button is handled.
     */
    private fun handleButtonActionOperation(
        action: ButtonUI,
        screenParameters: List<ScreensParameterUI>,
        mappedParameters: List<TaskParameterUI>,
        newGuid: String
    ) = ButtonActionLoader(this, action, screenParameters, mappedParameters, newGuid)::invoke

    /**
     * Wraps each helper in an orbit SimpleSyntax block; helpers built with this@FormViewModel
     * share its maps and panel.
     */
    private fun handleOpenScreenActionOperation(action: ButtonUI): suspend SimpleSyntax<FormState, FormEvent>.() -> Unit =
        { OpenScreenActionEffect(action)(this) }

    private fun loadAndRunOperation(
        screenParameters: List<ScreensParameterUI>,
        action: ButtonUI
    ): suspend SimpleSyntax<FormState, FormEvent>.() -> Unit =
        { LoadAndRunEffect(this@FormViewModel, action, screenParameters)(this) }

    private fun changeFieldValueOperation(update: FormUpdateParams): suspend SimpleSyntax<FormState, FormEvent>.() -> Unit =
        { ChangeFieldValueIntent(update, this@FormViewModel)(this) }

    private fun checkLinkedFieldsOperation(linkedFormField: FormDefinitionUI) = LinkedFieldsLoader(this, linkedFormField)::invoke

    private fun formIsValidOperation(errors: Map<String, Boolean>): suspend SimpleSyntax<FormState, FormEvent>.() -> Unit =
        { FormIsValidIntent(errors)(this) }

    /**
     * Unlike the other helpers, CallQueryIntent is invoked without the SimpleSyntax receiver.
     */
    private fun callQueryOperation(
        value: String,
        update: (String) -> Unit,
        formDefinitionUI: FormDefinitionUI
    ): suspend SimpleSyntax<FormState, FormEvent>.() -> Unit =
        { CallQueryIntent(value, update, this@FormViewModel, formDefinitionUI)() }

}
