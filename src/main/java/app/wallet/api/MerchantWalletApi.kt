/*
 * Declares the Retrofit contract for the merchant wallet backend. Each suspend method is one HTTP
 * call, and its URL is a leading {path} prefix followed by a fixed route. Every method returns the
 * raw retrofit Response, so a non-2xx status does not throw: callers must check isSuccessful and
 * handle a null body themselves, while network failures still surface as exceptions. Most prefixes
 * default to the v1 wallet path, some default to v2, and getMerchantInfo hard-codes its own. Every
 * request carries a static auth header with the value bearer or basic. No method supplies a token
 * value. The interface holds no state, so calls may be made in any order; ids returned by one
 * call, such as country, province or card numbers, feed the path of the next.
 */
package app.wallet.api

import com.eldarel.common.model.network.request.BuybackRequest
import com.eldarel.common.model.network.request.CardActivationRequest
import com.eldarel.common.model.network.request.CardListRequest
import com.eldarel.common.model.network.request.CardTransactionRequest
import com.eldarel.common.model.network.request.ChangePinRequest
import com.eldarel.common.model.network.request.CheckGarudaMilesMemberRequest
import com.eldarel.common.model.network.request.CheckKeyRequest
import com.eldarel.common.model.network.request.ClaimGarmeVioRequest
import com.eldarel.common.model.network.request.ClaimRewardRequest
import com.eldarel.common.model.network.request.CreateCardRequest
import com.eldarel.common.model.network.request.CreateOrderRequest
import com.eldarel.common.model.network.request.CreateShippingAddressRequest
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.DeleteBulkRequest
import com.eldarel.common.model.network.request.EvoucherRedempRequest
import com.eldarel.common.model.network.request.FeesRequest
import com.eldarel.common.model.network.request.LeadGenerationShareRequest
import com.eldarel.common.model.network.request.LoginWalletRequest
import com.eldarel.common.model.network.request.MoveGroupRequest
import com.eldarel.common.model.network.request.OrderPerkRequest
import com.eldarel.common.model.network.request.OrdersVoucherCheckRequest
import com.eldarel.common.model.network.request.OrdersVoucherListRequest
import com.eldarel.common.model.network.request.PolicyLinkRequest
import com.eldarel.common.model.network.request.QRParseRequest
import com.eldarel.common.model.network.request.ScanReceiptRequest
import com.eldarel.common.model.network.request.RedeemCashierRequest
import com.eldarel.common.model.network.request.RedeemInfoRequest
import com.eldarel.common.model.network.request.ReferralCountResponse
import com.eldarel.common.model.network.request.ReferralHistoriesRequest
import com.eldarel.common.model.network.request.RequestGetReward
import com.eldarel.common.model.network.request.RequestRateApp
import com.eldarel.common.model.network.request.RequestSubscriptionChangePayment
import com.eldarel.common.model.network.request.RequestSubscriptionPending
import com.eldarel.common.model.network.request.ScanReferralRequest
import com.eldarel.common.model.network.request.SharePlatformTrackerRequest
import com.eldarel.common.model.network.request.ShippingFeeRequest
import com.eldarel.common.model.network.request.ShippingPriceRequest
import com.eldarel.common.model.network.request.StoreRatingRequest
import com.eldarel.common.model.network.request.SubmitTaskRequest
import com.eldarel.common.model.network.request.SubscriptionCancelRequest
import com.eldarel.common.model.network.request.UpdateShippingAddressRequest
import com.eldarel.common.model.network.request.UsersProfileRequest
import com.eldarel.common.model.network.request.VoucherListRequest
import com.eldarel.common.model.network.request.WalletCheckRequest
import com.eldarel.common.model.network.response.ActionResponse
import com.eldarel.common.model.network.response.ActivePeriodResponse
import com.eldarel.common.model.network.response.AmbassadorDetailResponse
import com.eldarel.common.model.network.response.AreasResponse
import com.eldarel.common.model.network.response.CardActivationResponse
import com.eldarel.common.model.network.response.CardDetailResponse
import com.eldarel.common.model.network.response.CardListResponse
import com.eldarel.common.model.network.response.CardPromotionBannerResponse
import com.eldarel.common.model.network.response.CardTransactionResponse
import com.eldarel.common.model.network.response.CardVoucherResponse
import com.eldarel.common.model.network.response.CategoriesResponse
import com.eldarel.common.model.network.response.CheckKeyResponse
import com.eldarel.common.model.network.response.CheckLockResponse
import com.eldarel.common.model.network.response.CityResponse
import com.eldarel.common.model.network.response.CityResponse2
import com.eldarel.common.model.network.response.ClaimGarmeVioResponse
import com.eldarel.common.model.network.response.ClaimRewardResponse
import com.eldarel.common.model.network.response.CountryResponse
import com.eldarel.common.model.network.response.CreateBuybackResponse
import com.eldarel.common.model.network.response.BuybackInfoResponse
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.common.model.network.response.GarmeVioDetailResponse
import com.eldarel.common.model.network.response.GarmeVioListResponse
import com.eldarel.common.model.network.response.EVoucherHistoryResponse
import com.eldarel.common.model.network.response.EgiftExternal
import com.eldarel.common.model.network.response.EvoucherDetailResponse
import com.eldarel.common.model.network.response.FeesResponse
import com.eldarel.common.model.network.response.FixedAddressResponse
import com.eldarel.common.model.network.response.ItemAmbassadorResponse
import com.eldarel.common.model.network.response.ItemsResponse
import com.eldarel.common.model.network.response.LeadGenerationItemDetailResponse
import com.eldarel.common.model.network.response.LeadGenerationItemListResponse
import com.eldarel.common.model.network.response.LeadGenerationShareResponse
import com.eldarel.common.model.network.response.LeadGenerationsHistoryResponse
import com.eldarel.common.model.network.response.LeadGenerationsSummaryResponse
import com.eldarel.common.model.network.response.LeadsGenerationsDetailResponse
import com.eldarel.common.model.network.response.LoginWalletResponse
import com.eldarel.common.model.network.response.MerchantInfoResponse
import com.eldarel.common.model.network.response.MissionActivityDetailResponse
import com.eldarel.common.model.network.response.MissionActivityInitResponse
import com.eldarel.common.model.network.response.MissionActivityListResponse
import com.eldarel.common.model.network.response.MissionDetailResponse
import com.eldarel.common.model.network.response.MissionListResponse
import com.eldarel.common.model.network.response.NotificationsResponse
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.common.model.network.response.OpenMembershipFormResponse
import com.eldarel.common.model.network.response.OpenMembershipListResponse
import com.eldarel.common.model.network.response.OrderHistoryResponse
import com.eldarel.common.model.network.response.OrdersVoucherCheckResponse
import com.eldarel.common.model.network.response.OrdersVoucherListResponse
import com.eldarel.common.model.network.response.PerkAnswerResponse
import com.eldarel.common.model.network.response.PerkResponse
import com.eldarel.common.model.network.response.PerksCategoryResponse
import com.eldarel.common.model.network.response.PolicyLinkResponse
import com.eldarel.common.model.network.response.PostFormOpemMembershipResponse
import com.eldarel.common.model.network.response.PostPerkResponse
import com.eldarel.common.model.network.response.ProvinceResponse
import com.eldarel.common.model.network.response.QRParseResponse
import com.eldarel.common.model.network.response.QrScanResponseV1
import com.eldarel.common.model.network.response.RedeemCashierResponse
import com.eldarel.common.model.network.response.RedeemInfoResponse
import com.eldarel.common.model.network.response.RedeemVoucherResponse
import com.eldarel.common.model.network.response.ReferralHistoryResponse
import com.eldarel.common.model.network.response.ResponseGetReward
import com.eldarel.common.model.network.response.ResponseSearchCard
import com.eldarel.common.model.network.response.ResponseSubscriptionChangePayment
import com.eldarel.common.model.network.response.ResponseSubscriptionPending
import com.eldarel.common.model.network.response.SalesHistoryResponse
import com.eldarel.common.model.network.response.ScanReferralCodeResponse
import com.eldarel.common.model.network.response.ShareAmbassadorResponse
import com.eldarel.common.model.network.response.ShippingAddressResponse2
import com.eldarel.common.model.network.response.ShippingFeeResponse
import com.eldarel.common.model.network.response.ShippingPriceResponse
import com.eldarel.common.model.network.response.StoreByShopResponse
import com.eldarel.common.model.network.response.StoreDetailResponse
import com.eldarel.common.model.network.response.StoreRatingResponse
import com.eldarel.common.model.network.response.StoreResponse
import com.eldarel.common.model.network.response.SubmitTaskResponse
import com.eldarel.common.model.network.response.SuburbResponse
import com.eldarel.common.model.network.response.TaskDetailResponse
import com.eldarel.common.model.network.response.TerminalCheckResponse
import com.eldarel.common.model.network.response.TransactionHistoryDetailResponse
import com.eldarel.common.model.network.response.UnreadNotificationResponse
import com.eldarel.common.model.network.response.UserProfileResponse
import com.eldarel.common.model.network.response.VoucherListResponse
import com.eldarel.common.model.network.response.WalletCheckResponse
import com.eldarel.common.model.network.response.WalletResponse

