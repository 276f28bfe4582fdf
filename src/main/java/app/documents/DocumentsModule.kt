/*
 * Wires the documents feature for the whole app. The repository interface resolves to
 * DocumentsRepositoryImpl, while the API and the Room DAO are each built once and shared.
 */
package app.documents

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import remote.DocumentsApi
import repositories.DocumentsRepository
import retrofit2.Retrofit
import storage.DocumentsDao
import storage.DocumentsDatabase
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DocumentsModule {
    /**
     * Unscoped: each injection gets whatever DocumentsRepositoryImpl's own binding yields.
     */
    @Provides
    fun provideRepository(impl: DocumentsRepositoryImpl): DocumentsRepository = impl

    @Provides
    @Singleton
    fun provideApi(retrofit: Retrofit): DocumentsApi = retrofit.create(DocumentsApi::class.java)

    /**
     * Singleton, so the database is opened once; renaming the file would open a new, empty
     * database.
     */
    @Provides
    @Singleton
    fun provideDao(@ApplicationContext context: Context): DocumentsDao =
        Room.databaseBuilder(context, DocumentsDatabase::class.java, "documents.db").build().documents()
}
