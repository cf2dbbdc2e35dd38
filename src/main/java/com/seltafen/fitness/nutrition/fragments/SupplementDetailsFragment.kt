package com.seltafen.fitness.nutrition.fragments

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.URLUtil

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.seltafen.fitness.R
import com.seltafen.fitness.base.BaseFitbudFragment
import com.seltafen.fitness.nutrition.IngredientsContentCell
import com.seltafen.fitness.nutrition.MediaCell
import com.seltafen.fitness.nutrition.NutritionInfoCell
import com.seltafen.fitness.nutrition.UnorderedPointDetailsCell
import com.seltafen.fitness.nutrition.adapters.SupplementDetailsAdapter
import com.seltafen.fitness.nutrition.vms.SupplementDetailsViewModel
import com.seltafen.fitness.support.extension.getColorFromRes
import com.seltafen.fitness.support.model.layoutModels.HeaderModel
import com.seltafen.fitness.support.model.layoutModels.TitleModel
import com.seltafen.fitness.support.utils.Visibility
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.cell.layoutCells.HeaderCell
import com.seltafen.fitness.ui.cell.layoutCells.TitleCell
import com.seltafen.fitness.ui.enums.MediaEnums
import com.seltafen.repository.components.FoodRecipeWrap
import com.seltafen.repository.core.TagsRepository
import com.seltafen.repository.data.Ingredients
import com.seltafen.repository.data.Recipe
import com.seltafen.repository.toberemoved.TAGS

import org.koin.android.ext.android.inject

class SupplementDetailsFragment : BaseFitbudFragment<SupplementDetailsViewModel>() {

    companion object {
        const val SUPPLEMENT_ID = "supplement_id"

        fun newInstance(supplementId: String): SupplementDetailsFragment {
            val fragment = SupplementDetailsFragment()
            val args = bundleOf(SUPPLEMENT_ID to supplementId)
            fragment.arguments = args

            return fragment
        }
    }

    private val supplementViewModel: SupplementDetailsViewModel by inject()

    private lateinit var supplementDetailsAdapter: SupplementDetailsAdapter

    private val supplementInfoItemList = arrayListOf<Cell>()

    private var buySupplementUrl: String? = null


    override fun getLayoutRes() = R.layout.fragment_supplement_details

    override val viewModel: SupplementDetailsViewModel
        get() = supplementViewModel

    override fun viewInitialization(view: View) {
        super.viewInitialization(view)

        //Action Button For Back
        requireView().findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            activity?.onBackPressed()
        }

        //Buy Now Button CLick action
        requireView().findViewById<AppCompatButton>(R.id.btnBuyNow).setOnClickListener {
            onBuyNowButtonClicked()
        }




        // newInstance always puts this argument; the !! below throws if the fragment is created
        // another way.
        val supplementId = arguments?.getString(SUPPLEMENT_ID)

        getSupplementDetails(supplementPath = supplementId!!)

        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        supplementDetailsAdapter = SupplementDetailsAdapter(supplementInfoItemList, viewLifecycleOwner)

