package com.valralia.dynamic.image

import com.valralia.core.models.Either
import com.valralia.dynamic.data.DynamicApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/** Loads image files from the backend for the image painters. */
object CoilImageLoader : KoinComponent {

    /** The file's base64 content; blank when it can't be loaded. */
    suspend fun loadImage(fileGuid: String): String =
        when (val result = get<DynamicApi>().loadFile(fileGuid)) {
            is Either.Right -> result.value
            is Either.Left -> ""
        }
}
