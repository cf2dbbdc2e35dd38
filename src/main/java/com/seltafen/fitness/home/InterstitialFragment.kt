/*
 * Shows an interstitial as a bottom sheet built entirely from an InterstitialCell carried in the
 * fragment arguments. instance() parcels the cell under KEY_INTERSTITIAL, and onViewCreated reads
 * it back and binds it. Binding passes the image card, description and both buttons to Visibility,
 * each with whether its field is non-empty. It then loads the image, sets the texts and wires the
 * three click listeners. Each button dismisses the sheet and also hands its action to
 * DeepLinkNavigator when that action is an https address. The close icon only dismisses.
 */
package com.seltafen.fitness.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.seltafen.fitness.R
import com.seltafen.fitness.modules.home.interstitial.InterstitialCell
import com.seltafen.fitness.support.extension.loadImagePlaceHolder
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.support.utils.optimizedImageUrl
import com.seltafen.fitness.ui.core.BaseActivity
import com.seltafen.fitness.utils.deeplink.DeepLinkNavigator
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.card.MaterialCardView

class InterstitialFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * Build the fragment through this rather than the constructor, because the cell must be in
         * the arguments Bundle that onViewCreated reads. The framework also restores that Bundle
         * when it recreates the fragment.
         */
        fun instance(cell: InterstitialCell): InterstitialFragment {
            val fragment = InterstitialFragment()

            val args = Bundle()
            args.putParcelable(KEY_INTERSTITIAL, cell)
            fragment.arguments = args

            return fragment
        }

        /**
         * Bundle key that instance() writes the cell under and onViewCreated reads it back from.
         */
        const val KEY_INTERSTITIAL = "key_interstitial"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // dialog itself.
        return inflater.inflate(R.layout.layout_home_interstitial, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, or no cell stored under the key, nothing is bound and the inflated
        // layout stays as it is.
        arguments?.let {
            it.getParcelable<InterstitialCell>(KEY_INTERSTITIAL)?.let { interstitial ->
                Visibility(
                    !interstitial.imageUrl.isNullOrEmpty(),
                    requireView().findViewById<MaterialCardView>(R.id.imageCard)
                )
                Visibility(
                    !interstitial.desc.isNullOrEmpty(),
                    requireView().findViewById<AppCompatTextView>(R.id.descTv)
                )
                Visibility(
                    !interstitial.cta2Title.isNullOrEmpty(),
                    requireView().findViewById<AppCompatButton>(R.id.cta2)
                )
                Visibility(
                    !interstitial.cta1Title.isNullOrEmpty(),
                    requireView().findViewById<AppCompatButton>(R.id.cta1)
                )

                // The image is loaded only when imageUrl is non-null, using its optimizedImageUrl
                // form and passing ic_placeholder_big as the placeholder.
                interstitial.imageUrl?.let { image ->
                    requireView().findViewById<AppCompatImageView>(R.id.ivIntertitial)
                        .loadImagePlaceHolder(image.optimizedImageUrl(), R.drawable.ic_placeholder_big)
                }

                // Texts are assigned unconditionally, so null or empty values are set as they are.
                requireView().findViewById<AppCompatTextView>(R.id.titleText).text = interstitial.title
                requireView().findViewById<AppCompatTextView>(R.id.descTv).text = interstitial.desc
                requireView().findViewById<AppCompatButton>(R.id.cta1).text = interstitial.cta1Title
                requireView().findViewById<AppCompatButton>(R.id.cta2).text = interstitial.cta2Title

                requireView().findViewById<AppCompatButton>(R.id.cta1).setOnClickListener {
                    if (interstitial.cta1Action != null && interstitial.cta1Action!!.startsWith("https://")) {
                        dismiss()
                        interstitial.cta1Action?.let { action ->
                            DeepLinkNavigator.navigateToDeepLinkDestination(
                                action, requireActivity() as BaseActivity<*>
                            )
                        }
                    } else {
                        dismiss()
                    }
                }

                // Follows the same rule as cta1, applied to cta2Action.
                requireView().findViewById<AppCompatButton>(R.id.cta2).setOnClickListener {
                    if (interstitial.cta2Action != null && interstitial.cta2Action!!.startsWith("https://")) {
                        dismiss()
                        interstitial.cta2Action?.let { action ->
                            DeepLinkNavigator.navigateToDeepLinkDestination(
                                action, requireActivity() as BaseActivity<*>
                            )
                        }
                    } else {
                        dismiss()
                    }
                }

                // The close icon never navigates; it only dismisses the sheet.
                requireView().findViewById<AppCompatImageView>(R.id.closeBtn).setOnClickListener {
                    dismiss()
                }
            }
        }
    }
}
