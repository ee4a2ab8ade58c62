/*
 * Builds CourseCatalogueRepository for Koin, resolving RemoteDataSource from the scope it is
 * invoked with.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.CourseCatalogueRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CourseCatalogueRepositoryDefinition : Function2<Scope, DefinitionParameters,
    CourseCatalogueRepository> {
  /**
   * The argument is passed by name, so renaming the constructor's remoteDataSource parameter
   * breaks compilation here.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): CourseCatalogueRepository =
      CourseCatalogueRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
