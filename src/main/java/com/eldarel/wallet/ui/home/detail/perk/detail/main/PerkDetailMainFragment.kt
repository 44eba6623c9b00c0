/*
 * Shows one perk held in an activity-scoped view model and lets the user act on it. Observing the
 * perk in onViewCreated drives bindPerk, which fills the views, picks a pager adapter and applies
 * loyalty-level eligibility by greyscaling the image and hiding the continue button. Tapping
 * continue goes through onSubmitClick: perks that require action open a LinkedIn dialog, a
 * Facebook share, a map or a survey, and other perks are submitted directly. A successful submit,
 * or a successful Facebook share with its survey answer, writes the post result back into the
 * shared perk and then navigates to the confirmation screen.
 */
package com.eldarel.wallet.ui.home.detail.perk.detail.main

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.eldarel.common.model.network.request.OrderPerkRequest
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.common.model.network.response.PostPerkResponse
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import app.binding.FragmentPerkDetailBinding
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import app.perks2.PerkPagerAdapter as PerkDetailPagerAdapter
import app.perks.ui.PerkPagerAdapter
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.wallet.api.Resource
import app.common.ui.AnalyticsTracker
import app.common.ui.DateUtils
import app.common.ui.handleFragmentGenericState
import app.common.ui.hide
import app.common.ui.isFragmentPackageEnabled
import app.common.ui.show
import app.common.ui.showDownloadDialogFromFragment
import app.common.ui.showFragmentToastRes
import viewbinding.viewBinding
import viewmodel.PerkDetailViewModel

class PerkDetailMainFragment : BaseFragment(R.layout.fragment_perk_detail) {

    private val binding by viewBinding(FragmentPerkDetailBinding::bind)

    /**
     * Scoped to the activity, so the perk and loyalty level are the same instance that other
     * fragments of this activity see when they request the view model the same way.
     */
    private val perkDetailViewModel: PerkDetailViewModel by viewModels(ownerProducer = { requireActivity() })
    /**
     * Created once per fragment on first use; onActivityResult forwards results to it, and that is
     * how the Facebook share dialog reaches the callback registered in shareToFacebook.
     */
    private val fbCallback by lazy { CallbackManager.Factory.create() }

    /**
     * Computed from the perk at first access and then kept, so later changes to the perk, such as
     * the withPostPerk update, do not change these tracking params.
     */
    private val trackingArgs: Bundle by lazy { AnalyticsTracker.TrackingEvent.perkParams(perkDetailViewModel.perk.value) }

    private fun onNavigationClick(view: View) = findNavController().navigateUp()

    /**
     * Does nothing while no perk is loaded. Perks that require action branch on the survey
     * question first, then on location, and fall back to the survey screen. Only perks that need
     * no action are submitted here.
     */
    private fun onSubmitClick(view: View) {
        val perkResponse = perkDetailViewModel.perk.value ?: return
        val userPerkId = perkResponse.userPerkId
        if (perkResponse.requiresAction) {
            val surveyQuestion = perkResponse.surveyQuestion
            if (surveyQuestion != null) {
                when {
                    // This check comes before the platform checks, so a missing userPerkId
                    // silently blocks both the LinkedIn and the Facebook paths. Platform names
                    // match case-insensitively, so "LinkedIn" also matches.
                    userPerkId == null -> return
                    "linkedin".equals(surveyQuestion.platform, ignoreCase = true) -> navigate(R.id.action_perkDetailFragment_to_shareLinkedinDialog, bundleOf("userPerkId" to userPerkId))
                    "facebook".equals(surveyQuestion.platform, ignoreCase = true) -> shareToFacebook(userPerkId, surveyQuestion)
                    else -> showFragmentToastRes(R.string.under_construction)
                }
            } else if (perkResponse.isLocationBased) {
                navigate(R.id.action_perkDetailFragment_to_hereMapFragment)
            } else {
                navigate(R.id.action_perkPage_to_surveyFragment)
            }
        } else {
            AnalyticsTracker.getInstance().logEvent("submit_perk", trackingArgs)

            // Each tap starts a new submission and a new observer. The observer is tied to the
            // view lifecycle, so it stops when the view is destroyed.
            perkDetailViewModel.submitPerk().observe(viewLifecycleOwner) { onSubmitState(it) }
        }
    }