import kotlinx.serialization.json.JsonElement

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit implements this interface at runtime through a proxy. Kotlin default arguments, mostly
 * the path prefixes, are filled in at the call site, so Kotlin callers may omit them while Java
 * callers must pass every argument. Path and query values are bound by their annotation names, not
 * by parameter position, so reordering parameters never changes the URL. It does change which
 * argument lands where for positional Kotlin calls.
 */
interface MerchantWalletApi {

    /**
     * With encoded = true the prefix is inserted verbatim, so the default and number 123 give
     * v1/merchant_wallets/cards/egiftlist/123. Without encoded = true the slash would be escaped
     * as %2F and sent as one path segment. The number is encoded normally. The body is read as a
     * list, which may be empty.
     */
    @GET("{path}/cards/egiftlist/{number}")
    @Headers("auth: bearer")
    suspend fun cardEvoucher(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("number") number: String
    ) : Response<List<CardVoucherResponse>>

    /**
     * country_code is non-null, so it is sent on every call.
     */
    @GET("{path}/open_memberships")
    @Headers("auth: bearer")
    suspend fun getMembershipList(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("country_code") country: String
    ) : Response<OpenMembershipListResponse>

    /**
     * Retrofit drops a query parameter whose value is null. When lat and long are null, the
     * request carries only country_code, page and per_page. Paging values are passed through
     * unchanged.
     */
    @GET("{path}/open_memberships/near_me")
    @Headers("auth: bearer")
    suspend fun openMembershipNearMe(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("lat") lat: Double?,
        @Query("long") longitude: Double?,
        @Query("country_code") countryCode: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ) : Response<OpenMembershipListResponse>

    /**
     * id is nullable, but Retrofit refuses a null path value with IllegalArgumentException before
     * any request is sent. Callers must therefore have a real id.
     */
    @GET("{path}/open_memberships/{id}")
    @Headers("auth: bearer")
    suspend fun getMembershipDetail(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int?
    ) : Response<OpenMembershipDetailResponse>

    /**
     * Reads the form at the same URL that postMembershipDetailForm submits to. A null id throws
     * before sending, as in getMembershipDetail.
     */
    @GET("{path}/open_memberships/{id}/form")
    @Headers("auth: bearer")
    suspend fun getMembershipDetailForm(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int?
    ) : Response<OpenMembershipFormResponse>

    /**
     * The same CustomerFormRequest body type is also sent by updateRegistrationCustomer and
     * postRegistrationCustomer. A null id throws before the request is made.
     */
    @POST("{path}/open_memberships/{id}/form")
    @Headers("auth: bearer")
    suspend fun postMembershipDetailForm(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int?,
        @Body body: CustomerFormRequest
    ) : Response<PostFormOpemMembershipResponse>

    /**
     * Takes only the prefix, so a Kotlin call with no arguments uses the v1 path.
     */
    @GET("{path}/countries")
    @Headers("auth: bearer")
    suspend fun getCountry(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ): Response<CountryResponse>

    /**
     * Overload chosen by argument types: a String country uses the flat listCity route and returns
     * a plain list. The Int overload walks the province hierarchy instead and returns a
     * CityResponse2 wrapper.
     */
    @GET("{path}/countries/{country}/listCity")
    @Headers("auth: bearer")
    suspend fun getCities(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("country") country: String
    ): Response<List<CityResponse>>

