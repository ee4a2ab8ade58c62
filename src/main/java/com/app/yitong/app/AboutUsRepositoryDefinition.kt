/*
 * Builds AboutUsRepository for Koin from the RemoteDataSource resolved in the requesting scope.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.AboutUsRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AboutUsRepositoryDefinition : Function2<Scope, DefinitionParameters,
    AboutUsRepository> {
  /**
   * The parameters argument is unused, and scope.get throws if no RemoteDataSource definition can
   * be reached.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): AboutUsRepository =
      AboutUsRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
