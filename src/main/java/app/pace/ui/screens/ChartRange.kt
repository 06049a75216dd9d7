/*
 * Chart ranges, each pairing a display label with a day count.
 */
package app.pace.ui.screens

enum class ChartRange(val label: String, val days: Int) {
    Day("1D", 1),
    Week("7D", 7),
    Month("28D", 28),
    /**
     * All is the only range with zero days.
     */
    All("All", 0);
}
