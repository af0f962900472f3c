/*
 * A key and value pair; either field is blank when the JSON omits it.
 */
package com.valralia.dynamic.models.domain.base

import kotlinx.serialization.Serializable

@Serializable
data class KeyValueUI(val key: String = "", val value: String = "")
