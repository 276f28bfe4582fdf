package sections

/**
 * A section of a sectioned list; one without a name has no header row.
 */
class TransactionSection(val id: Int = 0, val name: String? = null)
