package com.eldarel.wallet.datasource.db.cache.entity

import com.eldarel.common.model.network.response.AreasResponse
import com.eldarel.common.model.network.response.CityResponse
import com.eldarel.common.model.network.response.CityResponse2
import com.eldarel.common.model.network.response.CountryResponse
import com.eldarel.common.model.network.response.ProvinceResponse
import com.eldarel.common.model.network.response.SuburbResponse

/** Region entities from the region endpoints' rows, each linked to the parent it was listed under. */
fun countryOf(response: CountryResponse.Country) = Country(response.id, response.name, response.code, isActive = true)

fun provinceOf(response: ProvinceResponse.Province, country: Country) = Province(response.id, response.name, country)

fun cityOf(response: CityResponse2.City, province: Province) = City(response.id, response.name, province = province)

/** A city of a country's city list; its province comes with it, the country is the one listed. */
fun cityFromResponse(response: CityResponse, country: Country?) =
    City(response.id, response.name, province = response.province?.let { Province(it.id, it.name, country) })

fun districtOf(response: SuburbResponse.Suburb, city: City) = District(response.id, response.name, isActive = true, city = city)

fun subDistrictOf(response: AreasResponse.Area, district: District) =
    SubDistrict(response.id, response.name, isActive = true, postCode = response.postCode, district = district)
