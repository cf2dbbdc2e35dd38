/*
 * Decides what to play from two resolved media URLs and publishes it on the live workout view
 * model: one URL goes on singleStreamLiveData, or a pair on multipleStreamLiveData. It also sets
 * firstStreamMedia and, in the coroutine path, secondStreamMedia. Cases are checked in order: a
 * missing URL, a YouTube or GIF first URL, a YouTube or GIF second URL. Otherwise both URLs go
 * through a coroutine launched on the view model, where URLs containing vimeo are looked up by id
 * before posting.
 */
package com.seltafen.fitness.ui.workout

import android.net.Uri
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.fitness.ui.enums.toMediaEnum
import com.seltafen.repository.core.VimeoRepository
import com.seltafen.repository.data.Media
import com.seltafen.repository.data.vimeo.VimeoConfig
import kotlinx.coroutines.launch

internal class StreamUrlPairHandler(
    private val firstMedia: Media?,
    private val secondMedia: Media?,
    private val viewModel: LiveWorkoutViewModel
) :
    (String?, String?) -> Unit {
    /**
     * Takes the two resolved URLs and posts either a single stream or a pair; a null or empty URL
     * counts as absent.
     */
    override fun invoke(firstUrl: String?, secondUrl: String?) {
        // With only one usable URL, that URL is posted alone and becomes the first stream media.
        if (firstUrl.isNullOrEmpty() || secondUrl.isNullOrEmpty()) {
            if (!firstUrl.isNullOrEmpty()) {
                // postValue can be called from any thread; when several posts arrive before the
                // main thread handles them, only the last one is delivered.
                viewModel.singleStreamLiveData.postValue(firstUrl)
                // For a single URL the same value fills both mediaUrl and vimeoPlayableVideo, and
                // a missing media type defaults to video.
                viewModel.firstStreamMedia = ChromecastPlayableVideo(
                    type = firstMedia?.type?.toMediaEnum(MediaEnums.VIDEO)?.value
                        ?: MediaEnums.VIDEO.value,
                    mediaUrl = firstUrl,
                    vimeoPlayableVideo = firstUrl
                )
            } else if (!secondUrl.isNullOrEmpty()) {
                viewModel.singleStreamLiveData.postValue(secondUrl)
                // The second URL fills the first stream slot here, but its media type still comes
                // from the first media.
                viewModel.firstStreamMedia = ChromecastPlayableVideo(
                    type = firstMedia?.type?.toMediaEnum(MediaEnums.VIDEO)?.value
                        ?: MediaEnums.VIDEO.value,
                    mediaUrl = secondUrl,
                    vimeoPlayableVideo = secondUrl
                )
            }
        } else if (firstUrl.contains("youtube") || firstUrl.endsWith(".gif")) {
            // A YouTube or GIF first URL wins even when a second exists, and the second is
            // dropped; e.g. x.gif with a Vimeo link posts only x.gif.
            viewModel.singleStreamLiveData.postValue(firstUrl)
            // Here the first media's raw type is stored without mapping, falling back to YouTube
            // only when absent.
            viewModel.firstStreamMedia = ChromecastPlayableVideo(
                type = firstMedia?.type ?: MediaEnums.YOUTUBE.value,
                mediaUrl = firstUrl,
                vimeoPlayableVideo = firstUrl
            )
        } else if (secondUrl.contains("youtube") || secondUrl.endsWith(".gif")) {
            // Reached only when the first URL is neither YouTube nor GIF; the second URL then
            // fills the first stream slot with its own media's type.
            viewModel.singleStreamLiveData.postValue(secondUrl)
            viewModel.firstStreamMedia = ChromecastPlayableVideo(
                type = secondMedia?.type ?: MediaEnums.YOUTUBE.value,
                mediaUrl = secondUrl,
                vimeoPlayableVideo = secondUrl
            )
        } else {
            // Vimeo links are resolved to playable URLs before the streams are posted
            viewModel.launch {
                // These stay null when a Vimeo lookup fails or returns no playable link.
                var firstUrlMain: String? = null
                var secondUrlMain: String? = null
                // Both entries are created before any lookup; only URLs without vimeo get
                // vimeoPlayableVideo filled in below, and resolved Vimeo links are not written
                // back.
                viewModel.firstStreamMedia = ChromecastPlayableVideo(
                    type = firstMedia?.type?.toMediaEnum(MediaEnums.VIDEO)?.value
                        ?: MediaEnums.VIDEO.value,
                    mediaUrl = firstUrl
                )
                // When the second media has no type, this falls back to YouTube, not video.
                viewModel.secondStreamMedia = ChromecastPlayableVideo(
                    type = secondMedia?.type?.toMediaEnum(MediaEnums.VIDEO)?.value
                        ?: MediaEnums.YOUTUBE.value,
                    mediaUrl = secondUrl
                )
                // A plain substring test: any URL containing vimeo anywhere takes the lookup path.
                if (!firstUrl.contains("vimeo")) {
                    firstUrlMain = firstUrl
                    viewModel.firstStreamMedia?.vimeoPlayableVideo = firstUrl
                } else {
                    // The last path segment is used as the Vimeo id, so a link ending in a slash
                    // or query-only path yields no usable id.
                    val id = Uri.parse(firstUrl)?.lastPathSegment
                    // A URL with no path gives a null segment, so the lookup is skipped and the
                    // resolved URL stays null.
                    if (id != null) {
                        val vimeoConfigResult =
                            VimeoRepository.getVimeoConfigSync(id)
                        if (vimeoConfigResult.isSuccessful) {
                            // data() is cast to a nullable VimeoConfig, so a successful result
                            // without data also leaves the URL null.
                            val vimeoConfig =
                                vimeoConfigResult.data() as VimeoConfig?
                            firstUrlMain = vimeoConfig?.playableLink
                        }
                    }
                }
                // The second URL is handled by the same rules, independently, so one URL may be
                // resolved while the other passes through.
                if (!secondUrl.contains("vimeo")) {
                    secondUrlMain = secondUrl
                    viewModel.secondStreamMedia?.vimeoPlayableVideo = secondUrl
                } else {
                    val id = Uri.parse(secondUrl)?.lastPathSegment
                    if (id != null) {
                        val vimeoConfigResult =
                            VimeoRepository.getVimeoConfigSync(id)
                        if (vimeoConfigResult.isSuccessful) {
                            val vimeoConfig =
                                vimeoConfigResult.data() as VimeoConfig?
                            secondUrlMain = vimeoConfig?.playableLink
                        }
                    }
                }
                // If the first link failed to resolve, the second is posted alone, using the raw
                // URL when its lookup also failed.
                if (firstUrlMain.isNullOrEmpty()) {
                    // E.g. a failed first lookup and a second resolved to a playable link post
                    // that link alone.
                    viewModel.singleStreamLiveData.postValue(
                        secondUrlMain ?: secondUrl
                    )
                } else if (secondUrlMain.isNullOrEmpty()) {
                    // firstUrlMain is non-empty on this branch, so the raw firstUrl fallback is
                    // never used here.
                    viewModel.singleStreamLiveData.postValue(
                        firstUrlMain ?: firstUrl
                    )
                } else if (!firstUrlMain.isNullOrEmpty() && !secondUrlMain.isNullOrEmpty()) {
                    // Both resolved values are non-empty whenever this point is reached, so a pair
                    // is posted exactly when both links resolved.
                    viewModel.multipleStreamLiveData.postValue(
                        Pair(firstUrlMain!!, secondUrlMain!!)
                    )
                }
            }
        }
    }
}
