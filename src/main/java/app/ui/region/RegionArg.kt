/*
 * Describes what a region picker is asked to list, with the type parameter naming the item kind it
 * returns. No argument gives countries, a country gives provinces, a province or country gives
 * cities, a city gives districts, and a district gives sub-districts.
 */
package app.ui.region

import com.eldarel.wallet.datasource.db.cache.entity.City
import com.eldarel.wallet.datasource.db.cache.entity.Country
import com.eldarel.wallet.datasource.db.cache.entity.District
import com.eldarel.wallet.datasource.db.cache.entity.Province

sealed class RegionArg<T : RegionItem<*>> {

    object All : RegionArg<RegionItem.CountryItem>()

    class CountryArg(val country: Country?) : RegionArg<RegionItem.ProvinceItem>()

    /**
     * The primary constructor is private, so callers go through one of the two secondary
     * constructors, and the other field is always null.
     */
    class ProvinceCountryArg private constructor(
        val province: Province?,
        val country: Country?
    ) : RegionArg<RegionItem.CityItem>() {

        constructor(province: Province?) : this(province, null)

        constructor(country: Country?) : this(null, country)
    }

    class CityArg(val city: City?) : RegionArg<RegionItem.DistrictItem>()

    class DistrictArg(val district: District?) : RegionArg<RegionItem.SubDistrictItem>()
}
