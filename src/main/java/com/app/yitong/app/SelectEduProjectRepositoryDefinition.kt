/*
 * Builds SelectEduProjectRepository for Koin from the RemoteDataSource resolved in the scope
 * passed to invoke.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.SelectEduProjectRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * As a stateless object, one instance serves every resolution and carries nothing between calls.
 */
internal object SelectEduProjectRepositoryDefinition : Function2<Scope, DefinitionParameters,
    SelectEduProjectRepository> {
  /**
   * The remoteDataSource argument receives the RemoteDataSource single. This one needs only
   * repositoryModule.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): SelectEduProjectRepository =
      SelectEduProjectRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
