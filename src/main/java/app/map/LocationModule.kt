/*
 * Builds one LocationSourceImpl over a fused location client tied to the application context,
 * shared by every injection site as a singleton.
 */
package app.map

import android.content.Context
import com.google.android.gms.location.FusedLocationProviderClient
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * One source of the rider's position for the whole app.
 */
@Module
@InstallIn(SingletonComponent::class)
object LocationModule {
    @Provides
    @Singleton
    fun provideLocationSource(@ApplicationContext context: Context) = LocationSourceImpl(FusedLocationProviderClient(context))
}
