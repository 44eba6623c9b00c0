/*
 * Shows an address search screen in which each typed query becomes a Places autocomplete request
 * and the predictions fill a list. An empty query instead lists an optional current location
 * followed by the rows stored in the cache database. Tapping a row either navigates on with the
 * current coordinates, or first inserts the row into the cache and then navigates with its id and
 * name. The view model gets its places client and a fallback saved location from a
 * ShippingAddressViewModel scoped to the activity. The location button checks fine-location
 * permission and asks for it through a launcher registered while the fragment is built.
 */
package com.eldarel.wallet.ui.common.shippingAddress.form

import android.Manifest
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import com.eldarel.suntory.R
import com.eldarel.wallet.base.BaseFragment
import com.eldarel.wallet.base.BaseViewModel
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import com.eldarel.wallet.datasource.db.cache.entity.AddressEntity
import app.binding.FragmentSearchAddressBinding
import app.binding.RowItemSearchAddressBinding
import app.common.ui.hide
import app.common.ui.hideKeyboardFor
import app.common.ui.lazyViewModel
import app.common.ui.newTextWatcher
import app.common.ui.show
import app.common.ui.showFragmentToastRes
import app.common.ui.toggleKeyboardFor
import app.location.LocationRepo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.koin.core.component.inject
import pub.devrel.easypermissions.EasyPermissions
import shipping.ShippingAddressSource
import shipping.ShippingAddressViewModel
import kotlin.math.max
import kotlin.math.min

