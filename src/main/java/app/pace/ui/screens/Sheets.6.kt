package app.pace.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.pace.ui.components.ButtonKind
import app.pace.ui.components.BracketButton
import app.pace.ui.components.Card
import app.pace.ui.theme.Metrics
import app.pace.ui.theme.Palette
import app.pace.ui.theme.TypeScale

// region Goal picker

private val GOAL_PRESETS = listOf(4000, 6000, 8000, 10000, 12500, 15000, 20000, 25000)

@Composable
fun GoalSheet(
    initial: Int,
    onSave: (Int) -> Unit,
    onClose: (() -> Unit)?,
) {
    // Starts from the caller's goal. If that goal is not one of GOAL_PRESETS, no preset card shows
    // as selected and the custom field still opens empty.
    var choice = remember { mutableIntStateOf(initial) }
    var custom = remember { mutableStateOf("") }
    var customActive = remember { mutableStateOf(false) }

    // A custom goal below the smallest preset is rejected.
    val customInvalid = isCustomActive(customActive) && choiceValue(choice) < 4000

    Column(
        Modifier
            .fillMaxSize()
            .background(Palette.canvas)
            .padding(Metrics.gutter)
            .verticalScroll(rememberScrollState()),
    ) {
        Spacer(Modifier.height(24.dp))
        Text("DAILY GOAL", color = Palette.textPrimary, style = TypeScale.big)
        Spacer(Modifier.height(8.dp))
        Text(
            "Hit this many steps to keep your streak alive. Every streak day adds 0.1x to your daily drop.",
            color = Palette.textSecondary,
            style = TypeScale.body,
        )
        Spacer(Modifier.height(20.dp))

        // Presets are laid out two per row. The eight entries make four full rows.
        GOAL_PRESETS.chunked(2).forEach { row ->
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A preset card is highlighted only while custom mode is off, so a typed value
                // equal to a preset never highlights both cards.
                row.forEach { steps ->
                    Card(
                        Modifier.weight(1f),
                        selected = !isCustomActive(customActive) && choiceValue(choice) == steps,
                        onClick = { pickSteps(steps, customActive, choice) },
                    ) {
                        Text(
                            steps.toString(),
                            color = Palette.textPrimary,
                            style = TypeScale.numericLarge,
                        )
                        Text("steps", color = Palette.textSecondary, style = TypeScale.caption)
                    }
                }
                // An odd preset count leaves a single card in the last row. This spacer takes the
                // empty slot so that card stays half width.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
            Spacer(Modifier.height(10.dp))
        }

        Card(
            selected = isCustomActive(customActive),
            onClick = { setCustomActive(customActive, true) },
        ) {
            Text("Custom", color = Palette.textPrimary, style = TypeScale.numericLarge)
            if (isCustomActive(customActive)) {
                Spacer(Modifier.height(8.dp))
                // Non-digits are dropped before parsing. An empty field or a number too large for
                // an Int parses to 0.
                BasicTextField(
                    value = customText(custom),
                    onValueChange = { v ->
                        val digits = v.filter { it.isDigit() }
                        setCustomText(custom, digits)
                        setChoice(choice, customText(custom).toIntOrNull() ?: 0)
                    },
                    textStyle = TypeScale.numericLarge.copy(color = Palette.textPrimary),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    cursorBrush = SolidColor(Palette.brand),
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(6.dp))
                // This underline turns the negative colour while the custom value is under 4000,
                // matching the disabled Set goal button.
                Box(
                    Modifier.fillMaxWidth().height(1.dp)
                        .background(if (customInvalid) Palette.negative else Palette.border),
                )
            }
        }

        Spacer(Modifier.height(20.dp))
        Text(
            "Days you have already completed keep the goal they were judged against, so " +
                "changing this never takes a streak away.",
            color = Palette.textFaint,
            style = TypeScale.caption,
        )
        Spacer(Modifier.height(20.dp))

        // Setting the goal needs a positive choice and, in custom mode, at least 4000. For
        // example, "3500" keeps this disabled.
        BracketButton(
            "Set goal",
            enabled = !customInvalid && (choiceValue(choice) > 0),
            onClick = { saveChoice(onSave, choice) },
        )
        // The Close button appears only when a close handler is supplied.
        if (onClose != null) {
            Spacer(Modifier.height(10.dp))
            BracketButton("Close", kind = ButtonKind.Secondary, onClick = onClose)
        }
        Spacer(Modifier.height(28.dp))
    }
}

// endregion
