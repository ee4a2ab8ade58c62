/*
 * Builds HomeExamRepository for Koin from the RemoteDataSource resolved in the calling scope.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.HomeExamRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HomeExamRepositoryDefinition : Function2<Scope, DefinitionParameters, HomeExamRepository>
{
  /**
   * The RemoteDataSource always comes from scope and never from caller-supplied parameters.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): HomeExamRepository = HomeExamRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
