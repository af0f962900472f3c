package com.valralia.features.dynamic

/**
 * Event type for the screen model; no subtypes exist here.
 */
sealed interface DynamicScreenEvent
