/*
 * Builds MainRepository for Koin from the RemoteDataSource that the passed scope resolves.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.MainRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MainRepositoryDefinition : Function2<Scope, DefinitionParameters, MainRepository> {
  /**
   * The parameters argument is never read, so values passed at injection time have no effect.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): MainRepository = MainRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
