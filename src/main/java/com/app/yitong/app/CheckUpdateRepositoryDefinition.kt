/*
 * Builds CheckUpdateRepository for Koin from the RemoteDataSource that the passed scope resolves.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.CheckUpdateRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CheckUpdateRepositoryDefinition : Function2<Scope, DefinitionParameters,
    CheckUpdateRepository> {
  /**
   * Each invocation constructs a new repository, and DefinitionParameters are never read here.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): CheckUpdateRepository =
      CheckUpdateRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
