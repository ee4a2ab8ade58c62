/*
 * Builds PhoneSecurityRepository for Koin, fetching RemoteDataSource from the scope it receives.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.PhoneSecurityRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PhoneSecurityRepositoryDefinition : Function2<Scope, DefinitionParameters,
    PhoneSecurityRepository> {
  /**
   * Every call constructs a new PhoneSecurityRepository, while the RemoteDataSource instance
   * follows that type's own Koin definition.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): PhoneSecurityRepository =
      PhoneSecurityRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
