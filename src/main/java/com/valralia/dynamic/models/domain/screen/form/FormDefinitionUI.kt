package com.valralia.dynamic.models.domain.screen.form

import com.valralia.dynamic.models.domain.base.KeyValueUI
import com.valralia.dynamic.models.enums.FormType
import kotlinx.serialization.Serializable

/** One field of a form panel; name is its column. */
@Serializable
data class FormDefinitionUI(
    val name: String = "",
    val label: String = "",
    val sysColumnsGuid: String = "",
    val formType: FormType = FormType.TEXT_FIELD,
    val isHidden: Boolean = false,
    val isRequired: Boolean = false,
    val columnDefault: String? = null,
    val items: List<KeyValueUI> = emptyList(),
)
