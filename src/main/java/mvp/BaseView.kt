package mvp

/**
 * A screen's view contract, typed by the presenter contract that drives it.
 */
interface BaseView<P>
