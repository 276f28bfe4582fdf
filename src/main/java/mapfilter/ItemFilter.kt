/*
 * Filters decide item by item whether a map group's item is shown, with ready-made ones that
 * reject or accept everything.
 */
package mapfilter

/**
 * Decides which items of a map group are shown.
 */
interface ItemFilter<T> {
    fun accept(item: T): Boolean

    companion object {
        fun <T> hideAll(): ItemFilter<T> = object : ItemFilter<T> {
            override fun accept(item: T) = false
        }

        fun <T> showAll(): ItemFilter<T> = object : ItemFilter<T> {
            override fun accept(item: T) = true
        }
    }
}
