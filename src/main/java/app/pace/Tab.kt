package app.pace

/** Top-level tabs; [title] is the label shown for each. Full-screen views
 * that are not tabs are modelled by [Overlay]. */
enum class Tab(val title: String) {
    /**
     * Board's label differs from its constant name, so display code should use title.
     */
    Home("Home"), Rewards("Rewards"), Stats("Stats"), Board("Leaderboard"),
}
