/*
 * Wraps a region entity together with a key taken from its name, which can be null. The Parcelable
 * bound on T means every wrapped entity is Parcelable. Each subclass fixes one entity type, and
 * RegionArg uses these subclasses to type what each argument lists.
 */
package app.ui.region

import android.os.Parcelable
import com.eldarel.wallet.datasource.db.cache.entity.City
import com.eldarel.wallet.datasource.db.cache.entity.Country
import com.eldarel.wallet.datasource.db.cache.entity.District
import com.eldarel.wallet.datasource.db.cache.entity.Province
import com.eldarel.wallet.datasource.db.cache.entity.SubDistrict

sealed class RegionItem<T : Parcelable>(val key: String?, val value: T) {

    class CountryItem(value: Country) : RegionItem<Country>(value.name, value)

    class ProvinceItem(value: Province) : RegionItem<Province>(value.name, value)

    class CityItem(value: City) : RegionItem<City>(value.name, value)

    class DistrictItem(value: District) : RegionItem<District>(value.name, value)

    class SubDistrictItem(value: SubDistrict) : RegionItem<SubDistrict>(value.name, value)
}
