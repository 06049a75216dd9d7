/*
 * Draws round avatars and a grid for choosing one. AvatarPicker splits the keys into rows of four
 * and wraps each key in a clickable cell. The selected cell gets a ring in Palette.brand. Each
 * cell draws its key through AvatarMark at 52 dp, and a tap passes that key to onPick. AvatarMark
 * crops a photo into the circle when it is given one, and otherwise fills the circle with the
 * key's colour.
 */
package app.pace.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.pace.ui.theme.Palette

/** The preset avatars' colours by key; an unknown key shows as slate. */
private val AVATAR_COLORS = mapOf(
    "slate" to Color(0xFF64748B), "ocean" to Color(0xFF0EA5E9), "ember" to Color(0xFFEA580C),
    "moss" to Color(0xFF65A30D), "sun" to Color(0xFFEAB308), "plum" to Color(0xFF9333EA),
    "rose" to Color(0xFFE11D48), "sand" to Color(0xFFD6B98C),
)

/** A round avatar: the photo when [image] is given, else the preset named by [key]. */
@Composable
fun AvatarMark(key: String = "slate", size: Dp, image: ImageBitmap? = null) {
    // Both branches share this size and circular clip, so a photo and a colour fill take the same
    // round footprint.
    val shape = Modifier.size(size).clip(CircleShape)
    if (image != null) {
        // The key doubles as the image's content description, and Crop fills the circle instead of
        // letterboxing.
        Image(image, key, shape, contentScale = ContentScale.Crop)
    } else {
        // A key missing from the map is drawn in slate's colour, but its description still reports
        // the key itself. getValue cannot throw here because "slate" is an entry.
        Box(shape.background(AVATAR_COLORS[key] ?: AVATAR_COLORS.getValue("slate")).semantics { contentDescription = key })
    }
}

/** The preset avatars to pick from, with [selected] ringed. */
@Composable
fun AvatarPicker(selected: String, presets: List<String>?, onPick: (String) -> Unit) {
    Column {
        // With null presets, only the current selection is offered.
        val avatars: List<String> = presets ?: listOf(selected)
        // Avatars are laid out in rows of four
        for (row in avatars.chunked(4)) {
            // For example, 10 keys give rows of 4, 4 and 2, and spacedBy packs the short row to
            // the start.
            Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(12.dp), Alignment.Top) {
                for (choice in row) {
                    // The ring is always drawn, transparent when not selected, so selection
                    // changes only its colour.
                    Box(
                        Modifier.clickable(onClick = { onPick(choice) })
                            .border(2.dp, if (choice == selected) Palette.brand else Color.Transparent, CircleShape),
                        Alignment.TopStart,
                    ) {
                        AvatarMark(choice, 52.dp)
                    }
                }
            }
            // This follows every row, including the last, so the grid ends with 12 dp of space.
            Spacer(Modifier.height(12.dp))
        }
    }
}