    /**
     * The parameter named cId fills countryId, while the prefix here is pathAPI. A positional call
     * such as getProvinces(5) requests v1/merchant_wallets/countries/5/provinces. encoded = true
     * changes nothing for integers, since digits need no escaping.
     */
    @GET("{path}/countries/{countryId}/provinces")
    @Headers("auth: bearer")
    suspend fun getProvinces(
        @Path(value = "countryId", encoded = true) cId: Int,
        @Path("path", encoded = true) pathAPI: String = "v1/merchant_wallets"
    ): Response<ProvinceResponse>

    /**
     * cId is the country id and pId the province id, so getCities(1, 2) requests
     * countries/1/provinces/2/cities. The prefix comes last and keeps its v1 default.
     */
    @GET("{path}/countries/{countryId}/provinces/{provinceId}/cities")
    @Headers("auth: bearer")
    suspend fun getCities(
        @Path(value = "countryId", encoded = true) cId: Int,
        @Path(value = "provinceId", encoded = true) pId: Int,
        @Path("path", encoded = true) pathAPI: String = "v1/merchant_wallets"
    ): Response<CityResponse2>

    /**
     * cId2 fills cityId. All three ids come from the earlier province and city calls, in that
     * order.
     */
    @GET("{path}/countries/{countryId}/provinces/{provinceId}/cities/{cityId}/suburbs")
    @Headers("auth: bearer")
    suspend fun getSuburbs(
        @Path(value = "countryId", encoded = true) cId: Int,
        @Path(value = "provinceId", encoded = true) pId: Int,
        @Path(value = "cityId", encoded = true) cId2: Int,
        @Path("path", encoded = true) pathAPI: String = "v1/merchant_wallets"
    ): Response<SuburbResponse>

    /**
     * Deepest level of the address hierarchy. Ids 1, 2, 3 and 4 give
     * v1/merchant_wallets/countries/1/provinces/2/cities/3/suburbs/4/areas.
     */
    @GET("{path}/countries/{countryId}/provinces/{provinceId}/cities/{cityId}/suburbs/{suburbId}/areas")
    @Headers("auth: bearer")
    suspend fun getAreas(
        @Path(value = "countryId", encoded = true) cId: Int,
        @Path(value = "provinceId", encoded = true) pId: Int,
        @Path(value = "cityId", encoded = true) cId2: Int,
        @Path(value = "suburbId", encoded = true) sId: Int,
        @Path("path", encoded = true) pathAPI: String = "v1/merchant_wallets"
    ): Response<AreasResponse>

    /**
     * PUT replaces the address at id. The reply is kept as an unparsed ResponseBody, so callers
     * usually act on the status code alone. A null id throws before sending.
     */
    @PUT("{path}/address/{id}")
    @Headers("auth: bearer")
    suspend fun updateShippingAddress(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int?,
        @Body body: UpdateShippingAddressRequest
    ): Response<ResponseBody>

    /**
     * POST to the collection route without an id. As with the update, the reply body is left
     * unparsed.
     */
    @POST("{path}/address")
    @Headers("auth: bearer")
    suspend fun createShippingAddress(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: CreateShippingAddressRequest
    ): Response<ResponseBody>

    /**
     * The user filter is the camel-case query userId. It is non-null, so it is always sent.
     */
    @GET("{path}/address")
    @Headers("auth: bearer")
    suspend fun getShippingAddressList(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("userId") userId: Int
    ): Response<List<ShippingAddressResponse2>>

    /**
     * Same route shape as updateShippingAddress, but id is non-null here, so the call cannot fail
     * on a missing path value.
     */
    @DELETE("{path}/address/{id}")
    @Headers("auth: bearer")
    suspend fun removeShippingAddress(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int
    ): Response<ResponseBody>

    /**
     * Fee lookup is a POST with a body, and the result is a list of fee entries rather than a
     * single total.
     */
    @POST("{path}/fees/get_fees")
    @Headers("auth: bearer")
    suspend fun getOrderFee(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: FeesRequest
    ): Response<List<FeesResponse>>

    /**
     * catalogType defaults to null and is then dropped from the query, leaving only programId.
     */
    @GET("{path}/categories")
    @Headers("auth: bearer")
    suspend fun getCategories(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("programId") pId: String,
        @Query("catalogType") catalogType: String? = null
    ): Response<List<CategoriesResponse>>

    /**
     * The city goes in the path and the remaining inputs go in the body. The reply is a single
     * ShippingFeeResponse, unlike getShippingPrice, which returns a list.
     */
    @POST("{path}/shipping/{city_id}")
    @Headers("auth: bearer")
    suspend fun getShippingFee(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("city_id") city_id: Int,
        @Body request: ShippingFeeRequest
    ): Response<ShippingFeeResponse>

    /**
     * Fixed route shipping/price with everything in the body, so city ids from getCities must be
     * placed inside ShippingPriceRequest.
     */
    @POST("{path}/shipping/price")
    @Headers("auth: bearer")
    suspend fun getShippingPrice(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body request: ShippingPriceRequest
    ): Response<List<ShippingPriceResponse>>

    /**
     * Only null values are dropped, so the default empty brand is still sent as brand=. program_id
     * defaults to null and is omitted.
     */
    @GET("{path}/stores/nearby")
    @Headers("auth: bearer")
    suspend fun getStoresNearby(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("lat") lat: Double?,
        @Query("long") longitude: Double?,
        @Query("brand") brand: String = "",
        @Query("program_id") program: String? = null
    ) : Response<List<StoreResponse>>

    /**
     * cardNumber, programId, perPage and page are always sent. Every other filter is omitted while
     * null. For example, categoryId = null and minPrice = 1000 add only minPrice=1000 to the four
     * required parameters.
     */
    @GET("{path}/items")
    @Headers("auth: bearer")
    suspend fun getItems(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("name") query: String? = null,
        @Query("cardNumber") cardNo: String,
        @Query("categoryId") categoryId: Int?,
        @Query("programId") programId: String,
        @Query("perPage") perPage: Int,
        @Query("page") page: Int,
        @Query("minPrice") minPrice: Int? = null,
        @Query("maxPrice") maxPrice: Int? = null,
        @Query("sortByPrice") sort: String? = null,
        @Query("catalogType") catalogType: String? = null,
        @Query("storeId") storeId: Int? = null
    ): Response<ItemsResponse>

    /**
     * Creation lives under transactions/create_buyback, while the info and bank lookups below sit
     * under buyback/.
     */
    @POST("{path}/transactions/create_buyback")
    @Headers("auth: bearer")
    suspend fun createBuyback(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: BuybackRequest
    ) : Response<CreateBuybackResponse>

