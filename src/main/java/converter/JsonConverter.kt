package converter

import androidx.room.TypeConverter
import com.eldarel.common.model.network.response.WalletResponse
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json

/**
 * Room type converter that stores nested server objects as JSON text.
 */
class JsonConverter {
    private val json = Json { ignoreUnknownKeys = true }

    private val egiftListSerializer = ListSerializer(WalletResponse.EgiftList.serializer())

    @TypeConverter
    fun fromEgiftList(list: List<WalletResponse.EgiftList>?): String? = list?.let { json.encodeToString(egiftListSerializer, it) }

    @TypeConverter
    fun toJson(list: List<WalletResponse.EgiftList>?): String? = fromEgiftList(list)

    @TypeConverter
    fun fromJson(text: String?): List<WalletResponse.EgiftList>? = text?.let { json.decodeFromString(egiftListSerializer, it) }
}
