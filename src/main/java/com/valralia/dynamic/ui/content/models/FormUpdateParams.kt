package com.valralia.dynamic.ui.content.models

import kotlinx.serialization.json.JsonElement

/** One edit of a form field: its value, the text shown for it, or a picked image (base64). */
data class FormUpdateParams(
    val name: String,
    val value: JsonElement?,
    val stringValue: String? = null,
    val isImage: Boolean = false,
    val image: String? = null,
)
