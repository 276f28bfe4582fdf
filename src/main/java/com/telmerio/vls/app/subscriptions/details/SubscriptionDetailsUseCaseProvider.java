package com.telmerio.vls.app.subscriptions.details;

import detailsrepository.DownloadReceiptRepository;

import detailsusecase.DownloadReceiptUseCase;

import javax.inject.Provider;

import providers.ProviderUtils;

/**
 * Supplies DownloadReceiptUseCase from the module's provideDownloadReceipt and a
 * DownloadReceiptRepository.
 */
public final class SubscriptionDetailsUseCaseProvider implements Provider<DownloadReceiptUseCase> {
  private final SubscriptionModule moduleInstance;

  private final Provider<DownloadReceiptRepository> repositoryProvider;

  public SubscriptionDetailsUseCaseProvider(SubscriptionModule moduleInstance,
      Provider<DownloadReceiptRepository> repositoryProvider) {
    this.moduleInstance = moduleInstance;
    this.repositoryProvider = repositoryProvider;
  }

  /**
   * Result must not be null; get() resolves the repository on every call, keeping nothing.
   */
  public static DownloadReceiptUseCase provide(SubscriptionModule instance,
      DownloadReceiptRepository repository) {
    return ProviderUtils.checkNotNull(instance.provideDownloadReceipt(repository));
  }

  @Override
  public DownloadReceiptUseCase get() {
    return provide(moduleInstance, repositoryProvider.get());
  }
}
