package com.app.yitong.app

import com.app.yitong.data.api.ApiService
import com.app.yitong.data.repository.LiveStreamingRepository
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LiveStreamingRepositoryDefinition : Function2<Scope, DefinitionParameters,
    LiveStreamingRepository> {
  /**
   * The api argument receives ApiService from apiModule, the only repository shown
   * that depends on that module.
   */
  override fun invoke(scope: Scope, parameters: DefinitionParameters): LiveStreamingRepository =
      LiveStreamingRepository(
      api = scope.get<ApiService>()
  )
}