    /**
     * cardId is a numeric query value, not the card number string used by the card routes.
     */
    @GET("{path}/buyback/info")
    @Headers("auth: bearer")
    suspend fun getBuybackInfo(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("cardId") cardId: Int
    ): Response<BuybackInfoResponse>

    /**
     * Returns bank names as bare strings, with no ids.
     */
    @GET("{path}/buyback/banks")
    @Headers("auth: bearer")
    suspend fun getBuybackBanks(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ): Response<List<String>>

    /**
     * The reply is read as a flat string-to-string map. Its keys are whatever the server sends.
     */
    @GET("{path}/digital/provider")
    @Headers("auth: bearer")
    suspend fun getPhoneProvider(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("phone") phone: String
    ): Response<Map<String, String>>

    /**
     * Packages are decoded with the same Variant type as catalog item variants from getItems.
     */
    @GET("{path}/digital/packages")
    @Headers("auth: bearer")
    suspend fun getDataPackages(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("phone") phone: String
    ): Response<List<ItemsResponse.Variant>>

    /**
     * The type query selects which saved list is read. The same route with POST in saveNumber adds
     * to it.
     */
    @GET("{path}/digital/saved_numbers")
    @Headers("auth: bearer")
    suspend fun getSavedNumbers(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("type") type: String
    ): Response<List<String>>

    /**
     * The body is a free-form string map, serialized as given. The reply is a list of strings like
     * the GET on this route.
     */
    @POST("{path}/digital/saved_numbers")
    @Headers("auth: bearer")
    suspend fun saveNumber(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: Map<String, String>
    ): Response<List<String>>

    /**
     * orderNo is a string path value and is URL-encoded normally.
     */
    @GET("{path}/orders/{order_number}")
    @Headers("auth: bearer")
    suspend fun getOrderDetail(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("order_number") orderNo: String
    ) : Response<OrderHistoryResponse>

    /**
     * Returns CreateOrderResponse. The order number later given to getOrderDetail is a separate
     * string path value.
     */
    @POST("{path}/orders")
    @Headers("auth: bearer")
    suspend fun createOrder(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: CreateOrderRequest
    ) : Response<CreateOrderResponse>

    /**
     * Transaction ids are Long here, unlike the Int ids used by most other routes.
     */
    @GET("{path}/transactions/{id}")
    @Headers("auth: bearer")
    suspend fun getTransactionDetail(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Long
    ): Response<TransactionHistoryDetailResponse>

    /**
     * No prefix parameter, so this call always targets v1 whatever prefix other calls use. It is
     * tagged basic rather than bearer.
     */
    @GET("v1/merchant_wallets/info")
    @Headers("auth: basic")
    suspend fun getMerchantInfo(): Response<MerchantInfoResponse>

    /**
     * Defaults to the v2 prefix and is tagged basic. Uses the same LoginWalletRequest and
     * LoginWalletResponse types as registerUser; only the final segment differs.
     */
    @POST("{path}/otp/login")
    @Headers("auth: basic")
    suspend fun loginUser(
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets",
        @Body body: LoginWalletRequest
    ): Response<LoginWalletResponse>

    /**
     * Tagged basic and takes no input besides the prefix.
     */
    @GET("{path}/is-locked")
    @Headers("auth: basic")
    suspend fun checkUserLocked(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ): Response<CheckLockResponse>

    /**
     * term is always sent and is URL-encoded as a query value.
     */
    @GET("{path}/search")
    @Headers("auth: bearer")
    suspend fun searchCard(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("term") term: String
    ): Response<ResponseSearchCard>

    /**
     * Defaults to v2 and is tagged basic, like loginUser and registerUser under the same otp/
     * route.
     */
    @POST("{path}/otp/request")
    @Headers("auth: basic")
    suspend fun otpRequest(
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets",
        @Body body: WalletCheckRequest
    ): Response<WalletCheckResponse>

    /**
     * Same body and response types as loginUser, under otp/register.
     */
    @POST("{path}/otp/register")
    @Headers("auth: basic")
    suspend fun registerUser(
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets",
        @Body body: LoginWalletRequest
    ): Response<LoginWalletResponse>

    /**
     * Reads the profile. updateUserProfile writes the same route with PATCH and returns the same
     * type.
     */
    @GET("{path}/profile")
    @Headers("auth: bearer")
    suspend fun getUserProfile(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ) : Response<UserProfileResponse>

    /**
     * PATCH sends only what UsersProfileRequest serializes and returns the resulting profile.
     */
    @PATCH("{path}/profile")
    @Headers("auth: bearer")
    suspend fun updateUserProfile(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: UsersProfileRequest
    ): Response<UserProfileResponse>

    /**
     * Banners are keyed by the card number string in the path.
     */
    @GET("{path}/cards/{card_no}/banners")
    @Headers("auth: bearer")
    suspend fun cardPromotionBanner(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("card_no") cardNo: String
    ): Response<List<CardPromotionBannerResponse>>

    /**
     * DELETE under egifts/deassociate with a Long id. The outcome is parsed as ActionResponse
     * rather than left raw.
     */
    @DELETE("{path}/egifts/deassociate/{id}")
    @Headers("auth: bearer")
    suspend fun deleteEVoucher(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Long
    ): Response<ActionResponse>

    /**
     * Returns the created card as CardDetailResponse, the same type getCardDetail reads.
     */
    @POST("{path}/cards")
    @Headers("auth: bearer")
    suspend fun addCard(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: CreateCardRequest
    ): Response<CardDetailResponse>

    /**
     * The parameter named districkId is sent as distributor_id. lat and long default to null and
     * are omitted then.
     */
    @GET("{path}/cards/stores")
    @Headers("auth: bearer")
    suspend fun getStoreList(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("distributor_id") districkId: Int,
        @Query("lat") lat: Double? = null,
        @Query("long") lng: Double? = null
    ) : Response<List<StoreDetailResponse>>

    @POST("{path}/ambassadors/{id}")
    @Headers("auth: bearer")
    suspend fun shareAmbassador(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int
    ) : Response<ShareAmbassadorResponse>

    /**
     * GET on the route that shareAmbassador POSTs to.
     */
    @GET("{path}/ambassadors/{id}")
    @Headers("auth: bearer")
    suspend fun getAmbassadorDetail(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int
    ) : Response<AmbassadorDetailResponse>