        requireView().findViewById<RecyclerView>(R.id.rvSupplementDetail)?.layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.rvSupplementDetail)?.adapter =
            supplementDetailsAdapter


        // Computed once, before any data arrives: the list is still empty here, so this is always
        // true unless cells were already added. It is not updated when the media cell is added
        // later.
        val isMediaVideo =
            supplementInfoItemList.filterIsInstance<MediaCell>().firstOrNull()?.videoUrl?.isEmpty()
                ?: true
        //This will add on scrolled listener to change the action bar title second bar is visible after scroll
        requireView().findViewById<RecyclerView>(R.id.rvSupplementDetail).addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Past position 1 (media cell and header cell in the usual order) the header
                    // title moves into the action bar strip; with no header cell the strip stays
                    // hidden.
                    if (layoutManager.findFirstCompletelyVisibleItemPosition() > 1) {
                        supplementInfoItemList.filterIsInstance<HeaderCell>().getOrNull(0)?.let {
                            Visibility(true, requireView().findViewById(R.id.actionBarStrip))
                            requireView().findViewById<AppCompatTextView>(R.id.actionBarStrip).text =
                                it.headerModel.header

                            backButton(true)
                        } ?: run {
                            Visibility(false, requireView().findViewById(R.id.actionBarStrip))
                        }

                    } else {
                        // Back at the top the button style follows isMediaVideo, which was fixed
                        // when the view was set up.
                        backButton(isMediaVideo)
                        Visibility(false, requireView().findViewById(R.id.actionBarStrip))
                    }
                }
            }
        )


    }

    /**
     * Switches the back button between a black icon on a transparent background and a
     * white icon on a rounded background.
     */

    private fun backButton(isBlack: Boolean) {
        if (!isBlack) {
            requireView().findViewById<AppCompatImageView>(R.id.ivBack)
                .setColorFilter(requireContext().getColorFromRes(R.color.white))

            requireView().findViewById<AppCompatImageView>(R.id.ivBack)
                .setBackgroundResource(R.drawable.rounded_bg_back_button)


        } else {
            requireView().findViewById<AppCompatImageView>(R.id.ivBack)
                .setColorFilter(requireContext().getColorFromRes(R.color.black))

            requireView().findViewById<AppCompatImageView>(R.id.ivBack)
                .setBackgroundResource(R.drawable.transparent_background)


        }


    }

    private fun getSupplementDetails(supplementPath: String) {
        viewModel.getSupplementDetails(path = supplementPath)
            .observe(viewLifecycleOwner, ::onSupplementDetailsReceived)

    }

    /**
     * Appends cells to the shared list in display order: media, header, nutrition info, additional
     * info, product details. Every call clears the list first, so a second emission from the
     * LiveData replaces all cells.
     */
    private fun onSupplementDetailsReceived(supplementDetails: FoodRecipeWrap) {

        val recipe = supplementDetails.recipe

        supplementInfoItemList.clear()

        // Runs on every emission, before any cell is built.
        initStatusAndNavigationBar()

        //URL of the first media entry that is not an image
        val videoUrl =
            recipe.media.firstOrNull { it.type != MediaEnums.IMAGE.value }?.urls

        //Media Thumbnail
        val imageUrl = when {
            // A null or empty thumbnail falls back to the first media entry whose type is an
            // image.
            recipe.thumbnail.isNullOrEmpty() -> recipe.media.firstOrNull {
                it.type == MediaEnums.IMAGE.value
            }?.urls
            else -> recipe.thumbnail
        }

        // A video takes priority; the image cell is used only when no non-image media URL exists,
        // and with neither no media cell is added.
        if (!videoUrl.isNullOrEmpty()) {

            supplementInfoItemList.add(
                MediaCell(
                    null,
                    videoUrl
                )
            )
        } else if (!imageUrl.isNullOrEmpty()) {
            supplementInfoItemList.add(
                MediaCell(
                    imageUrl,
                    null,
                    true
                )
            )
        }

        //Add Supplement Header and Description
        setSupplementHeadingAndDescription(
            heading = recipe.displayNameLocalized ?: "",
            description = recipe.descriptionLocalized ?: ""
        )

        //Add ByNow Button
        setBuyButton(buyLinkUrl = recipe.link)

        //Add Product Info
        setProductNutritionInfo(recipe = recipe)

        //Add Product Additional Info
        setSupplementAdditionalInfo(recipe = recipe)

        //Add Product Details
        setProductDetails(productDetails = recipe.steps)

        // The adapter was built on this same list; update is called once, after all sections are
        // appended.
        supplementDetailsAdapter.update(supplementInfoItemList)
    }

    /**
     * This function is used to change Buy button visibility according to buy link is available or not
     *
     * @param buyLinkUrl Supplement Url To buy
     */

    private fun setBuyButton(buyLinkUrl: String) {

        // A blank link hides the button, but the URL is still stored, so the click handler reads
        // an empty string only if the button could still be clicked.
        if (buyLinkUrl.isBlank()) {
            requireView().findViewById<AppCompatButton>(R.id.btnBuyNow).visibility = View.GONE
        }
        //Saving the url for the further scenarios
        buySupplementUrl = buyLinkUrl
    }

    /**
     * This function is used to display supplement's header and description as heading and copy title
     *
     * @param heading Supplement product name which is displayed as heading
     * @param description Supplement description which is displayed as copy title
     */

    private fun setSupplementHeadingAndDescription(heading: String, description: String) {

        supplementInfoItemList.add(
            HeaderCell(HeaderModel(header = heading, desc = description))
        )
    }


    /**
     * This function is used to set supplement product information
     *
     * @param recipe Supplement product nutrition information
     */
    private fun setProductNutritionInfo(recipe: Recipe) {

        // The whole product info section, title included, is skipped when macro is null.
        recipe.macro?.let {

            supplementInfoItemList.add(TitleCell(TitleModel(title = getString(R.string.productInfo))))

            val servingUnitTagWrap = TagsRepository.getTagWrap(TAGS.SERVING.value)

            val serving = recipe.serving.let {
                // An unknown serving tag or a missing tag wrap gives an empty title, not the raw
                // value.
                servingUnitTagWrap?.valueOf(it) ?: ""
            }

            val productServingSize = recipe.servingSize
            val productServingUnit = recipe.servingUnit

            supplementInfoItemList.add(
                NutritionInfoCell(
                    servingQty = 1.0,
                    servingQtyUnit = serving,
                    servingSize = productServingSize,
                    servingUnit = productServingUnit,
                    macros = it
                )
            )
        }
    }


    /**
     * This function is used to set supplement product Ingredients and supplement unit and size information
     *
     * @param recipe Supplement product ingredient Information
     */
    private fun setSupplementAdditionalInfo(recipe: Recipe) {

        // Without ingredients, a fallback section built from serving size and unit is shown
        // instead.
        if (recipe.ingredients.isNullOrEmpty()) {
            addDefaultServingSizeAndUnit(recipe)
        } else {

            // Never actually null here because of the check above; the elvis only satisfies the
            // type.
            val supplementIngredients = recipe.ingredients ?: emptyList()

            supplementInfoItemList.add(
                TitleCell(TitleModel(title = getString(R.string.additionalInformation)))
            )

            for (ingredients in supplementIngredients) {

                // indexOf finds the first equal element, so if a later ingredient equals the first
                // one it also gets the header.
                val isHeader = supplementIngredients.indexOf(ingredients) == 0
                val servingUnitTagWrap = TagsRepository.getTagWrap(TAGS.SERVING.value)
                val serving =
                    ingredients.servingUnit.let {
                        // Unlike the product info section, an unknown serving unit keeps the raw
                        // value instead of turning into an empty string.
                        servingUnitTagWrap?.valueOf(it) ?: it
                    }
                // A copy is made so the displayed unit is the resolved one and the recipe's own
                // ingredient list is left as is.
                val supplementIngredientWithCorrectServing =
                    ingredients.copy(servingUnit = serving)

                supplementInfoItemList.add(
                    IngredientsContentCell(
                        ingredients = supplementIngredientWithCorrectServing,
                        firstElement = isHeader
                    )
                )
            }
        }
    }

    private fun addDefaultServingSizeAndUnit(recipe: Recipe) {
        // A serving size of zero or less adds nothing, so the additional information section is
        // left out entirely.
        if (recipe.servingSize > 0) {

            supplementInfoItemList.add(
                TitleCell(
                    TitleModel(title = getString(R.string.additionalInformation))
                )
            )
            val named = getString(R.string.servingTitle)

            val servingUnitTagWrap = TagsRepository.getTagWrap(TAGS.SERVING.value)
            val valueOf = servingUnitTagWrap?.valueOf(recipe.serving) ?: ""

            val servingIngredients = Ingredients(
                `name` = named,
                `servingUnit` = valueOf
            )
            //Displaying Product Serving
            supplementInfoItemList.add(
                IngredientsContentCell(
                    ingredients = servingIngredients,
                    firstElement = true,
                    isDefaultServing = true
                )
            )

            val servingSizeIngredient = Ingredients(
                `name` = getString(R.string.servingSize),
                `servingSize` = recipe.servingSize,
                `servingUnit` = recipe.servingUnit
            )

            supplementInfoItemList.add(
                IngredientsContentCell(
                    ingredients = servingSizeIngredient,
                    firstElement = false,
                    isDefaultServing = true
                )
            )


        }
    }

    /**
     * This function is used to set supplement product details looks like all in one steps
     *
     * @param productDetails Supplement product details list
     */
    private fun setProductDetails(productDetails: ArrayList<String>?) {

        // Null and empty lists both skip the section, so a title never appears without points
        // under it.
        if (productDetails.isNullOrEmpty()) return

        supplementInfoItemList.add(
            TitleCell(
                TitleModel(title = getString(R.string.productDetails))
            )
        )
        for (product in productDetails) {
            supplementInfoItemList.add(UnorderedPointDetailsCell(product))

        }


    }

    /**
     * This function to handle onBuyNowButton Clicked listener
     */
    private fun onBuyNowButtonClicked() {
        //First Check the provided URL is with HTTP compliant else appends "http://" in prefix of the url
        if (URLUtil.isHttpUrl(buySupplementUrl) || URLUtil.isHttpsUrl(buySupplementUrl))
            // The !! holds because both URLUtil checks return false for null.
            openUrlInBrowser(buySupplementUrl!!)
        else {
            openUrlInBrowser("http://$buySupplementUrl")
        }
    }

    /**
     * This function ill be responsible to open the provided url in defined browser
     *
     * @param url It's url which is to open
     */
    private fun openUrlInBrowser(url: String) {

        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        // Throws ActivityNotFoundException if no app can handle the view intent.
        startActivity(
            i
        )
        //Slide animation while opening the supplement buy link
        activity?.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
    }
}
