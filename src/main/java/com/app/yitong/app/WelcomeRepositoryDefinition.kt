/*
 * Builds WelcomeRepository for Koin from the RemoteDataSource resolved in the requesting scope.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.WelcomeRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WelcomeRepositoryDefinition : Function2<Scope, DefinitionParameters,
    WelcomeRepository> {
  /**
   * The parameters argument is ignored, so the result depends only on what scope resolves for
   * RemoteDataSource.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): WelcomeRepository =
      WelcomeRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
