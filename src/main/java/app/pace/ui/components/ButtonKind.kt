package app.pace.ui.components

enum class ButtonKind {
    Primary,

    Secondary,

    /** For permanent, irreversible actions. */
    Destructive,
}