    /**
     * The loader shows only while the state is Loading and is dismissed for any other state.
     * handleFragmentGenericState still runs for every state, including success.
     */
    private fun onSubmitState(resource: Resource<Any>) {
        if (resource is Resource.Loading) {
            loader?.show()
        } else {
            loader?.dismiss()
        }

        if (resource is Resource.ResourceSuccess) {
            val perkResponse = perkDetailViewModel.perk.value
            // Setting the perk notifies the observer registered in onViewCreated, so bindPerk runs
            // with the merged post result before the navigation below.
            perkDetailViewModel.perk.value = perkResponse?.withPostPerk(resource.data as PostPerkResponse)
            navigate(R.id.action_perkDetailMainFragment_to_confirmationFragment)
        }

        handleFragmentGenericState(resource)
    }

    /**
     * Saves the perk image as a PNG under a fixed name in the app's files directory, overwriting
     * it on each share, and offers it to other apps through a chooser. An IOException is only
     * logged, and then no chooser appears.
     */
    private fun shareImage(view: View) {
        try {
            val imageFile = File(requireActivity().filesDir, "share-image.png")
            imageFile.createNewFile()

            // The drawing cache captures the image view as currently drawn at its on-screen size,
            // not the source image Glide loaded.
            binding.ivPerkImage.buildDrawingCache()
            val bitmap = binding.ivPerkImage.drawingCache

            val out = ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)

            val data = out.toByteArray()
            FileOutputStream(imageFile).use { fileOut ->
                fileOut.write(data)
                fileOut.flush()
            }

            // The authority is the package name plus ".ImageFileProvider" and must match the
            // FileProvider declared for the app. Otherwise getUriForFile throws instead of
            // returning a URI.
            val imageUri = FileProvider.getUriForFile(requireActivity(), "${requireActivity().packageName}.ImageFileProvider", imageFile)
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                setDataAndType(imageUri, "image/*")
                // Setting the type clears the data URI set on the previous line, so the image
                // reaches the receiver only through EXTRA_STREAM.
                type = "image/*"
                putExtra(Intent.EXTRA_STREAM, imageUri)
                // Lets the app picked in the chooser read the content URI without the file being
                // public.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.share)))
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Registers the share callback before showing any content. On cancel it shows a toast. On
     * error it shows a generic message if the Facebook app package is enabled, and otherwise
     * offers to download it. On success it submits the post id as the survey answer.
     */
    private fun shareToFacebook(userPerkId: Int, question: PerkResponse.SurveyQuestion) {
        val shareDialog = ShareDialog(this)
        shareDialog.registerCallback(fbCallback, object : FacebookCallback<Sharer.Result> {
            override fun onCancel() {
                showFragmentToastRes(R.string.canceled)
            }

            override fun onError(error: FacebookException?) {
                error?.printStackTrace()
                if (isFragmentPackageEnabled("com.facebook.katana")) {
                    showFragmentToastRes(R.string.something_went_wrong)
                } else {
                    showDownloadDialogFromFragment(getString(R.string.label_facebook), "com.facebook.katana")
                }
            }

            override fun onSuccess(result: Sharer.Result?) {
                // When there is no result or no post id, this fixed text is submitted as the
                // answer instead, so the survey answer list always has exactly one entry.
                val postId = result?.postId ?: "Publish Action still need verification on developer.facebook.com"
                val surveyAnswers = OrderPerkRequest.SurveyAnswers(
                        question.surveyId,
                        question.questionId,
                        listOf(postId)
                )

                AnalyticsTracker.getInstance().logEvent("submit_perk", trackingArgs)

                perkDetailViewModel.submitSurveyAnswers(surveyAnswers).observe(viewLifecycleOwner) { onShareResult(it) }
            }

            // Follows the same flow as onSubmitState for the survey-answer submission: loader
            // while Loading, merge and navigate on success, and the generic handling for every
            // state.
            private fun onShareResult(resource: Resource<Any>) {
                if (resource is Resource.Loading) {
                    loader?.show()
                } else {
                    loader?.hide()
                }

                if (resource is Resource.ResourceSuccess) {
                    val perkResponse = perkDetailViewModel.perk.value
                    perkDetailViewModel.perk.value = perkResponse?.withPostPerk(resource.data as PostPerkResponse)
                    navigate(R.id.action_perkDetailMainFragment_to_confirmationFragment)
                }

                handleFragmentGenericState(resource)
            }
        })

        // If the dialog cannot show link content, nothing is shown at all, and that includes the
        // photo branch. A contentType of "link", matched case-insensitively, treats content as a
        // URL. Any other type treats content as an image URL fetched through the view model.
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            if ("link".equals(question.contentType, ignoreCase = true)) {
                shareDialog.show(
                        ShareLinkContent.Builder().setContentUrl(Uri.parse(question.content)).build()
                )
            } else {
                perkDetailViewModel.getImageFromUrl(question.content).observe(viewLifecycleOwner) { bitmap ->
                    if (bitmap != null) {
                        val photo = SharePhoto.Builder()
                                .setBitmap(bitmap)
                                .build()

                        shareDialog.show(SharePhotoContent.Builder().addPhoto(photo).build())
                    }
                }
            }
        }
    }

