/*
 * Builds BindPhoneRepository for Koin, taking its RemoteDataSource dependency from the given
 * scope.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.BindPhoneRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Because this object implements Function2, it can stand in for a Koin definition lambda.
 */
internal object BindPhoneRepositoryDefinition : Function2<Scope, DefinitionParameters,
    BindPhoneRepository> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): BindPhoneRepository =
      BindPhoneRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
