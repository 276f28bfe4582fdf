/*
 * Exposes a LoadNewsUseCase to consumers through a single read-only property.
 */
package app.news.detail

import domain.LoadNewsUseCase

interface LoadNewsProvider {
    val loadNews: LoadNewsUseCase
}
