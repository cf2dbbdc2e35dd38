/*
 * Republishes the tags LiveData from DataSingletonHolder and keeps the last successful map for
 * synchronous reads. The observer is added with observeForever, so the first access must happen on
 * the main thread, and the observer is never removed.
 */
package com.seltafen.repository.toberemoved

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.seltafen.fitness.support.common.Resource
import org.koin.core.KoinComponent

object TagsSingletonHolder : KoinComponent {

  val tagsLiveData: MutableLiveData<Resource<Map<String, Map<String, Tag>>>?> = MutableLiveData()

  private var tagsData: Map<String, Map<String, Tag>>? = null

  init {
    DataSingletonHolder.getInstance().getTagsLiveData().observeForever(Observer { resource ->
      if (resource.isSuccessful && resource.data() != null) {
        tagsLiveData.postValue(Resource(resource.data()))
        // tagsData is set at once, while postValue delivers later, so allTagsData can show a new
        // map before observers of tagsLiveData see it.
        tagsData = resource.data()!!
      } else {
        // A failed or empty result posts an error but leaves the last good map in tagsData.
        tagsLiveData.postValue(Resource(Exception("Tags collection error")))
      }
    })
  }

  val allTagsData: Map<String, Map<String, Tag>>?
    get() = tagsData
}
