package sections

/**
 * The header of a section in a sectioned list; [id] tells the sections apart.
 */
data class TransactionSection(val id: Int = 0, val name: String? = null)
