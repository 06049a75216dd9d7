package app.pace.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

// Small private helpers that read and write the remembered goal, claim and reward state used by
// the sheets, and the goal-sheet callbacks that update that state.

private fun currentIntValue(state: MutableIntState): Int = state.intValue

private fun setIntState(
    state: MutableIntState,
    value: Int,
) {
    state.intValue = value
}

private fun isFlagSet(state: MutableState<Boolean>): Boolean = state.value

private fun setFlag(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun currentText(state: MutableState<String>): String = state.value

private fun setTextState(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

/**
 * onSetGoal receives the goal held at call time, so later changes to selectedGoal don't reach it.
 */
private fun notifyGoalSelected(
    onSetGoal: (Int) -> Unit,
    selectedGoal: MutableIntState,
) {
    onSetGoal(currentIntValue(selectedGoal))
}

/**
 * Dismissing drops any unconfirmed pick by resetting selectedGoal to currentGoal. For example,
 * picking 8 while the goal is 10 and then dismissing leaves selectedGoal at 10.
 */
private fun onDismissGoal(
    currentGoal: Int,
    goalSheetVisible: MutableState<Boolean>,
    selectedGoal: MutableIntState,
) {
    setFlag(goalSheetVisible, false)
    setIntState(selectedGoal, currentGoal)
}
