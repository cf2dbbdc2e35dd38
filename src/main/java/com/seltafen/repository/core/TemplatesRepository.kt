/*
 * Turns Firestore template documents into TemplatesWrap values and publishes them through the
 * LiveData held by the base repository. A single-document snapshot goes to whatever LiveData is
 * registered for its path in docsLiveData. A collection snapshot is converted document by
 * document: each layout entry's image_url is rebuilt by hand into TemplateMedia lists, and the
 * whole list is then posted to collectionLiveData. getHomeTemplates depends on TrainerRepository
 * already holding a trainer, because the query path comes from it.
 */
package com.seltafen.repository.core

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.seltafen.fitness.support.common.Resource
import com.seltafen.repository.components.TemplatesWrap
import com.seltafen.repository.data.Template
import com.seltafen.repository.data.TemplateMedia
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot

object TemplatesRepository : BaseFireStoreRepository<TemplatesWrap>() {

    override fun onDocumentSnapshot(remotePath: String, snapshot: DocumentSnapshot?) {
        // A null snapshot posts nothing.
        snapshot?.let { document ->
            val template = document.toObject(Template::class.java)?.withId<Template>(snapshot.id)

            // Only paths that already have an entry in docsLiveData receive the value; for any
            // other path the result is dropped.
            val ld = docsLiveData[remotePath]
            ld?.value = Resource(TemplatesWrap(document.id, document.reference.path, template as Template))
        }
    }

    override fun onCollectionSnapshot(
        remotePath: String,
        snapshot: QuerySnapshot?,
        ld: MutableLiveData<Resource<List<TemplatesWrap>>>
    ) {
        // A null or empty snapshot leaves this list empty, and the empty list is still posted
        // below.
        val list = mutableListOf<TemplatesWrap>()
        if (snapshot?.isEmpty == false) {
            snapshot.documents.forEach { document ->
                var templateLayoutSize = 0

                val template = document.toObject(Template::class.java)?.withId<Template>(document.id)
                // The raw layout is read from the document map beside toObject because image_url
                // may be stored either as an array of maps or as a single map.
                val layout = document.data?.get("layout")

                /**
                 * Checking the instance of image url, as it can be either of type
                 * ArrayList or of type Map. Both types are supported.
                 */
                if (layout is java.util.ArrayList<*>) {
                    // Raw layout entries are matched to templateLayouts by position. For example,
                    // the entry at index 2 fills templateLayouts[2]; if only two typed layouts
                    // exist, getOrNull returns null and that media list is discarded.
                    layout.forEach { layoutItem ->
                        val templateMediaList = mutableListOf<TemplateMedia>()
                        // An entry that is not a map still assigns an empty list to its layout and
                        // advances the index.
                        if (layoutItem is HashMap<*, *>) {
                            val imageUrlValue = layoutItem["image_url"]
                            if (imageUrlValue is java.util.ArrayList<*>) {
                                imageUrlValue.forEach { imageUrl ->
                                    if (imageUrl is HashMap<*, *>) {
                                        // A missing or non-string url still adds a TemplateMedia,
                                        // with a null url, instead of skipping the item.
                                        val url = imageUrl["url"] as? String
                                        templateMediaList.add(TemplateMedia(url = url))
                                    }
                                }
                            } else if (imageUrlValue is HashMap<*, *>) {
                                // A single map becomes a one-element list.
                                val url = imageUrlValue["url"] as? String
                                templateMediaList.add(TemplateMedia(url = url))
                            }
                        }

                        (template as Template).templateLayouts?.getOrNull(templateLayoutSize)
                            ?.imageUrls = templateMediaList
                        templateLayoutSize++
                    }
                }

                list.add(TemplatesWrap(document.id, document.reference.path, template as Template))
            }
        }
        // Replaces the previous value wholesale with this snapshot's list.
        collectionLiveData.value = Resource(list)
    }

    override fun list(remotePath: String): LiveData<Resource<List<TemplatesWrap>>> {
        TODO("Not yet implemented")
    }

    fun getHomeTemplates(): LiveData<Resource<List<TemplatesWrap>>> {
        // With no trainer or no home path, no listener is attached and the current
        // collectionLiveData is returned as it is.
        TrainerRepository.getTrainer()?.getHomeTemplatePath()?.also { path ->
            collectionObserver = fireStore.collection(path).whereEqualTo("isHome", true)
                .addSnapshotListener(QueryEventListener(path))
        }
        return collectionLiveData
    }

    @Deprecated("Use getHomeTemplates")
    fun getHomeTemplate(): LiveData<Resource<TemplatesWrap>>? {
        return TrainerRepository.getTrainer()?.getHomeTemplatePath()?.let { path ->
            get("$path/current")
        }
    }
}