    private fun bindPerk(binding: FragmentPerkDetailBinding, perkResponse: PerkResponse?) {
        // A null perk leaves whatever the views showed before.
        perkResponse ?: return
        Glide.with(requireContext())
            .load(perkResponse.imageUrl)
            .placeholder(R.drawable.rectangle_grey)
            .error(R.drawable.no_image_perks)
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(binding.ivPerkImage)

        // These are the same conditions that select the tabbed adapter below, so the divider is
        // hidden exactly when tabs are shown.
        if (!perkResponse.userPerks.isNullOrEmpty() && "recurring".equals(perkResponse.periodType, ignoreCase = true)
                && "unlimited".equals(perkResponse.quotaType, ignoreCase = true) && perkResponse.hasHistory) {
            binding.dividerLine.hide()
        } else {
            binding.dividerLine.show()
        }

        binding.tvTitle.text = perkResponse.title

        perkResponse.expiredDate?.let {
            binding.tvExpiredDate.text = resources.getString(R.string.label_expires_on).format(DateUtils.formatDate(it))
            binding.tvExpiredDate.show()
        }

        // An empty expiry date passes the let above but is hidden here. For example, "" sets the
        // text and then hides it, while null skips both.
        if (perkResponse.expiredDate.isNullOrEmpty()) {
            binding.tvExpiredDate.hide()
        }

        // The share icon appears only for Promotion perks that have a non-blank image URL, since
        // shareImage shares that image.
        binding.ivShare.visibility =
            if ("Promotion".equals(perkResponse.perkType, ignoreCase = true) && !perkResponse.imageUrl.isNullOrBlank()) View.VISIBLE
            else View.GONE

        // The tabbed adapter is used only for recurring, unlimited perks that have user perks and
        // history. Without history, the tab layout is shown and then hidden again, and the
        // single-page adapter is used, as in every other case.
        val adapter = if (!perkResponse.userPerks.isNullOrEmpty() && "recurring".equals(perkResponse.periodType, ignoreCase = true)
                && "unlimited".equals(perkResponse.quotaType, ignoreCase = true)) {
            binding.tabLayout.show()
            if (perkResponse.hasHistory) {
                PerkPagerAdapter(requireContext(), childFragmentManager, perkResponse)
            } else {
                binding.tabLayout.hide()
                PerkDetailPagerAdapter(childFragmentManager, perkResponse)
            }
        } else {
            binding.tabLayout.hide()
            PerkDetailPagerAdapter(childFragmentManager, perkResponse)
        }

        // bindPerk runs on every perk update. Clearing the adapter first detaches the previous
        // adapter before the new one is attached.
        binding.viewPager.adapter = null
        binding.viewPager.adapter = adapter
        // Only the tabbed adapter is linked to the tab layout
        if (adapter !is PerkDetailPagerAdapter) {
            binding.tabLayout.setupWithViewPager(binding.viewPager)
        }

        // Hiding warning on UI for eligible members
        val loyalty = perkDetailViewModel.loyaltyLevel
        // The eligibility check applies only when a loyalty level is known and the perk lists
        // level ids. Null or empty level ids make everyone eligible.
        if (loyalty != null && perkResponse.levelIds?.isNotEmpty() == true) {
            val isEligibleMember = perkResponse.levelIds?.contains(loyalty.id) == true
            val userLevels = loyalty.categories
            // A non-eligible member whose loyalty categories are null falls through to the
            // eligible branch and keeps the continue button.
            if (!isEligibleMember && userLevels != null) {
                // Show warning and hide submit button
                val eligibleCategories = userLevels.filter { item ->
                    perkResponse.levelIds?.contains(item.id) == true
                }
                // The names are joined as "A, B" plus the or word before the last name, giving "A,
                // B or C" for three names and "A or B" for two. For one name, dropLast leaves
                // nothing and lastIndex is 0, so only "A" remains. No matching categories give an
                // empty string.
                val eligibleString =
                    eligibleCategories.dropLast(1).joinToString(prefix = "", postfix = if (eligibleCategories.lastIndex > 0) " ${getString(R.string.or)} " else "") { it.name } + eligibleCategories.lastOrNull()?.name.orEmpty()
                binding.tvLevelInfo.show()
                binding.tvLevelInfo.text = String.format(getString(R.string.label_become_premium_member_to_enjoy_offer), eligibleString)
                updateContinueButton(false, perkResponse)
            } else {
                binding.tvLevelInfo.hide()
                updateContinueButton(true, perkResponse)
            }
        } else {
            binding.tvLevelInfo.hide()
            updateContinueButton(true, perkResponse)
        }
    }

