/*
 * Builds a Compose Modifier that draws a card's background from its background type. Solid and
 * gradient backgrounds clip to 12dp rounded corners and fill with theme container colors. Image
 * backgrounds fetch a Base64 file by guid, decode it, and paint it through a Coil painter that can
 * decode SVG. The chosen modifier is chained after the receiver with then.
 */
package com.valralia.features.dynamic.card.ext

import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.ImageLoader
import coil3.compose.LocalPlatformContext
import coil3.compose.rememberAsyncImagePainter
import coil3.svg.SvgDecoder
import com.valralia.dynamic.image.CoilImageLoader
import com.valralia.dynamic.models.enums.CardsBackgroundTypes
import kotlin.io.encoding.Base64

@Composable
fun Modifier.cardBackground(type: CardsBackgroundTypes, backgroundFilesGuid: String): Modifier {
    return this.then(
        when (type) {
            CardsBackgroundTypes.SOLID -> Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(MaterialTheme.colorScheme.primaryContainer)
            // The gradient runs from primaryContainer at the top to secondaryContainer at the
            // bottom.
            CardsBackgroundTypes.GRADIENT -> {
                val colors = listOf(
                    MaterialTheme.colorScheme.primaryContainer,
                    MaterialTheme.colorScheme.secondaryContainer
                )
                Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(Brush.verticalGradient(colors))
            }
            CardsBackgroundTypes.IMAGE -> {
                val context = LocalPlatformContext.current
                // Starts as an empty array until the fetch finishes, and is remembered so
                // recompositions keep the decoded bytes.
                val fetchedByteArray = remember { mutableStateOf(ByteArray(0)) }
                val painter = rememberAsyncImagePainter(fetchedByteArray.value, imageLoader = ImageLoader.Builder(
                    context
                ).components {
                    // Lets the loader decode SVG bytes, scaled to the screen density.
                    add(SvgDecoder.Factory(scaleToDensity = true))
                }.build())

                // The background file arrives as a Base64 string and is decoded into the painter's bytes
                LaunchedEffect(backgroundFilesGuid) {
                    // Keyed on the guid, so the fetch restarts when the guid changes and stops
                    // when the card leaves composition.
                    val base64 = CoilImageLoader.loadImage(backgroundFilesGuid)
                    fetchedByteArray.value = Base64.decode(base64)
                }
                // Fit keeps the image's aspect ratio; unlike the colored types, no rounded clip is
                // applied.
                Modifier.paint(painter, contentScale = ContentScale.Fit)
            }
            // An empty Modifier, so then leaves the receiver as it is.
            CardsBackgroundTypes.NONE -> Modifier
        }
    )
}