    @POST("{path}/ambassadors/{id}/items/{itemId}")
    @Headers("auth: bearer")
    suspend fun shareItemAmbassador(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int,
        @Path("itemId") sId: Int
    ) : Response<ShareAmbassadorResponse>

    /**
     * sortBy, name, page and per_page are always sent, even when name is an empty string. catID,
     * minPrice and maxPrice are omitted while null. The page size key is per_page here, while
     * getNotifications uses perPage.
     */
    @GET("{path}/ambassadors/{id}/items")
    @Headers("auth: bearer")
    suspend fun getAmbassadorItems(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int,
        @Query("category_id") catID: Int?,
        // paginate
        @Query("page") page: Int,
        @Query("minPrice") minPrice: Long?,
        @Query("maxPrice") maxPrice: Long?,
        @Query(value = "sortByPrice") sortBy: String,
        @Query(value = "name") name:String,
        @Query(value = "per_page") perPage: Int
    ) : Response<List<ItemAmbassadorResponse>>

    /**
     * id is nullable, but a null path value throws before sending. status, page and per_page are
     * always sent.
     */
    @GET("{path}/ambassadors/{id}/histories")
    @Headers("auth: bearer")
    suspend fun getHistoryAmbassador(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int?,
        @Query(value = "status") status : String,
        @Query("page") page: Int,
        @Query(value = "per_page") perPage: Int
    ) : Response<SalesHistoryResponse>

    /**
     * The Kotlin parameter perpage is sent as the camel-case key perPage.
     */
    @GET("{path}/notification/history")
    @Headers("auth: bearer")
    suspend fun getNotifications(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("page") page: Int,
        @Query("perPage") perpage: Int
    ) : Response<NotificationsResponse>

    /**
     * Takes only the prefix and returns the unread count wrapper.
     */
    @GET("{path}/notification/unread")
    @Headers("auth: bearer")
    suspend fun getUnreadNotificationCount(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ) : Response<UnreadNotificationResponse>

    /**
     * Location travels as optional request headers, not as query values. Retrofit skips a header
     * whose value is null, so the defaults send neither header.
     */
    @GET("{path}/cards/{no}")
    @Headers("auth: bearer")
    suspend fun getCardDetail(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("no") no: String,
        @Header("x-vnd-user-lat") lat: String? = null,
        @Header("x-vnd-user-lng") lng: String? = null
    ) : Response<CardDetailResponse>

    /**
     * POST to claim_external_transaction on the card given by number, returning ResponseGetReward.
     */
    @POST("{path}/cards/{no}/claim_external_transaction")
    @Headers("auth: bearer")
    suspend fun getRewards(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("no") no: String,
        @Body requestBody: RequestGetReward
    ) : Response<ResponseGetReward>

    /**
     * The body comes first and the prefix parameter is named id. Positional callers therefore pass
     * the request first.
     */
    @POST("{path}/dynamic_rewards")
    @Headers("auth: bearer")
    suspend fun claimGarmeVio(
        @Body requestBody: ClaimGarmeVioRequest,
        @Path("path", encoded = true) id: String = "v1/merchant_wallets"
    ): Response<ClaimGarmeVioResponse>

    @Headers("auth: bearer")
    @POST("{path}/dynamic_rewards/{cardinventoryId}/cancel_order")
    suspend fun cancelOrder(
        @Path("cardinventoryId") cardinventoryId: Int,
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",

    ): Response<ResponseBody>

    /**
     * Both m_id and number are string path segments, encoded normally. The same pair selects the
     * external codes below.
     */
    @GET("{path}/egifts/{m_id}/{number}")
    @Headers("auth: bearer")
    suspend fun getEvoucherDetail(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("m_id") m_id: String,
        @Path("number") number: String
    ) : Response<EvoucherDetailResponse>

    /**
     * Same two keys as getEvoucherDetail under the external_pair route. The reply is a list, which
     * may be empty.
     */
    @GET("{path}/egifts/external_pair/{m_id}/{number}")
    @Headers("auth: bearer")
    suspend fun getEvoucherExternalCodes(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("m_id") m_id: String,
        @Path("number") number: String
    ) : Response<List<EgiftExternal>>

    /**
     * card_id is a numeric query value.
     */
    @GET("{path}/perks/category")
    @Headers("auth: bearer")
    suspend fun perksCategory(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("card_id") cardID: Int
    ) : Response<List<PerksCategoryResponse>>

    /**
     * perk_category_id is omitted while null, so only card_id is sent by default.
     */
    @GET("{path}/perks")
    @Headers("auth: bearer")
    suspend fun getPerks(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("card_id") cardID: Int,
        @Query("perk_category_id") catId: Int? = null
    ) : Response<List<PerkResponse>>

    /**
     * A null id throws before sending. A null cardID is simply dropped from the query.
     */
    @GET("{path}/perks/{id}")
    @Headers("auth: bearer")
    suspend fun getPerkDetail(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: Int?,
        @Query("card_id") cardID: Int?
    ) : Response<PerkResponse>

    /**
     * Posts to the same route and body as postPerk. The two differ only in the type the reply is
     * parsed into: PerkResponse here.
     */
    @POST("{path}/perks")
    @Headers("auth: bearer")
    suspend fun postPerks(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: OrderPerkRequest
    ) : Response<PerkResponse>

    /**
     * Same request as postPerks, but the reply is parsed as PostPerkResponse.
     */
    @POST("{path}/perks")
    @Headers("auth: bearer")
    suspend fun postPerk(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: OrderPerkRequest
    ) : Response<PostPerkResponse>

    /**
     * Body first, with the prefix defaulting to v2.
     */
    @POST("{path}/vouchers/list")
    @Headers("auth: bearer")
    suspend fun getVouchers(
        @Body body: VoucherListRequest,
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets"
    ) : Response<List<VoucherListResponse>>

    /**
     * Transactions are fetched with a POST body, not query values, and come back as a list.
     */
    @POST("{path}/cards/transactions")// history
    @Headers("auth: bearer")
    suspend fun getCardTransaction(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: CardTransactionRequest
    ) : Response<List<CardTransactionResponse>>

    // Lead Generation EG //
    @GET("{path}/lead-generations/{maskedCardId}/summaries")
    @Headers("auth: bearer")
    suspend fun getLeadGenerationsSummary(
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets",
        @Path("maskedCardId") cardId: String,
    ) : Response<LeadGenerationsSummaryResponse>

