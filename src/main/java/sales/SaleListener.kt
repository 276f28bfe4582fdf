/*
 * Callback with one method, which receives the Sale that was selected.
 */
package sales

import com.telmerio.cyclocity.vls.domain.model.invoices.Sale

interface SaleListener {
    fun onSaleSelected(sale: Sale)
}
