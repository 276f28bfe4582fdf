/*
 * Groups the three use cases the base presenter calls into one dependency.
 */
package com.telmerio.vls.app.base

import usecase.Authenticate
import usecase.GetAccountId
import usecase.InitBehavior

interface UseCases {
    val authenticate: Authenticate
    val getAccountId: GetAccountId
    val initBehavior: InitBehavior
}