    /**
     * Enabling removes any greyscale filter but shows the button only for Normal perks. Disabling
     * always hides the button and sets the image saturation to 0.
     */
    private fun updateContinueButton(enabled: Boolean, perkResponse: PerkResponse) {
        if (enabled) {
            binding.ivPerkImage.colorFilter = null
            if ("Normal".equals(perkResponse.perkType, ignoreCase = true)) {
                binding.bContinue.show()
            } else {
                binding.bContinue.hide()
            }
        } else {
            binding.bContinue.hide()
            // Greyscale the perk image
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            binding.ivPerkImage.colorFilter = ColorMatrixColorFilter(matrix)
        }
    }

    /**
     * Options menu handling is turned on so that the home item reaches onOptionsItemSelected. The
     * default title is hidden, and a chevron replaces the up indicator.
     */
    private fun setupToolbar() = with(binding) {
        setHasOptionsMenu(true)
        val activity = this@PerkDetailMainFragment.activity as AppCompatActivity
        toolBar.setTitleTextColor(ContextCompat.getColor(activity, R.color.text_primary))
        toolBar.setNavigationOnClickListener { onNavigationClick(it) }

        activity.setSupportActionBar(toolBar)
        activity.getSupportActionBar()?.run {
            setDisplayShowTitleEnabled(false)
            setHomeAsUpIndicator(ContextCompat.getDrawable(activity, R.drawable.ic_24_chevron_left_app_bar_foreground))
            setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Forwarding here is required for ShareDialog results to reach the callback registered in
     * shareToFacebook.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fbCallback.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The home item triggers the activity's back handling. The superclass result is still returned
     * for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                activity?.onBackPressed()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar()

        // Buttons
        binding.bContinue.setOnClickListener { onSubmitClick(it) }

        // The observer is tied to the view lifecycle, so a recreated view is bound again with the
        // current perk as soon as it observes.
        perkDetailViewModel.perk.observe(viewLifecycleOwner) {
            bindPerk(binding, it)
        }

        // The listener stays set even when the share icon is hidden. It can only fire while the
        // icon is visible, which bindPerk allows only for Promotion perks with an image.
        binding.ivShare.setOnClickListener { shareImage(it) }
    }
}
