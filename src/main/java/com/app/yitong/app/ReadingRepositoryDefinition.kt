/*
 * Builds ReadingRepository for Koin from the RemoteDataSource resolved in the given scope.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.ReadingRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ReadingRepositoryDefinition : Function2<Scope, DefinitionParameters,
    ReadingRepository> {
  /**
   * Unlike most definitions here, this constructor parameter is named dataSource, not
   * remoteDataSource.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): ReadingRepository =
      ReadingRepository(
      dataSource = scope.get<RemoteDataSource>()
  )
}