    /**
     * Both masked ids come before the v2 prefix. postShareLeadGenerations POSTs to this same URL.
     */
    @GET("{path}/lead-generations/{maskedCardId}/{maskedProgramId}")
    @Headers("auth: bearer")
    suspend fun getLeadGenerations(
        @Path("maskedCardId") cardId: String,
        @Path("maskedProgramId") mglProgramId: String,
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets"
    ) : Response<LeadsGenerationsDetailResponse>

    /**
     * categoryId, keyword, page and perPage are all non-null and always sent, even when keyword is
     * empty.
     */
    @GET("{path}/lead-generations/{maskedCardId}/{maskedProgramId}/items")
    @Headers("auth: bearer")
    suspend fun getLeadGenerationsItems(
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets",
        @Path("maskedCardId") cardId: String,
        @Path("maskedProgramId") mglProgramId: String,
        @Query("categoryId") categOryId: String,
        @Query("keyword") keyword: String,
        @Query("page") page: Int,
        @Query("perPage") perPage: Int
    ) : Response<LeadGenerationItemListResponse>

    /**
     * Three string path ids in URL order, then the v2 prefix.
     */
    @GET("{path}/lead-generations/{maskedCardId}/{maskedProgramId}/items/{itemId}")
    @Headers("auth: bearer")
    suspend fun getLeadGenerationsItemDetail(
        @Path("maskedCardId") cardId: String,
        @Path("maskedProgramId") maskedProgramId: String,
        @Path("itemId") itemId: String,
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets"
    ) : Response<LeadGenerationItemDetailResponse>

    /**
     * Same URL as getLeadGenerations, with POST and a share body.
     */
    @POST("{path}/lead-generations/{maskedCardId}/{maskedProgramId}")
    @Headers("auth: bearer")
    suspend fun postShareLeadGenerations(
        @Path("maskedCardId") cardId: String,
        @Path("maskedProgramId") maskedProgramId: String,
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets",
        @Body body: LeadGenerationShareRequest
    ) : Response<LeadGenerationShareResponse>

    /**
     * status, page and perPage are always sent. The card id is the masked form used by the other
     * lead-generation routes.
     */
    @GET("{path}/lead-generations/{maskedCardId}/histories")
    @Headers("auth: bearer")
    suspend fun getLeadGenerationsHistory(
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets",
        @Path("maskedCardId") maskedCardId: String,
        @Query("status") status: String,
        @Query("page") page: Int,
        @Query("perPage") perPage: Int
    ) : Response<LeadGenerationsHistoryResponse>

    /**
     * Redemption input goes entirely in EvoucherRedempRequest. The reply is parsed as
     * RedeemVoucherResponse.
     */
    @POST("{path}/egifts/redemption")
    @Headers("auth: bearer")
    suspend fun redeemEVoucher(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body body: EvoucherRedempRequest
    ) : Response<RedeemVoucherResponse>

    /**
     * Declares Content-Type explicitly alongside the auth tag. Retrofit uses the declared type for
     * the body in place of the converter's. The reply is left raw.
     */
    @POST("{path}/subscriptions/cancel")
    @Headers("auth: bearer","Content-Type: application/json")
    suspend fun sendCancelSubscription(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: SubscriptionCancelRequest
    ) : Response<ResponseBody>

    /**
     * The scan result is decoded as QrScanResponseV1.
     */
    @POST("{path}/qr/scan")
    @Headers("auth: bearer")
    suspend fun scanReceipt(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: ScanReceiptRequest
    ): Response<QrScanResponseV1>

    /**
     * Redeem info is requested with a POST body under terminals/.
     */
    @POST("{path}/terminals/redeem_info")
    @Headers("auth: bearer")
    suspend fun getRedeemInfo(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: RedeemInfoRequest
    ): Response<RedeemInfoResponse>

    /**
     * cashierCode is a path segment, while distributionId is a required string query value.
     */
    @GET("{path}/terminals/{cashierCode}")// cek id terminal
    @Headers("auth: bearer")
    suspend fun checkTerminals(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("cashierCode") cashierCode: String,
        @Query("distributionId") distributionId: String
    ): Response<TerminalCheckResponse>

    /**
     * Tagged basic, unlike scanReceipt and redeemCashierBalance under the same qr/ route, which
     * are bearer.
     */
    @POST("{path}/qr/parse")
    @Headers("auth: basic")
    suspend fun parseQrCashier(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: QRParseRequest
    ): Response<QRParseResponse>

    /**
     * POST under qr/redeem, returning RedeemCashierResponse.
     */
    @POST("{path}/qr/redeem")
    @Headers("auth: bearer")
    suspend fun redeemCashierBalance(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: RedeemCashierRequest
    ): Response<RedeemCashierResponse>

    /**
     * Key check with a body, returning CheckKeyResponse.
     */
    @POST("{path}/payment/check_key")
    @Headers("auth: bearer")
    suspend fun paymentCheckKey(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: CheckKeyRequest
    ): Response<CheckKeyResponse>

    // Merchant Memberships E-Voucher //
    @GET("{path}/stores/shop_catalog")
    @Headers("auth: bearer")
    suspend fun storesByShopCatalog(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Query("program_id") programId: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int,
        @Query("lat") latitude: String?,
        @Query("long") longitude: String?,
        @Query("location") location: String?

    ): Response<List<StoreByShopResponse>>

    /**
     * Policy links are fetched with a POST to settings, and the selection goes in the body.
     */
    @POST("{path}/settings")
    @Headers("auth: bearer")
    suspend fun getPolicyLink(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: PolicyLinkRequest
    ): Response<PolicyLinkResponse>

    /**
     * Explicit JSON Content-Type header; the reply is left raw.
     */
    @POST("{path}/rating/app")
    @Headers("auth: bearer", "Content-Type: application/json")
    suspend fun rateApp(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: RequestRateApp
    ): Response<ResponseBody>

    /**
     * Rating goes in StoreRatingRequest, and the reply is parsed as StoreRatingResponse.
     */
    @POST("{path}/stores/rating")
    @Headers("auth: bearer")
    suspend fun storeRateTrx(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: StoreRatingRequest
    ): Response<StoreRatingResponse>

    /**
     * Explicit JSON Content-Type. The reply is parsed as ResponseSubscriptionPending.
     */
    @POST("{path}/subscriptions/pending")
    @Headers("auth: bearer","Content-Type: application/json")
    suspend fun sendPendingSubscription(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: RequestSubscriptionPending
    ) : Response<ResponseSubscriptionPending>