class SearchAddressFragment : BaseFragment(R.layout.fragment_search_address) {
  /**
   * Registered as a field initializer so it exists before the fragment starts, as the Activity
   * Result API requires; the grant or denial goes to onPermissionResult.
   */
  private val permissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
   ActivityResultContracts.RequestPermission(),
  ) { isGranted ->
   onPermissionResult(isGranted)
  }

  /**
   * The parent view model is taken from the activity, so this screen shares its places client and
   * saved location with the other shipping-address screens; the fragment arguments may carry a
   * current location built by createArguments.
   */
  private val viewModel: SearchAddressViewModel by lazyViewModel {
   val parentViewModel: ShippingAddressViewModel by viewModels(ownerProducer = { requireActivity() })
   SearchAddressViewModel(parentViewModel, arguments)
  }

  private fun onBackClicked(view: View) {
   hideKeyboardFor()
   findNavController().navigateUp()
  }

  /**
   * With permission already granted the map picker opens at once; otherwise it opens only after
   * the launcher reports a grant.
   */
  private fun onLocationClicked(binding: FragmentSearchAddressBinding, view: View) {
   if (EasyPermissions.hasPermissions(binding.root.context, Manifest.permission.ACCESS_FINE_LOCATION)) {
    navigate(R.id.action_searchAddressFragment_to_pickAddressFragment)
   }
   else {
    permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
   }
  }

  /**
   * A denial leaves the user on this screen with a toast.
   */
  private fun onPermissionResult(isGranted: Boolean) {
   if (isGranted) {
    navigate(R.id.action_searchAddressFragment_to_pickAddressFragment)
   }
   else {
    showFragmentToastRes(R.string.permission_location_here)
   }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
   val binding = FragmentSearchAddressBinding.inflate(inflater, container, false)

   binding.btnBack.setOnClickListener(::onBackClicked)
   binding.btnCurrentLocation.setOnClickListener {
    onLocationClicked(binding, it)
   }

   // submitList swaps in the whole list and rebinds every row with notifyDataSetChanged, with no
   // diffing between one query's results and the next.
   val adapter = object : RecyclerView.Adapter<AddressViewHolder>() {
    private var items: List<AddressEntity> = emptyList()

    fun submitList(value: List<AddressEntity>) {
     items = value
     notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddressViewHolder {
     return AddressViewHolder(parent)
    }

    override fun onBindViewHolder(holder: AddressViewHolder, position: Int) {
     holder.bind(items[position])
    }

    override fun getItemCount(): Int {
     return items.count()
    }
   }

   binding.rvAddresses.apply {
    val layoutManager = LinearLayoutManager(requireContext())
    setLayoutManager(layoutManager)
    addItemDecoration(DividerItemDecoration(this@SearchAddressFragment.context, layoutManager.orientation))
    this@apply.adapter = adapter
   }


   // Each edit replaces searchQuery, and switchMap then drops the block running for the previous
   // query and starts a new one.
   binding.etSearch.addTextChangedListener(newTextWatcher { text ->
    viewModel.searchQuery.value = text.toString()
   })

   viewModel.searchResults.observe(viewLifecycleOwner, adapter::submitList)
   // Posting null runs the empty-query branch, so the current location and history show before
   // anything is typed; postValue delivers it on the main thread later.
   viewModel.searchQuery.postValue(null)
   binding.etSearch.requestFocus()

   toggleKeyboardFor()
   return binding.root
  }

  inner class AddressViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
   LayoutInflater.from(parent.context).inflate(R.layout.row_item_search_address, parent, false),
  ) {
   private val binding = RowItemSearchAddressBinding.bind(itemView)

   /**
    * A Current row with both coordinates navigates with them and is never cached; any other row,
    * including a Current row missing a coordinate, is inserted into the cache without waiting and
    * passed on by id and primaryText.
    */
   private fun onItemClick(item: AddressEntity, name: String, view: View) {
    hideKeyboardFor()

    val latitude = item.latitude
    val longitude = item.longitude
    if (item.type == AddressEntity.Type.Current && latitude != null && longitude != null) {
     val latLng = LatLng(latitude, longitude)
     navigate(
      R.id.action_searchAddressFragment_to_formShippingAddressFragment,
      FormShippingAddressFragment.buildArgs(ShippingAddressSource.CurrentLocation(latLng)),
     )
    }
    else {
     viewModel.saveSearchAddress(item)
     navigate(
      R.id.action_searchAddressFragment_to_formShippingAddressFragment,
      FormShippingAddressFragment.buildArgs(ShippingAddressSource.SavedPlace(item.id, name)),
     )
    }
   }

   /**
    * External rows get no icon, Current rows get the location icon in the primary colour and every
    * other type gets the history icon in tertiary; Current titles use a fixed string because their
    * primaryText is empty.
    */
   fun bind(item: AddressEntity) {
    val s = binding
    val name = item.primaryText
    val isCurrentLocation = item.type == AddressEntity.Type.Current

    if (item.type == AddressEntity.Type.External) {
     s.ivIcon.hide()
    }
    else {
     s.ivIcon.show()
     s.ivIcon.setImageResource(
      if (isCurrentLocation) R.drawable.ic_my_location
      else R.drawable.ic_16_history_black,
     )
     s.ivIcon.setColorFilter(
      ContextCompat.getColor(
       s.root.context,
       if (isCurrentLocation) R.color.text_primary
       else R.color.text_tertiary,
      ),
      PorterDuff.Mode.SRC_IN,
     )
    }

    if (isCurrentLocation) {
     s.tvTitle.setText(R.string.label_address_search_current_location)
    }
    else {
     s.tvTitle.text = name
    }

    s.tvSubtitle.text = item.secondaryText
    s.root.setOnClickListener {
     onItemClick(item, name, it)
    }
   }
  }

  class SearchAddressViewModel(
   private val sharedViewModel: ShippingAddressViewModel,
   private val arguments: Bundle?,
  ) : BaseViewModel() {
   private val cacheDatabase: CacheDatabase by inject()
   private val placesClient: PlacesClient = sharedViewModel.placesClient
   private val locationProvider = LocationRepo()

   val searchQuery = MutableLiveData<String?>()
   /**
    * Computed once when the view model is created: the argument wins, and the saved location is
    * used only when it has both latitude and longitude, otherwise no current row is offered.
    */
   private val currentLocation: AddressEntity? =
    arguments?.getParcelable<AddressEntity>(ARGUMENT_KEY_CURRENT_LOCATION)
     ?: run {
      val savedLocation = sharedViewModel.savedLocation ?: return@run null
      val latitude = savedLocation.latitude ?: return@run null
      val longitude = savedLocation.longitude ?: return@run null
      AddressEntity(
       id = "current",
       primaryText = "",
       secondaryText = savedLocation.address ?: "",
       updatedAt = null,
       type = AddressEntity.Type.Current,
       latitude = latitude,
       longitude = longitude,
      )
     }

   /**
    * A null or blank query emits the current location, if any, ahead of every cached row; any
    * other query asks Places for predictions.
    */
   val searchResults: LiveData<List<AddressEntity>> = searchQuery.switchMap {
    liveData<List<AddressEntity>>(getCoroutineContext()) {
     // Without a query, show the current location followed by saved searches
     if (it.isNullOrBlank()) {
      val allItems = mutableListOf<AddressEntity>()
      currentLocation?.also(allItems::add)
      allItems.addAll(cacheDatabase.notificationDao().getAllItems())
      emit(allItems)
      return@liveData
     }

     // Anything other than an Available state sends the request with no origin and no location
     // bias.
     val location = (locationProvider.lastLocation() as? LocationRepo.LocationState.Available)?.location

     val request = FindAutocompletePredictionsRequest.builder()
      .setSessionToken(sessionToken)
      .setQuery(it)
      .apply {
       if (location != null) {
        val latitude = location.latitude
        val longitude = location.longitude
        setOrigin(LatLng(latitude, longitude))
        setLocationBias(buildBounds(latitude, longitude))
       }
      }
      .build()
     // Cancellation is rethrown so a newer query can stop this block without it emitting; any
     // other failure clears the list.
     val response = try {
      placesClient.findAutocompletePredictions(request).await()
     }
     catch (e: CancellationException) {
      throw e
     }
     catch (e: Exception) {
      emit(emptyList())
      return@liveData
     }

     // Each prediction becomes an External entity stamped with the current time, its primary and
     // secondary text reduced to plain strings.
     val out = response.autocompletePredictions.map { p ->
      AddressEntity(
       id = p.placeId,
       primaryText = p.getPrimaryText(StyleSpan(Typeface.NORMAL)).toString(),
       secondaryText = p.getSecondaryText(StyleSpan(Typeface.NORMAL)).toString(),
       updatedAt = System.currentTimeMillis(),
       type = AddressEntity.Type.External,
      )
     }
     emit(out)
    }
   }

   fun saveSearchAddress(item: AddressEntity) {
    // Runs on the IO dispatcher in the view model scope, so the caller navigates away before the
    // insert finishes.
    scope.launch(Dispatchers.IO) {
     cacheDatabase.notificationDao().insertItem(item)
    }
   }

   // Box of 0.1 degrees around the point, clamped to valid coordinates
   private fun buildBounds(lat: Double, lng: Double): RectangularBounds {
    // For lat 89.95 and lng 10.0 the south-west corner is (89.85, 9.9) and the north-east corner
    // is (90.0, 10.1), because the latitude is capped at 90.
    return RectangularBounds.newInstance(
     LatLng(
      max(-90.0, lat - .1),
      max(-180.0, lng - .1),
     ),
     LatLng(
      min(90.0, lat + .1),
      min(180.0, lng + .1),
     ),
    )
   }

   /**
    * One token is shared by every request this view model makes. It is declared after
    * searchResults but set before any query runs, because the liveData block only starts once a
    * query value arrives and the list is observed.
    */
   private val sessionToken: AutocompleteSessionToken = AutocompleteSessionToken.newInstance()

  }

  companion object {
   private const val ARGUMENT_KEY_CURRENT_LOCATION = "current_location"

   /**
    * Builds the same Current entity the view model would build from the shared saved location;
    * when it is supplied, it takes the place of that fallback.
    */
   fun createArguments(
    latitude: Double,
    longitude: Double,
    address: String,
   ): Bundle {
    return Bundle().also {
     it.putParcelable(ARGUMENT_KEY_CURRENT_LOCATION, AddressEntity(
      id = "current",
      primaryText = "",
      secondaryText = address,
      updatedAt = null,
      type = AddressEntity.Type.Current,
      latitude = latitude,
      longitude = longitude,
     ))
    }
   }
  }
 }
