/*
 * Builds CourseDetailRepository for Koin using a RemoteDataSource looked up in the given scope.
 */
package com.app.yitong.app

import com.app.yitong.data.repository.CourseDetailRepository
import com.app.yitong.data.repository.datasource.RemoteDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CourseDetailRepositoryDefinition : Function2<Scope, DefinitionParameters,
    CourseDetailRepository> {
  /**
   * The lookup runs inside invoke, so a missing RemoteDataSource definition fails here as a Koin
   * exception.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): CourseDetailRepository =
      CourseDetailRepository(
      remoteDataSource = scope.get<RemoteDataSource>()
  )
}
