/*
 * Subclasses choose a section's items and build the section from one of those items.
 */
package sections

/**
 * Picks the items of one section of a sectioned list, and makes the section.
 */
abstract class SectionFilter<T> {
    abstract fun accepts(item: T): Boolean

    abstract fun createSection(item: T): TransactionSection
}