    /**
     * Explicit JSON Content-Type. Returns ResponseSubscriptionChangePayment.
     */
    @POST("{path}/subscriptions/update_payment")
    @Headers("auth: bearer","Content-Type: application/json")
    suspend fun subscriptionChangePayment(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: RequestSubscriptionChangePayment
    ) : Response<ResponseSubscriptionChangePayment>

    /**
     * cardProgramId comes first, then the prefix. claimGarmeVio and cancelOrder share the
     * dynamic_rewards base route.
     */
    @GET("{path}/dynamic_rewards/{cardProgramId}")
    @Headers("auth: bearer","Content-Type: application/json")
    suspend fun getGarmeVioList(
        @Path("cardProgramId") cardProgramId: Int,
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ) : Response<GarmeVioListResponse>

    /**
     * Both ids are integer path segments under the same program as getGarmeVioList.
     */
    @GET("{path}/dynamic_rewards/{cardProgramId}/{garmeVioId}")
    @Headers("auth: bearer")
    suspend fun getGarmeVioDetail(
        @Path("cardProgramId") cardProgramId: Int,
        @Path("garmeVioId") garmeVioId: Int,
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ) : Response<GarmeVioDetailResponse>

    /**
     * Bulk removal is a POST to wallets/deassociate with the items in the body. The reply is raw.
     */
    @POST("{path}/wallets/deassociate")
    @Headers("auth: bearer")
    suspend fun deleteBulkWallet(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: DeleteBulkRequest
    ): Response<ResponseBody>

    /**
     * The reply is decoded as a MutableList, so callers can edit the returned wallet list in
     * place.
     */
    @POST("{path}/wallets/move_group")
    @Headers("auth: bearer")
    suspend fun moveGroupItemWallet(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: MoveGroupRequest
    ): Response<MutableList<WalletResponse>>

    /**
     * PATCH under cards/change_pin. The reply is the nested Card type, not the full
     * CardDetailResponse.
     */
    @PATCH("{path}/cards/change_pin")
    @Headers("auth: bearer")
    suspend fun changePin(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: ChangePinRequest
    ): Response<CardDetailResponse.Card>

    /**
     * The caller supplies idempotency-key as a required header. It is the first parameter, so
     * positional calls start with the key.
     */
    @POST("{path}/cards/scan")
    @Headers("auth: bearer")
    suspend fun scanReferral(
        @Header("idempotency-key") uuId: String,
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: ScanReferralRequest
    ): Response<ScanReferralCodeResponse>

    /**
     * Takes the same ReferralHistoriesRequest as getReferralHistories. Only the route and reply
     * type differ.
     */
    @POST("{path}/cards/referrals_count")
    @Headers("auth: bearer")
    suspend fun getReferralCount(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: ReferralHistoriesRequest
    ): Response<ReferralCountResponse>

    /**
     * Same body as getReferralCount, returning the history list instead of a count.
     */
    @POST("{path}/cards/referrals")
    @Headers("auth: bearer")
    suspend fun getReferralHistories(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: ReferralHistoriesRequest
    ): Response<List<ReferralHistoryResponse>>

    /**
     * The id is a string path segment. Passing "all" builds the same URL that
     * updateReadAllNotification uses.
     */
    @PATCH("{path}/notification/read/{id}")
    @Headers("auth: bearer")
    suspend fun updateReadNotification(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("id") id: String
    ): Response<NotificationsResponse.Data>

    /**
     * Fixed literal segment all. The reply is raw, unlike the single-item read, which returns
     * NotificationsResponse.Data.
     */
    @PATCH("{path}/notification/read/all")
    @Headers("auth: bearer")
    suspend fun updateReadAllNotification(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ): Response<ResponseBody>

    /**
     * Same body type as postRegistrationCustomer. The route ends in update_customer instead of
     * register_customer.
     */
    @POST("{path}/cards/{card_no}/update_customer")
    @Headers("auth: bearer")
    suspend fun updateRegistrationCustomer(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("card_no") cardNo: String,
        @Body requestBody: CustomerFormRequest
    ): Response<ResponseBody>

    /**
     * Registers against the card number given in the path. The reply is raw.
     */
    @POST("{path}/cards/{card_no}/register_customer")
    @Headers("auth: bearer")
    suspend fun postRegistrationCustomer(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("card_no") cardNo: String,
        @Body requestBody: CustomerFormRequest
    ): Response<ResponseBody>

    /**
     * Body first. The reply is an untyped JsonElement, so callers must inspect its structure
     * themselves.
     */
    @POST("{path}/vendors/garuda_miles")
    @Headers("auth: bearer")
    suspend fun checkGarudaMilesUserAccount(
        @Body requestBody: CheckGarudaMilesMemberRequest,
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ): Response<JsonElement>

    /**
     * Returns ClaimRewardResponse; the claim input goes in the body.
     */
    @POST("{path}/subscriptions/claim_rewards")
    @Headers("auth: bearer")
    suspend fun claimRewards(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: ClaimRewardRequest
    ): Response<ClaimRewardResponse>

    /**
     * Tracking is a POST with a body, and the outcome is parsed as ActionResponse.
     */
    @POST("{path}/ambassadors/share_tracker")
    @Headers("auth: bearer")
    suspend fun postTrackAmbassador(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: SharePlatformTrackerRequest
    ): Response<ActionResponse>

    /**
     * Body first; the prefix defaults to v1.
     */
    @POST("{path}/orders/vouchers/list")
    @Headers("auth: bearer")
    suspend fun ordersVoucherList(
        @Body requestBody: OrdersVoucherListRequest,
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ): Response<OrdersVoucherListResponse>

    /**
     * Same argument layout as ordersVoucherList, under orders/vouchers/check.
     */
    @POST("{path}/orders/vouchers/check")
    @Headers("auth: bearer")
    suspend fun ordersVoucherCheck(
        @Body requestBody: OrdersVoucherCheckRequest,
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ): Response<OrdersVoucherCheckResponse>

    // Mission
    @GET("{path}/cards/{card_no}/channel-incentives/missions")
    @Headers("auth: bearer")
    suspend fun getMissionList(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("card_no") cardNo: String,
        @Query("year") year : Int?,
        @Query("cycle") cycle: String,
        @Query("period") period: String,
        @Query("isExpired") isExpired: Boolean?,
        @Query("page") page: Int,
        @Query("perPage") perPage: Int,
        @Query("status") status: String
    ): Response<MissionListResponse>

