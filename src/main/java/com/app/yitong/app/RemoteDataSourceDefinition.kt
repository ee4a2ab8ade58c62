/*
 * Gives Koin a factory for RemoteDataSource, the dependency that most repository definitions here
 * resolve.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RemoteDataSourceDefinition : Function2<Scope, DefinitionParameters, RemoteDataSource> {
  /**
   * Takes nothing from scope or parameters.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): RemoteDataSource = RemoteDataSource(
  )
}
