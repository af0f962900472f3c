/*
 * Serializable record of a finished task, identified only by its taskGuid.
 */
package com.valralia.dynamic.models.domain.task

import kotlinx.serialization.Serializable

@Serializable
data class CompletedTaskUI(val taskGuid: String = "")
