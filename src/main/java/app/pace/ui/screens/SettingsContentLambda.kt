package app.pace.ui.screens

import androidx.compose.runtime.Composer

import app.pace.UiState

/**
 * Wraps settingsContent as a (Composer, Int) function: the arguments are held once and passed on
 * every call, with the incoming Int forwarded last.
 */
class SettingsContentLambda(
    val state: UiState,
    val action1: () -> Unit,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val action4: () -> Unit,
    val action5: () -> Unit,
    val action6: () -> Unit,
    val action7: () -> Unit,
    val arg8: Int,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, value: Int) {
        settingsContent(
            state,
            action1,
            action2,
            action3,
            action4,
            action5,
            action6,
            action7,
            arg8,
            composer,
            value,
        )
    }
}
