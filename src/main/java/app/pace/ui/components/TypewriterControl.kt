package app.pace.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Shared state for a scene (or stanza of lines) of typewriter text.
 *
 * [TypewriterText] streams one line character by character, haptic tick per printed
 * non-whitespace character. The control tracks how many lines have finished ([linesDone]) so a
 * later line can wait its turn, and exposes a latch ([skipping]) that aborts the reveal and
 * shows everything at once.
 */
class TypewriterControl {
    /**
     * Later lines wait on this count, so it rises once for each finished line.
     */
    var linesDone: Int by mutableIntStateOf(0)
        private set

    /** The revealing line is instantly completed when this latches true. */
    var skipping: Boolean by mutableStateOf(false)
        private set

    /** Total characters the scene intends to type. */
    var expected: Int by mutableIntStateOf(0)
        private set

    /** Total characters of the lines that have finished. */
    var completed: Int by mutableIntStateOf(0)
        private set

    /** True once every registered character has been revealed for this control's scene. */
    val finished: Boolean get() = expected > 0 && completed >= expected

    /** Declares [length] additional characters this scene will type. */
    fun register(length: Int) {
        // Adds to the total. Lines of 5 and 7 characters give 12. Only reset clears it.
        expected += length
    }

    /** Called by a line's [TypewriterText] when it finishes typing. */
    fun finish(length: Int) {
        completed += length
        linesDone += 1
    }

    /** Aborts every line still revealing; skipped lines still count whole in [completed]. */
    fun skip() {
        skipping = true
    }

    fun clearSkip() {
        // Lets later lines type normally again while the counters stay as they are.
        skipping = false
    }

    /** Clears the reveal for a fresh scene: counters zeroed, skip latch released. */
    fun reset() {
        linesDone = 0
        skipping = false
        expected = 0
        completed = 0
    }
}