    /**
     * missionId is an integer path segment under the same card route as the mission list.
     */
    @GET("{path}/cards/{card_no}/channel-incentives/missions/{mission_id}")
    @Headers("auth: bearer")
    suspend fun getMissionDetail(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("card_no") cardNo: String,
        @Path("mission_id") missionId: Int
    ): Response<MissionDetailResponse>

    /**
     * cycle is required and always sent.
     */
    @GET("{path}/cards/{card_no}/channel-incentives/missions/periods/active-today")
    @Headers("auth: bearer")
    suspend fun getMissionActivePeriod(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("card_no") cardNo: String,
        @Query("cycle") cycle: String
    ): Response<ActivePeriodResponse>

    /**
     * year is a non-null Int, so it is always sent. The cycles come back as plain strings.
     */
    @GET("{path}/cards/{card_no}/channel-incentives/missions/cycles")
    @Headers("auth: bearer")
    suspend fun getMissionCycles(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("card_no") cardNo: String,
        @Query("year") year: Int
    ): Response<List<String>>

    /**
     * Years are returned as strings. Callers pass them to the Int year parameters of
     * getMissionCycles and getMissionPeriode and must parse them first.
     */
    @GET("{path}/cards/{card_no}/channel-incentives/missions/years")
    @Headers("auth: bearer")
    suspend fun getMissionYear(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("card_no") cardNo: String
    ): Response<List<String>>

    /**
     * year and cycle are both required, so both are always in the query.
     */
    @GET("{path}/cards/{card_no}/channel-incentives/missions/periods")
    @Headers("auth: bearer")
    suspend fun getMissionPeriode(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("card_no") cardNo: String,
        @Query("year") year : Int,
        @Query("cycle") cycle: String
    ): Response<List<String>>

    /**
     * Activation input goes entirely in the body, and the reply is parsed as
     * CardActivationResponse.
     */
    @POST("{path}/cards/activation")
    @Headers("auth: bearer")
    suspend fun activationCard(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Body requestBody: CardActivationRequest
    ): Response<CardActivationResponse>

    /**
     * The Kotlin parameter perPage is sent as the query key limit, not per_page or perPage.
     */
    @GET("{path}/cards/{cardNumber}/egift/history")
    @Headers("auth: bearer")
    suspend fun getEvoucherTransaction(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("cardNumber") cardNumber: String,
        @Query("page") page: Int,
        @Query("limit") perPage: Int
    ): Response<List<EVoucherHistoryResponse>>

    /**
     * Only page and perPage are always sent. Every filter defaults to null and is omitted then.
     */
    @GET("{path}/cards/{cardNumber}/channel-incentives/mission-activities")
    @Headers("auth: bearer")
    suspend fun getMissionActivityList(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("cardNumber") cardNumber: String,
        @Query("page") page: Int,
        @Query("perPage") perPage: Int,
        @Query("start") start: String? = null,
        @Query("end") end: String? = null,
        @Query("keyword") keyword: String? = null,
        @Query("orderBy") orderBy: String? = null,
        @Query("orderMode") orderMode: String? = null,
        @Query("isExpired") isExpired: Boolean? = null
    ): Response<MissionActivityListResponse>

    /**
     * The prefix parameter is named path here. missionId is an integer segment.
     */
    @GET("{path}/cards/{cardNumber}/channel-incentives/mission-activities/{missionId}")
    @Headers("auth: bearer")
    suspend fun getMissionActivityDetail(
        @Path("path", encoded = true) path: String = "v1/merchant_wallets",
        @Path("cardNumber") cardNumber: String,
        @Path("missionId") missionId: Int,
    ): Response<MissionActivityDetailResponse>

    @POST("{path}/cards/{cardNumber}/channel-incentives/mission-activities/init")
    @Headers("auth: bearer")
    suspend fun postMissionActivityInit(
        @Path("path", encoded = true) path: String = "v1/merchant_wallets",
        @Path("cardNumber") cardNumber: String,
    ): Response<MissionActivityInitResponse>

    /**
     * Path ids follow URL order: card, mission, then task. The submission data goes in
     * SubmitTaskRequest.
     */
    @POST("{path}/cards/{cardNumber}/channel-incentives/mission-activities/{missionId}/challenges/{taskId}/submit")
    @Headers("auth: bearer")
    suspend fun submitTask(
        @Path("path", encoded = true) path: String = "v1/merchant_wallets",
        @Path("cardNumber") cardNumber: String,
        @Path("missionId") missionId: Int,
        @Path("taskId") taskId: Int,
        @Body requestBody: SubmitTaskRequest
    ): Response<SubmitTaskResponse>

    /**
     * Same URL as submitTask without the trailing submit segment, read with GET.
     */
    @GET("{path}/cards/{cardNumber}/channel-incentives/mission-activities/{missionId}/challenges/{taskId}")
    @Headers("auth: bearer")
    suspend fun getTaskChallenge(
        @Path("path", encoded = true) path: String = "v1/merchant_wallets",
        @Path("cardNumber") cardNumber: String,
        @Path("missionId") missionId: Int,
        @Path("taskId") taskId: Int,
    ): Response<TaskDetailResponse>

    /**
     * Body first, with the prefix defaulting to v2.
     */
    @POST("{path}/cards/list")
    @Headers("auth: bearer")
    suspend fun getCards(
        @Body body: CardListRequest,
        @Path("path", encoded = true) cId: String = "v2/merchant_wallets"
    ): Response<List<CardListResponse>>

    /**
     * Both ids are integer path segments, and the reply is a list.
     */
    @GET("{path}/perks/{perkId}/answer/{answerId}")
    @Headers("auth: bearer")
    suspend fun perkAnswer(
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets",
        @Path("perkId") perkId: Int,
        @Path("answerId") answerId: Int
    ) : Response<List<PerkAnswerResponse>>

    /**
     * cardNumber comes first and the prefix last.
     */
    @GET("{path}/address/fixed-address/{cardNumber}")
    @Headers("auth: bearer")
    suspend fun fixedAddress(
        @Path("cardNumber") cardNumber: String,
        @Path("path", encoded = true) cId: String = "v1/merchant_wallets"
    ) : Response<FixedAddressResponse>

}
