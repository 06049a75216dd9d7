package app.pace.ui.screens

/**
 * Private, so only code in this file can use it.
 */
private enum class Scope { Month, Year, All }
