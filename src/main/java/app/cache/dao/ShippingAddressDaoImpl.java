/*
 * Stores and reads shipping addresses in the local SQLite database through Room, mapping each
 * ShippingAddress and its nested Country, Province, City, District and SubDistrict objects onto
 * one flat row of 84 columns. The constructor builds two reusable statements, an INSERT OR REPLACE
 * adapter and a DELETE by id, which the suspend methods run on the database executor through
 * CoroutinesRoom. Reads go through two parallel cursor-to-object mappers: getAddresses wraps its
 * query in LiveData that re-runs whenever the ShippingAddress table changes, while loadAddressList
 * runs once and keeps only rows whose cityId is not 0. Writes open an explicit transaction so that
 * a failure rolls back the whole batch or delete.
 */
package app.cache.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.eldarel.wallet.datasource.db.cache.entity.City;
import com.eldarel.wallet.datasource.db.cache.entity.Country;
import com.eldarel.wallet.datasource.db.cache.entity.District;
import com.eldarel.wallet.datasource.db.cache.entity.Province;
import com.eldarel.wallet.datasource.db.cache.entity.ShippingAddress;
import com.eldarel.wallet.datasource.db.cache.entity.SubDistrict;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements the ShippingAddressDao contract on top of one RoomDatabase; every method reads or
 * writes the single ShippingAddress table, and all nested location objects live in prefixed
 * columns of that same table rather than in joined tables, so a write or a read never touches more
 * than one table.
 */
public final class ShippingAddressDaoImpl implements ShippingAddressDao {
  /**
   * Database handle shared by every method; it supplies the transaction calls, the invalidation
   * tracker behind getAddresses and the connection that the insertion adapter and the delete
   * statement compile against.
   */
  private final RoomDatabase __db;

  /**
   * Owns the compiled INSERT OR REPLACE statement and the bind routine that copies one
   * ShippingAddress into its 84 parameters; insertAddresses reuses it for every element of a list.
   */
  private final EntityInsertionAdapter<ShippingAddress> __insertionAdapterOfShippingAddress;

  /**
   * Compiled single-parameter DELETE keyed on id, acquired and released around each call of
   * countAddresses so the compiled form can be reused between calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Builds both statements eagerly but compiles no SQL here; each anonymous subclass only supplies
   * its query text, and compilation happens when the statement is first acquired on the database.
   */
  public ShippingAddressDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    // Anonymous adapter whose createQuery and bind must stay in step: the column list in the SQL
    // and the parameter indices used in bind follow the same order, and adding or moving a field
    // in ShippingAddress means changing both plus the two cursor readers below.
    this.__insertionAdapterOfShippingAddress = new EntityInsertionAdapter<ShippingAddress>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row whose primary key already exists is replaced instead of
        // raising a conflict. nullif(?, 0) turns a bound id of 0 into NULL, so an object whose id
        // is still 0 gets a key chosen by the database instead of replacing a row keyed 0. The 84
        // columns are 19 plain fields plus Country (4), Province (6), City (15), District (18) and
        // SubDistrict (22): 19+4+6+15+18+22 = 84.
        return "INSERT OR REPLACE INTO `ShippingAddress` (`id`,`address`,`addressType`,`city`,`cityId`,`areaId`,`suburbId`,`provinceId`,`countryId`,`createdAt`,`defaultAddress`,`isSelected`,`phone`,`recipientName`,`userId`,`zipcode`,`email`,`latitude`,`longitude`,`country_id`,`country_name`,`country_code`,`country_isActive`,`province_id`,`province_name`,`province_country_id`,`province_country_name`,`province_country_code`,`province_country_isActive`,`city_id`,`city_name`,`city_price`,`city_pointProgram`,`city_estDeliveryDays`,`city_province_id`,`city_province_name`,`city_province_country_id`,`city_province_country_name`,`city_province_country_code`,`city_province_country_isActive`,`city_country_id`,`city_country_name`,`city_country_code`,`city_country_isActive`,`district_id`,`district_name`,`district_isActive`,`district_city_id`,`district_city_name`,`district_city_price`,`district_city_pointProgram`,`district_city_estDeliveryDays`,`district_city_province_id`,`district_city_province_name`,`district_city_province_country_id`,`district_city_province_country_name`,`district_city_province_country_code`,`district_city_province_country_isActive`,`district_city_country_id`,`district_city_country_name`,`district_city_country_code`,`district_city_country_isActive`,`subDistrict_id`,`subDistrict_name`,`subDistrict_isActive`,`subDistrict_postCode`,`subDistrict_district_id`,`subDistrict_district_name`,`subDistrict_district_isActive`,`subDistrict_district_city_id`,`subDistrict_district_city_name`,`subDistrict_district_city_price`,`subDistrict_district_city_pointProgram`,`subDistrict_district_city_estDeliveryDays`,`subDistrict_district_city_province_id`,`subDistrict_district_city_province_name`,`subDistrict_district_city_province_country_id`,`subDistrict_district_city_province_country_name`,`subDistrict_district_city_province_country_code`,`subDistrict_district_city_province_country_isActive`,`subDistrict_district_city_country_id`,`subDistrict_district_city_country_name`,`subDistrict_district_city_country_code`,`subDistrict_district_city_country_isActive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final ShippingAddress value) {
        // The id is a primitive, so it is bound with no null check; a value of 0 is rewritten to
        // NULL by the nullif in the SQL.
        stmt.bindLong(1, value.getId());
        // Nullable text fields follow one pattern: a null getter result becomes SQL NULL,
        // otherwise the string is bound as is, so null survives a round trip and is not turned
        // into an empty string.
        if (value.getAddress() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAddress());
        }
        if (value.getAddressType() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAddressType());
        }
        // The free-text city of the address goes to the column named city, which is separate from
        // the city_ prefixed columns that hold the nested City object bound further down.
        if (value.getCityText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCityText());
        }
        // addressCityId is bound with no null test, so the cityId column always gets a number;
        // loadAddressList later filters on this column being non-zero.
        stmt.bindLong(5, value.getAddressCityId());
        // Nullable integer ids such as areaId, suburbId, provinceId and countryId are bound as
        // longs when present and as NULL when absent, keeping the difference between 0 and
        // missing.
        if (value.getAreaId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getAreaId());
        }
        if (value.getSuburbId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSuburbId());
        }
        if (value.getAddressProvinceId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getAddressProvinceId());
        }
        if (value.getAddressCountryId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getAddressCountryId());
        }
        // createdAt is kept as text exactly as the object holds it; no date parsing or formatting
        // happens on either the write or the read side.
        if (value.getCreatedAt() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getCreatedAt());
        }
        // A nullable Boolean is stored as a three-state integer: true becomes 1, false becomes 0
        // and null stays NULL. For example, defaultAddress = Boolean.TRUE binds 1 at index 11 and
        // reads back as true because 1 != 0.
        final Integer _tmp;
        if (value.getDefaultAddress() == null) {
          _tmp = null;
        } else {
          _tmp = value.getDefaultAddress() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindLong(11, _tmp);
        }
        // isSelected uses the same three-state encoding at index 12, so an address with no
        // selection state reads back as null, not false.
        final Integer _tmp_1;
        if (value.isSelected() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isSelected() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, _tmp_1);
        }
        if (value.getPhone() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPhone());
        }
        if (value.getRecipientName() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRecipientName());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindLong(15, value.getUserId());
        }
        if (value.getZipcode() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getZipcode());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getEmail());
        }
        // Latitude and longitude are bound as doubles when present; a missing coordinate is stored
        // as NULL rather than 0.0, so a real coordinate of 0.0 stays distinct from an absent one.
        if (value.getLatitude() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindDouble(18, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindDouble(19, value.getLongitude());
        }
        // Country occupies indices 20 to 23 (id, name, code, isActive). When present its id is
        // always bound, which guarantees that at least one of the four columns is non-null and the
        // readers will rebuild the object rather than return null.
        final Country _tmpCountry = value.getCountry();
        if (_tmpCountry != null) {
          stmt.bindLong(20, _tmpCountry.getId());
          if (_tmpCountry.getName() == null) {
            stmt.bindNull(21);
          } else {
            stmt.bindString(21, _tmpCountry.getName());
          }
          if (_tmpCountry.getCode() == null) {
            stmt.bindNull(22);
          } else {
            stmt.bindString(22, _tmpCountry.getCode());
          }
          // isActive is a primitive boolean here, stored as 1 or 0 with no NULL case; only an
          // absent Country leaves this column NULL.
          final int _tmp_2 = _tmpCountry.isActive() ? 1 : 0;
          stmt.bindLong(23, _tmp_2);
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
        }
        // Province spans six slots, 24 to 29: its own id and name at 24 and 25, then its nested
        // Country in 26 to 29, laid out the same way as the top-level Country.
        final Province _tmpProvince = value.getProvince();
        if (_tmpProvince != null) {
          stmt.bindLong(24, _tmpProvince.getId());
          if (_tmpProvince.getName() == null) {
            stmt.bindNull(25);
          } else {
            stmt.bindString(25, _tmpProvince.getName());
          }
          // The Country inside Province is bound independently, so a Province with no country
          // still writes its own id and name and leaves 26 to 29 NULL.
          final Country _tmpCountry_1 = _tmpProvince.getCountry();
          if (_tmpCountry_1 != null) {
            stmt.bindLong(26, _tmpCountry_1.getId());
            if (_tmpCountry_1.getName() == null) {
              stmt.bindNull(27);
            } else {
              stmt.bindString(27, _tmpCountry_1.getName());
            }
            if (_tmpCountry_1.getCode() == null) {
              stmt.bindNull(28);
            } else {
              stmt.bindString(28, _tmpCountry_1.getCode());
            }
            final int _tmp_3 = _tmpCountry_1.isActive() ? 1 : 0;
            stmt.bindLong(29, _tmp_3);
          } else {
            stmt.bindNull(26);
            stmt.bindNull(27);
            stmt.bindNull(28);
            stmt.bindNull(29);
          }
        } else {
          // With no Province all six slots are cleared, including those of its nested Country, so
          // nothing from an earlier address in the same batch lingers.
          stmt.bindNull(24);
          stmt.bindNull(25);
          stmt.bindNull(26);
          stmt.bindNull(27);
          stmt.bindNull(28);
          stmt.bindNull(29);
        }
        // City spans fifteen slots, 30 to 44: id, name, price, pointProgram and estDeliveryDays at
        // 30 to 34, its Province at 35 to 40 and its own Country at 41 to 44. A City therefore
        // carries a country twice, once through its Province and once directly, and both are
        // stored.
        final City _tmpCity = value.getCity();
        if (_tmpCity != null) {
          stmt.bindLong(30, _tmpCity.getId());
          if (_tmpCity.getName() == null) {
            stmt.bindNull(31);
          } else {
            stmt.bindString(31, _tmpCity.getName());
          }
          // price is a nullable Double bound with bindDouble; pointProgram is a nullable Integer
          // and estDeliveryDays is text, each with its own NULL branch.
          if (_tmpCity.getPrice() == null) {
            stmt.bindNull(32);
          } else {
            stmt.bindDouble(32, _tmpCity.getPrice());
          }
          if (_tmpCity.getPointProgram() == null) {
            stmt.bindNull(33);
          } else {
            stmt.bindLong(33, _tmpCity.getPointProgram());
          }
          if (_tmpCity.getEstDeliveryDays() == null) {
            stmt.bindNull(34);
          } else {
            stmt.bindString(34, _tmpCity.getEstDeliveryDays());
          }
          // The City's Province reuses the six-slot Province layout shifted to 35 to 40, with its
          // nested Country in 37 to 40.
          final Province _tmpProvince_1 = _tmpCity.getProvince();
          if (_tmpProvince_1 != null) {
            stmt.bindLong(35, _tmpProvince_1.getId());
            if (_tmpProvince_1.getName() == null) {
              stmt.bindNull(36);
            } else {
              stmt.bindString(36, _tmpProvince_1.getName());
            }
            final Country _tmpCountry_2 = _tmpProvince_1.getCountry();
            if (_tmpCountry_2 != null) {
              stmt.bindLong(37, _tmpCountry_2.getId());
              if (_tmpCountry_2.getName() == null) {
                stmt.bindNull(38);
              } else {
                stmt.bindString(38, _tmpCountry_2.getName());
              }
              if (_tmpCountry_2.getCode() == null) {
                stmt.bindNull(39);
              } else {
                stmt.bindString(39, _tmpCountry_2.getCode());
              }
              final int _tmp_4 = _tmpCountry_2.isActive() ? 1 : 0;
              stmt.bindLong(40, _tmp_4);
            } else {
              stmt.bindNull(37);
              stmt.bindNull(38);
              stmt.bindNull(39);
              stmt.bindNull(40);
            }
          } else {
            stmt.bindNull(35);
            stmt.bindNull(36);
            stmt.bindNull(37);
            stmt.bindNull(38);
            stmt.bindNull(39);
            stmt.bindNull(40);
          }
          // The City's direct Country fills 41 to 44, the last four of the City block.
          final Country _tmpCountry_3 = _tmpCity.getCountry();
          if (_tmpCountry_3 != null) {
            stmt.bindLong(41, _tmpCountry_3.getId());
            if (_tmpCountry_3.getName() == null) {
              stmt.bindNull(42);
            } else {
              stmt.bindString(42, _tmpCountry_3.getName());
            }
            if (_tmpCountry_3.getCode() == null) {
              stmt.bindNull(43);
            } else {
              stmt.bindString(43, _tmpCountry_3.getCode());
            }
            final int _tmp_5 = _tmpCountry_3.isActive() ? 1 : 0;
            stmt.bindLong(44, _tmp_5);
          } else {
            stmt.bindNull(41);
            stmt.bindNull(42);
            stmt.bindNull(43);
            stmt.bindNull(44);
          }
        } else {
          // A missing City clears the whole fifteen-slot block, 30 through 44, including the
          // nested Province and Country positions.
          stmt.bindNull(30);
          stmt.bindNull(31);
          stmt.bindNull(32);
          stmt.bindNull(33);
          stmt.bindNull(34);
          stmt.bindNull(35);
          stmt.bindNull(36);
          stmt.bindNull(37);
          stmt.bindNull(38);
          stmt.bindNull(39);
          stmt.bindNull(40);
          stmt.bindNull(41);
          stmt.bindNull(42);
          stmt.bindNull(43);
          stmt.bindNull(44);
        }
        // District spans eighteen slots, 45 to 62: id, name and isActive at 45 to 47, then a full
        // fifteen-slot City block at 48 to 62, so 3 + 15 = 18.
        final District _tmpDistrict = value.getDistrict();
        if (_tmpDistrict != null) {
          stmt.bindLong(45, _tmpDistrict.getId());
          if (_tmpDistrict.getName() == null) {
            stmt.bindNull(46);
          } else {
            stmt.bindString(46, _tmpDistrict.getName());
          }
          // District isActive is a primitive boolean written as 1 or 0 whenever a District exists.
          final int _tmp_6 = _tmpDistrict.isActive() ? 1 : 0;
          stmt.bindLong(47, _tmp_6);
          // The District's City repeats the City layout shifted by 18 positions: its scalar fields
          // at 48 to 52, Province at 53 to 58 and Country at 59 to 62.
          final City _tmpCity_1 = _tmpDistrict.getCity();
          if (_tmpCity_1 != null) {
            stmt.bindLong(48, _tmpCity_1.getId());
            if (_tmpCity_1.getName() == null) {
              stmt.bindNull(49);
            } else {
              stmt.bindString(49, _tmpCity_1.getName());
            }
            if (_tmpCity_1.getPrice() == null) {
              stmt.bindNull(50);
            } else {
              stmt.bindDouble(50, _tmpCity_1.getPrice());
            }
            if (_tmpCity_1.getPointProgram() == null) {
              stmt.bindNull(51);
            } else {
              stmt.bindLong(51, _tmpCity_1.getPointProgram());
            }
            if (_tmpCity_1.getEstDeliveryDays() == null) {
              stmt.bindNull(52);
            } else {
              stmt.bindString(52, _tmpCity_1.getEstDeliveryDays());
            }
            // Province of the District's City, slots 53 to 58, with its Country in 55 to 58.
            final Province _tmpProvince_2 = _tmpCity_1.getProvince();
            if (_tmpProvince_2 != null) {
              stmt.bindLong(53, _tmpProvince_2.getId());
              if (_tmpProvince_2.getName() == null) {
                stmt.bindNull(54);
              } else {
                stmt.bindString(54, _tmpProvince_2.getName());
              }
              final Country _tmpCountry_4 = _tmpProvince_2.getCountry();
              if (_tmpCountry_4 != null) {
                stmt.bindLong(55, _tmpCountry_4.getId());
                if (_tmpCountry_4.getName() == null) {
                  stmt.bindNull(56);
                } else {
                  stmt.bindString(56, _tmpCountry_4.getName());
                }
                if (_tmpCountry_4.getCode() == null) {
                  stmt.bindNull(57);
                } else {
                  stmt.bindString(57, _tmpCountry_4.getCode());
                }
                final int _tmp_7 = _tmpCountry_4.isActive() ? 1 : 0;
                stmt.bindLong(58, _tmp_7);
              } else {
                stmt.bindNull(55);
                stmt.bindNull(56);
                stmt.bindNull(57);
                stmt.bindNull(58);
              }
            } else {
              stmt.bindNull(53);
              stmt.bindNull(54);
              stmt.bindNull(55);
              stmt.bindNull(56);
              stmt.bindNull(57);
              stmt.bindNull(58);
            }
            // Direct Country of the District's City, slots 59 to 62.
            final Country _tmpCountry_5 = _tmpCity_1.getCountry();
            if (_tmpCountry_5 != null) {
              stmt.bindLong(59, _tmpCountry_5.getId());
              if (_tmpCountry_5.getName() == null) {
                stmt.bindNull(60);
              } else {
                stmt.bindString(60, _tmpCountry_5.getName());
              }
              if (_tmpCountry_5.getCode() == null) {
                stmt.bindNull(61);
              } else {
                stmt.bindString(61, _tmpCountry_5.getCode());
              }
              final int _tmp_8 = _tmpCountry_5.isActive() ? 1 : 0;
              stmt.bindLong(62, _tmp_8);
            } else {
              stmt.bindNull(59);
              stmt.bindNull(60);
              stmt.bindNull(61);
              stmt.bindNull(62);
            }
          } else {
            // A District without a City still keeps its own id, name and isActive in 45 to 47 and
            // clears 48 to 62.
            stmt.bindNull(48);
            stmt.bindNull(49);
            stmt.bindNull(50);
            stmt.bindNull(51);
            stmt.bindNull(52);
            stmt.bindNull(53);
            stmt.bindNull(54);
            stmt.bindNull(55);
            stmt.bindNull(56);
            stmt.bindNull(57);
            stmt.bindNull(58);
            stmt.bindNull(59);
            stmt.bindNull(60);
            stmt.bindNull(61);
            stmt.bindNull(62);
          }
        } else {
          // No District at all: all eighteen slots from 45 to 62 are set to NULL.
          stmt.bindNull(45);
          stmt.bindNull(46);
          stmt.bindNull(47);
          stmt.bindNull(48);
          stmt.bindNull(49);
          stmt.bindNull(50);
          stmt.bindNull(51);
          stmt.bindNull(52);
          stmt.bindNull(53);
          stmt.bindNull(54);
          stmt.bindNull(55);
          stmt.bindNull(56);
          stmt.bindNull(57);
          stmt.bindNull(58);
          stmt.bindNull(59);
          stmt.bindNull(60);
          stmt.bindNull(61);
          stmt.bindNull(62);
        }
        // SubDistrict spans twenty-two slots, 63 to 84: id, name, isActive and postCode at 63 to
        // 66, then a full eighteen-slot District block at 67 to 84, so 4 + 18 = 22, ending exactly
        // at the last placeholder.
        final SubDistrict _tmpSubDistrict = value.getSubDistrict();
        if (_tmpSubDistrict != null) {
          stmt.bindLong(63, _tmpSubDistrict.getId());
          if (_tmpSubDistrict.getName() == null) {
            stmt.bindNull(64);
          } else {
            stmt.bindString(64, _tmpSubDistrict.getName());
          }
          final int _tmp_9 = _tmpSubDistrict.isActive() ? 1 : 0;
          stmt.bindLong(65, _tmp_9);
          // postCode sits on the SubDistrict itself and is text; it is separate from the zipcode
          // field bound at index 16 for the address.
          if (_tmpSubDistrict.getPostCode() == null) {
            stmt.bindNull(66);
          } else {
            stmt.bindString(66, _tmpSubDistrict.getPostCode());
          }
          // The SubDistrict's District uses the District layout shifted to 67 to 84: id, name and
          // isActive at 67 to 69 and its City at 70 to 84.
          final District _tmpDistrict_1 = _tmpSubDistrict.getDistrict();
          if (_tmpDistrict_1 != null) {
            stmt.bindLong(67, _tmpDistrict_1.getId());
            if (_tmpDistrict_1.getName() == null) {
              stmt.bindNull(68);
            } else {
              stmt.bindString(68, _tmpDistrict_1.getName());
            }
            final int _tmp_10 = _tmpDistrict_1.isActive() ? 1 : 0;
            stmt.bindLong(69, _tmp_10);
            // City nested three levels deep, slots 70 to 84, with scalar fields at 70 to 74.
            final City _tmpCity_2 = _tmpDistrict_1.getCity();
            if (_tmpCity_2 != null) {
              stmt.bindLong(70, _tmpCity_2.getId());
              if (_tmpCity_2.getName() == null) {
                stmt.bindNull(71);
              } else {
                stmt.bindString(71, _tmpCity_2.getName());
              }
              if (_tmpCity_2.getPrice() == null) {
                stmt.bindNull(72);
              } else {
                stmt.bindDouble(72, _tmpCity_2.getPrice());
              }
              if (_tmpCity_2.getPointProgram() == null) {
                stmt.bindNull(73);
              } else {
                stmt.bindLong(73, _tmpCity_2.getPointProgram());
              }
              if (_tmpCity_2.getEstDeliveryDays() == null) {
                stmt.bindNull(74);
              } else {
                stmt.bindString(74, _tmpCity_2.getEstDeliveryDays());
              }
              // Province of that deepest City, slots 75 to 80, its Country in 77 to 80.
              final Province _tmpProvince_3 = _tmpCity_2.getProvince();
              if (_tmpProvince_3 != null) {
                stmt.bindLong(75, _tmpProvince_3.getId());
                if (_tmpProvince_3.getName() == null) {
                  stmt.bindNull(76);
                } else {
                  stmt.bindString(76, _tmpProvince_3.getName());
                }
                final Country _tmpCountry_6 = _tmpProvince_3.getCountry();
                if (_tmpCountry_6 != null) {
                  stmt.bindLong(77, _tmpCountry_6.getId());
                  if (_tmpCountry_6.getName() == null) {
                    stmt.bindNull(78);
                  } else {
                    stmt.bindString(78, _tmpCountry_6.getName());
                  }
                  if (_tmpCountry_6.getCode() == null) {
                    stmt.bindNull(79);
                  } else {
                    stmt.bindString(79, _tmpCountry_6.getCode());
                  }
                  final int _tmp_11 = _tmpCountry_6.isActive() ? 1 : 0;
                  stmt.bindLong(80, _tmp_11);
                } else {
                  stmt.bindNull(77);
                  stmt.bindNull(78);
                  stmt.bindNull(79);
                  stmt.bindNull(80);
                }
              } else {
                stmt.bindNull(75);
                stmt.bindNull(76);
                stmt.bindNull(77);
                stmt.bindNull(78);
                stmt.bindNull(79);
                stmt.bindNull(80);
              }
              // Direct Country of the deepest City, the final slots 81 to 84.
              final Country _tmpCountry_7 = _tmpCity_2.getCountry();
              if (_tmpCountry_7 != null) {
                stmt.bindLong(81, _tmpCountry_7.getId());
                if (_tmpCountry_7.getName() == null) {
                  stmt.bindNull(82);
                } else {
                  stmt.bindString(82, _tmpCountry_7.getName());
                }
                if (_tmpCountry_7.getCode() == null) {
                  stmt.bindNull(83);
                } else {
                  stmt.bindString(83, _tmpCountry_7.getCode());
                }
                final int _tmp_12 = _tmpCountry_7.isActive() ? 1 : 0;
                stmt.bindLong(84, _tmp_12);
              } else {
                stmt.bindNull(81);
                stmt.bindNull(82);
                stmt.bindNull(83);
                stmt.bindNull(84);
              }
            } else {
              // A District inside the SubDistrict that has no City clears 70 to 84 while keeping
              // its own 67 to 69.
              stmt.bindNull(70);
              stmt.bindNull(71);
              stmt.bindNull(72);
              stmt.bindNull(73);
              stmt.bindNull(74);
              stmt.bindNull(75);
              stmt.bindNull(76);
              stmt.bindNull(77);
              stmt.bindNull(78);
              stmt.bindNull(79);
              stmt.bindNull(80);
              stmt.bindNull(81);
              stmt.bindNull(82);
              stmt.bindNull(83);
              stmt.bindNull(84);
            }
          } else {
            // A SubDistrict with no District keeps 63 to 66 and clears the eighteen slots 67 to
            // 84.
            stmt.bindNull(67);
            stmt.bindNull(68);
            stmt.bindNull(69);
            stmt.bindNull(70);
            stmt.bindNull(71);
            stmt.bindNull(72);
            stmt.bindNull(73);
            stmt.bindNull(74);
            stmt.bindNull(75);
            stmt.bindNull(76);
            stmt.bindNull(77);
            stmt.bindNull(78);
            stmt.bindNull(79);
            stmt.bindNull(80);
            stmt.bindNull(81);
            stmt.bindNull(82);
            stmt.bindNull(83);
            stmt.bindNull(84);
          }
        } else {
          // No SubDistrict: the last twenty-two parameters, 63 to 84, are all NULL.
          stmt.bindNull(63);
          stmt.bindNull(64);
          stmt.bindNull(65);
          stmt.bindNull(66);
          stmt.bindNull(67);
          stmt.bindNull(68);
          stmt.bindNull(69);
          stmt.bindNull(70);
          stmt.bindNull(71);
          stmt.bindNull(72);
          stmt.bindNull(73);
          stmt.bindNull(74);
          stmt.bindNull(75);
          stmt.bindNull(76);
          stmt.bindNull(77);
          stmt.bindNull(78);
          stmt.bindNull(79);
          stmt.bindNull(80);
          stmt.bindNull(81);
          stmt.bindNull(82);
          stmt.bindNull(83);
          stmt.bindNull(84);
        }
      }
    };
    // Shared delete statement used by countAddresses; only its SQL text is defined here, the
    // binding happens per call.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // One positional parameter, the row id; since the WHERE is on id, a call removes at most
        // the one row with that key.
        final String _query = "DELETE FROM ShippingAddress WHERE id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns no converter classes because every non-primitive value in this mapping is handled
   * inline (Booleans as 0/1, nested objects as flattened columns), so the database needs no
   * TypeConverter for this DAO.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Suspend insert of a whole list: the Continuation parameter and the Object return are how a
   * Kotlin suspend function appears from Java, and the call resumes with Unit once all rows are
   * written.
   */
  @Override
  public Object insertAddresses(final List<ShippingAddress> addresses,
      final Continuation<? super Unit> continuation) {
    // CoroutinesRoom.execute runs the callable off the calling thread; the true flag asks for the
    // database's transaction context, matching the explicit transaction opened inside.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The explicit transaction makes the list atomic: either every address is written or, if
        // any insert throws, none is.
        __db.beginTransaction();
        try {
          // The adapter binds and executes its INSERT OR REPLACE once per element in list order;
          // an empty list executes nothing and still commits. Two elements with the same non-zero
          // id leave only the later one, since the second replaces the first.
          __insertionAdapterOfShippingAddress.insert(addresses);
          // Marking success must follow the insert; if insert throws this line is skipped and
          // endTransaction rolls the batch back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // Always ends the transaction, committing only when it was marked successful above, so a
          // failure never leaves the transaction open on the connection.
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  /**
   * Observable read of every stored address with no filter; the returned LiveData recomputes the
   * full list whenever the ShippingAddress table is invalidated, for example after insertAddresses
   * or countAddresses.
   */
  @Override
  public LiveData<List<ShippingAddress>> getAddresses() {
    // SELECT * returns all 84 columns; the readers look them up by name, so the physical column
    // order in the table does not have to match the INSERT order.
    final String _sql = "SELECT * FROM ShippingAddress";
    // The query takes zero bound arguments; the acquired statement is held for the whole life of
    // the LiveData and is reused on every recomputation.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Registers the callable with the invalidation tracker for the ShippingAddress table; the
    // false flag runs the query outside a transaction. Only changes to that one named table
    // trigger a re-run.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ShippingAddress"}, false, new Callable<List<ShippingAddress>>() {
      @Override
      public List<ShippingAddress> call() throws Exception {
        // Runs the query on each recomputation; the false flag means the cursor is used as
        // returned rather than copied, and no cancellation signal is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every column index is resolved by name once per query, before the row loop;
          // getColumnIndexOrThrow fails fast if the table lacks a column, instead of mapping rows
          // wrongly.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfAddressType = CursorUtil.getColumnIndexOrThrow(_cursor, "addressType");
          // Column city holds the free-text city string, not the nested City object, whose columns
          // all carry the city_ prefix below.
          final int _cursorIndexOfCityText = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfAddressCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "cityId");
          final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "areaId");
          final int _cursorIndexOfSuburbId = CursorUtil.getColumnIndexOrThrow(_cursor, "suburbId");
          final int _cursorIndexOfAddressProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "provinceId");
          final int _cursorIndexOfAddressCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfDefaultAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultAddress");
          final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfZipcode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipcode");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          // Nested objects are stored under prefixed names: country_ for the address Country,
          // province_ for its Province, then province_country_ for that Province's Country, and so
          // on, each prefix naming the path from the address down to the field.
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_id");
          final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "country_name");
          final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "country_isActive");
          final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
          final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
          final int _cursorIndexOfProvinceCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_country_id");
          final int _cursorIndexOfProvinceCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_country_name");
          final int _cursorIndexOfProvinceCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "province_country_code");
          final int _cursorIndexOfProvinceIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "province_country_isActive");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "city_price");
          final int _cursorIndexOfPointProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "city_pointProgram");
          final int _cursorIndexOfEstDeliveryDays = CursorUtil.getColumnIndexOrThrow(_cursor, "city_estDeliveryDays");
          final int _cursorIndexOfCityProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_id");
          final int _cursorIndexOfCityProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_name");
          final int _cursorIndexOfCityProvinceCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_country_id");
          final int _cursorIndexOfCityProvinceCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_country_name");
          final int _cursorIndexOfCityProvinceCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_country_code");
          final int _cursorIndexOfCityProvinceIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_country_isActive");
          final int _cursorIndexOfCityCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_country_id");
          final int _cursorIndexOfCityCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_country_name");
          final int _cursorIndexOfCityCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "city_country_code");
          final int _cursorIndexOfCityIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "city_country_isActive");
          // District columns start here; the suffixed variable names (Id_1, Name, IsActive_1) only
          // distinguish them from the top-level id and country isActive columns already resolved.
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "district_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_name");
          final int _cursorIndexOfIsActive_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "district_isActive");
          final int _cursorIndexOfDistrictCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_id");
          final int _cursorIndexOfDistrictCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_name");
          final int _cursorIndexOfDistrictCityPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_price");
          final int _cursorIndexOfDistrictCityPointProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_pointProgram");
          final int _cursorIndexOfDistrictCityEstDeliveryDays = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_estDeliveryDays");
          final int _cursorIndexOfDistrictCityProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_id");
          final int _cursorIndexOfDistrictCityProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_name");
          final int _cursorIndexOfDistrictCityProvinceCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_country_id");
          final int _cursorIndexOfDistrictCityProvinceCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_country_name");
          final int _cursorIndexOfDistrictCityProvinceCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_country_code");
          final int _cursorIndexOfDistrictCityProvinceIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_country_isActive");
          final int _cursorIndexOfDistrictCityCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_country_id");
          final int _cursorIndexOfDistrictCityCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_country_name");
          final int _cursorIndexOfDistrictCityCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_country_code");
          final int _cursorIndexOfDistrictCityIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_country_isActive");
          // SubDistrict columns, the deepest chain, run through
          // subDistrict_district_city_country_isActive; the mapping below needs all twenty-two of
          // them.
          final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_id");
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_name");
          final int _cursorIndexOfIsActive_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_isActive");
          final int _cursorIndexOfPostCode = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_postCode");
          final int _cursorIndexOfSubDistrictDistrictId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_id");
          final int _cursorIndexOfSubDistrictDistrictName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_name");
          final int _cursorIndexOfSubDistrictDistrictIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_isActive");
          final int _cursorIndexOfSubDistrictDistrictCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_id");
          final int _cursorIndexOfSubDistrictDistrictCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_name");
          final int _cursorIndexOfSubDistrictDistrictCityPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_price");
          final int _cursorIndexOfSubDistrictDistrictCityPointProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_pointProgram");
          final int _cursorIndexOfSubDistrictDistrictCityEstDeliveryDays = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_estDeliveryDays");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_id");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_name");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_country_id");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_country_name");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_country_code");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_country_isActive");
          final int _cursorIndexOfSubDistrictDistrictCityCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_country_id");
          final int _cursorIndexOfSubDistrictDistrictCityCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_country_name");
          final int _cursorIndexOfSubDistrictDistrictCityCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_country_code");
          final int _cursorIndexOfSubDistrictDistrictCityIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_country_isActive");
          // The list is pre-sized to the cursor's row count; an empty table yields an empty list,
          // never null.
          final List<ShippingAddress> _result = new ArrayList<ShippingAddress>(_cursor.getCount());
          // Each row becomes one fresh ShippingAddress with freshly built nested objects; objects
          // with equal ids in different rows are separate instances.
          while(_cursor.moveToNext()) {
            final ShippingAddress _item;
            final int _tmpId;
            // id and cityId are read with getInt and no null check, matching the write side where
            // both are always bound as numbers.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpAddressType;
            if (_cursor.isNull(_cursorIndexOfAddressType)) {
              _tmpAddressType = null;
            } else {
              _tmpAddressType = _cursor.getString(_cursorIndexOfAddressType);
            }
            final String _tmpCityText;
            if (_cursor.isNull(_cursorIndexOfCityText)) {
              _tmpCityText = null;
            } else {
              _tmpCityText = _cursor.getString(_cursorIndexOfCityText);
            }
            final int _tmpAddressCityId;
            _tmpAddressCityId = _cursor.getInt(_cursorIndexOfAddressCityId);
            final Integer _tmpAreaId;
            if (_cursor.isNull(_cursorIndexOfAreaId)) {
              _tmpAreaId = null;
            } else {
              _tmpAreaId = _cursor.getInt(_cursorIndexOfAreaId);
            }
            final Integer _tmpSuburbId;
            if (_cursor.isNull(_cursorIndexOfSuburbId)) {
              _tmpSuburbId = null;
            } else {
              _tmpSuburbId = _cursor.getInt(_cursorIndexOfSuburbId);
            }
            final Integer _tmpAddressProvinceId;
            if (_cursor.isNull(_cursorIndexOfAddressProvinceId)) {
              _tmpAddressProvinceId = null;
            } else {
              _tmpAddressProvinceId = _cursor.getInt(_cursorIndexOfAddressProvinceId);
            }
            final Integer _tmpAddressCountryId;
            if (_cursor.isNull(_cursorIndexOfAddressCountryId)) {
              _tmpAddressCountryId = null;
            } else {
              _tmpAddressCountryId = _cursor.getInt(_cursorIndexOfAddressCountryId);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            // Reverses the three-state Boolean encoding: NULL stays null and any non-zero integer
            // reads as true, so a stored 1 gives true and 0 gives false.
            final Boolean _tmpDefaultAddress;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfDefaultAddress)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDefaultAddress);
            }
            if (_tmp == null) {
              _tmpDefaultAddress = null;
            } else {
              _tmpDefaultAddress = _tmp != 0;
            }
            final Boolean _tmpIsSelected;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSelected)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
            }
            if (_tmp_1 == null) {
              _tmpIsSelected = null;
            } else {
              _tmpIsSelected = _tmp_1 != 0;
            }
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            final String _tmpRecipientName;
            if (_cursor.isNull(_cursorIndexOfRecipientName)) {
              _tmpRecipientName = null;
            } else {
              _tmpRecipientName = _cursor.getString(_cursorIndexOfRecipientName);
            }
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final String _tmpZipcode;
            if (_cursor.isNull(_cursorIndexOfZipcode)) {
              _tmpZipcode = null;
            } else {
              _tmpZipcode = _cursor.getString(_cursorIndexOfZipcode);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            // Coordinates come back as null when the column is NULL, otherwise as the stored
            // double, mirroring the bind side.
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            // A nested object is treated as absent only when every one of its columns is NULL; the
            // write side produces exactly that pattern for a null object, so null versus present
            // survives a round trip.
            final Country _tmpCountry;
            // Country is null only if all four country_ columns are NULL. Example: Country(7,
            // null, null, false) was written as 7, NULL, NULL, 0; country_id is non-null, so the
            // Country is rebuilt with id 7, null name and code, and isActive false.
            final boolean _tmpCountry_IsNull = _cursor.isNull(_cursorIndexOfCountryId) && _cursor.isNull(_cursorIndexOfCountryName) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfIsActive);
            if (_tmpCountry_IsNull) {
              _tmpCountry = null;
            } else {
              final int _tmpId_1;
              _tmpId_1 = _cursor.getInt(_cursorIndexOfCountryId);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfCountryName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfCountryName);
              }
              final String _tmpCode;
              if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                _tmpCode = null;
              } else {
                _tmpCode = _cursor.getString(_cursorIndexOfCountryCode);
              }
              final boolean _tmpIsActive;
              final int _tmp_2;
              // isActive is read with getInt and compared with 0, giving the primitive boolean the
              // Country constructor takes.
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIsActive = _tmp_2 != 0;
              _tmpCountry = new Country(_tmpId_1,_tmpName,_tmpCode,_tmpIsActive);
            }
            final Province _tmpProvince;
            // The Province presence test spans all six province_ columns, including those of its
            // nested Country, so a Province whose own fields are NULL but whose country is stored
            // is still rebuilt.
            final boolean _tmpProvince_IsNull = _cursor.isNull(_cursorIndexOfProvinceId) && _cursor.isNull(_cursorIndexOfProvinceName) && _cursor.isNull(_cursorIndexOfProvinceCountryId) && _cursor.isNull(_cursorIndexOfProvinceCountryName) && _cursor.isNull(_cursorIndexOfProvinceCountryCode) && _cursor.isNull(_cursorIndexOfProvinceIsActive);
            if (_tmpProvince_IsNull) {
              _tmpProvince = null;
            } else {
              final int _tmpId_2;
              _tmpId_2 = _cursor.getInt(_cursorIndexOfProvinceId);
              final String _tmpName_1;
              if (_cursor.isNull(_cursorIndexOfProvinceName)) {
                _tmpName_1 = null;
              } else {
                _tmpName_1 = _cursor.getString(_cursorIndexOfProvinceName);
              }
              final Country _tmpCountry_1;
              // The Province's own Country is decided separately from the four province_country_
              // columns, so a Province can come back with a null country.
              final boolean _tmpCountry_1_IsNull = _cursor.isNull(_cursorIndexOfProvinceCountryId) && _cursor.isNull(_cursorIndexOfProvinceCountryName) && _cursor.isNull(_cursorIndexOfProvinceCountryCode) && _cursor.isNull(_cursorIndexOfProvinceIsActive);
              if (_tmpCountry_1_IsNull) {
                _tmpCountry_1 = null;
              } else {
                final int _tmpId_3;
                _tmpId_3 = _cursor.getInt(_cursorIndexOfProvinceCountryId);
                final String _tmpName_2;
                if (_cursor.isNull(_cursorIndexOfProvinceCountryName)) {
                  _tmpName_2 = null;
                } else {
                  _tmpName_2 = _cursor.getString(_cursorIndexOfProvinceCountryName);
                }
                final String _tmpCode_1;
                if (_cursor.isNull(_cursorIndexOfProvinceCountryCode)) {
                  _tmpCode_1 = null;
                } else {
                  _tmpCode_1 = _cursor.getString(_cursorIndexOfProvinceCountryCode);
                }
                final boolean _tmpIsActive_1;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfProvinceIsActive);
                _tmpIsActive_1 = _tmp_3 != 0;
                _tmpCountry_1 = new Country(_tmpId_3,_tmpName_2,_tmpCode_1,_tmpIsActive_1);
              }
              // Province is built from id, name and the possibly null Country, in that constructor
              // order.
              _tmpProvince = new Province(_tmpId_2,_tmpName_1,_tmpCountry_1);
            }
            final City _tmpCity;
            // City presence checks all fifteen city_ columns, covering its scalar fields, its
            // Province chain and its direct Country.
            final boolean _tmpCity_IsNull = _cursor.isNull(_cursorIndexOfCityId) && _cursor.isNull(_cursorIndexOfCityName) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfPointProgram) && _cursor.isNull(_cursorIndexOfEstDeliveryDays) && _cursor.isNull(_cursorIndexOfCityProvinceId) && _cursor.isNull(_cursorIndexOfCityProvinceName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfCityCountryId) && _cursor.isNull(_cursorIndexOfCityCountryName) && _cursor.isNull(_cursorIndexOfCityCountryCode) && _cursor.isNull(_cursorIndexOfCityIsActive);
            if (_tmpCity_IsNull) {
              _tmpCity = null;
            } else {
              final int _tmpId_4;
              _tmpId_4 = _cursor.getInt(_cursorIndexOfCityId);
              final String _tmpName_3;
              if (_cursor.isNull(_cursorIndexOfCityName)) {
                _tmpName_3 = null;
              } else {
                _tmpName_3 = _cursor.getString(_cursorIndexOfCityName);
              }
              final Double _tmpPrice;
              if (_cursor.isNull(_cursorIndexOfPrice)) {
                _tmpPrice = null;
              } else {
                _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
              }
              final Integer _tmpPointProgram;
              if (_cursor.isNull(_cursorIndexOfPointProgram)) {
                _tmpPointProgram = null;
              } else {
                _tmpPointProgram = _cursor.getInt(_cursorIndexOfPointProgram);
              }
              final String _tmpEstDeliveryDays;
              if (_cursor.isNull(_cursorIndexOfEstDeliveryDays)) {
                _tmpEstDeliveryDays = null;
              } else {
                _tmpEstDeliveryDays = _cursor.getString(_cursorIndexOfEstDeliveryDays);
              }
              // The City's Province and Country are rebuilt with the same all-NULL rule, from the
              // city_province_ and city_country_ columns.
              final Province _tmpProvince_1;
              final boolean _tmpProvince_1_IsNull = _cursor.isNull(_cursorIndexOfCityProvinceId) && _cursor.isNull(_cursorIndexOfCityProvinceName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfCityProvinceIsActive);
              if (_tmpProvince_1_IsNull) {
                _tmpProvince_1 = null;
              } else {
                final int _tmpId_5;
                _tmpId_5 = _cursor.getInt(_cursorIndexOfCityProvinceId);
                final String _tmpName_4;
                if (_cursor.isNull(_cursorIndexOfCityProvinceName)) {
                  _tmpName_4 = null;
                } else {
                  _tmpName_4 = _cursor.getString(_cursorIndexOfCityProvinceName);
                }
                final Country _tmpCountry_2;
                final boolean _tmpCountry_2_IsNull = _cursor.isNull(_cursorIndexOfCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfCityProvinceIsActive);
                if (_tmpCountry_2_IsNull) {
                  _tmpCountry_2 = null;
                } else {
                  final int _tmpId_6;
                  _tmpId_6 = _cursor.getInt(_cursorIndexOfCityProvinceCountryId);
                  final String _tmpName_5;
                  if (_cursor.isNull(_cursorIndexOfCityProvinceCountryName)) {
                    _tmpName_5 = null;
                  } else {
                    _tmpName_5 = _cursor.getString(_cursorIndexOfCityProvinceCountryName);
                  }
                  final String _tmpCode_2;
                  if (_cursor.isNull(_cursorIndexOfCityProvinceCountryCode)) {
                    _tmpCode_2 = null;
                  } else {
                    _tmpCode_2 = _cursor.getString(_cursorIndexOfCityProvinceCountryCode);
                  }
                  final boolean _tmpIsActive_2;
                  final int _tmp_4;
                  _tmp_4 = _cursor.getInt(_cursorIndexOfCityProvinceIsActive);
                  _tmpIsActive_2 = _tmp_4 != 0;
                  _tmpCountry_2 = new Country(_tmpId_6,_tmpName_5,_tmpCode_2,_tmpIsActive_2);
                }
                _tmpProvince_1 = new Province(_tmpId_5,_tmpName_4,_tmpCountry_2);
              }
              final Country _tmpCountry_3;
              final boolean _tmpCountry_3_IsNull = _cursor.isNull(_cursorIndexOfCityCountryId) && _cursor.isNull(_cursorIndexOfCityCountryName) && _cursor.isNull(_cursorIndexOfCityCountryCode) && _cursor.isNull(_cursorIndexOfCityIsActive);
              if (_tmpCountry_3_IsNull) {
                _tmpCountry_3 = null;
              } else {
                final int _tmpId_7;
                _tmpId_7 = _cursor.getInt(_cursorIndexOfCityCountryId);
                final String _tmpName_6;
                if (_cursor.isNull(_cursorIndexOfCityCountryName)) {
                  _tmpName_6 = null;
                } else {
                  _tmpName_6 = _cursor.getString(_cursorIndexOfCityCountryName);
                }
                final String _tmpCode_3;
                if (_cursor.isNull(_cursorIndexOfCityCountryCode)) {
                  _tmpCode_3 = null;
                } else {
                  _tmpCode_3 = _cursor.getString(_cursorIndexOfCityCountryCode);
                }
                final boolean _tmpIsActive_3;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfCityIsActive);
                _tmpIsActive_3 = _tmp_5 != 0;
                _tmpCountry_3 = new Country(_tmpId_7,_tmpName_6,_tmpCode_3,_tmpIsActive_3);
              }
              // City constructor order is id, name, price, pointProgram, estDeliveryDays,
              // province, country; price and pointProgram stay null when their columns are NULL.
              _tmpCity = new City(_tmpId_4,_tmpName_3,_tmpPrice,_tmpPointProgram,_tmpEstDeliveryDays,_tmpProvince_1,_tmpCountry_3);
            }
            final District _tmpDistrict;
            // District presence spans eighteen columns: its own three plus the fifteen of its
            // nested City.
            final boolean _tmpDistrict_IsNull = _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfIsActive_1) && _cursor.isNull(_cursorIndexOfDistrictCityId) && _cursor.isNull(_cursorIndexOfDistrictCityName) && _cursor.isNull(_cursorIndexOfDistrictCityPrice) && _cursor.isNull(_cursorIndexOfDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityIsActive);
            if (_tmpDistrict_IsNull) {
              _tmpDistrict = null;
            } else {
              final int _tmpId_8;
              _tmpId_8 = _cursor.getInt(_cursorIndexOfId_1);
              final String _tmpName_7;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName_7 = null;
              } else {
                _tmpName_7 = _cursor.getString(_cursorIndexOfName);
              }
              final boolean _tmpIsActive_4;
              final int _tmp_6;
              // District isActive reads NULL as 0 and so as false only if the District was
              // detected through other columns; on the write side a present District always stores
              // 0 or 1 here.
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsActive_1);
              _tmpIsActive_4 = _tmp_6 != 0;
              // The District's City is rebuilt from the district_city_ columns with the same
              // fifteen-column presence test used for the top-level City.
              final City _tmpCity_1;
              final boolean _tmpCity_1_IsNull = _cursor.isNull(_cursorIndexOfDistrictCityId) && _cursor.isNull(_cursorIndexOfDistrictCityName) && _cursor.isNull(_cursorIndexOfDistrictCityPrice) && _cursor.isNull(_cursorIndexOfDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityIsActive);
              if (_tmpCity_1_IsNull) {
                _tmpCity_1 = null;
              } else {
                final int _tmpId_9;
                _tmpId_9 = _cursor.getInt(_cursorIndexOfDistrictCityId);
                final String _tmpName_8;
                if (_cursor.isNull(_cursorIndexOfDistrictCityName)) {
                  _tmpName_8 = null;
                } else {
                  _tmpName_8 = _cursor.getString(_cursorIndexOfDistrictCityName);
                }
                final Double _tmpPrice_1;
                if (_cursor.isNull(_cursorIndexOfDistrictCityPrice)) {
                  _tmpPrice_1 = null;
                } else {
                  _tmpPrice_1 = _cursor.getDouble(_cursorIndexOfDistrictCityPrice);
                }
                final Integer _tmpPointProgram_1;
                if (_cursor.isNull(_cursorIndexOfDistrictCityPointProgram)) {
                  _tmpPointProgram_1 = null;
                } else {
                  _tmpPointProgram_1 = _cursor.getInt(_cursorIndexOfDistrictCityPointProgram);
                }
                final String _tmpEstDeliveryDays_1;
                if (_cursor.isNull(_cursorIndexOfDistrictCityEstDeliveryDays)) {
                  _tmpEstDeliveryDays_1 = null;
                } else {
                  _tmpEstDeliveryDays_1 = _cursor.getString(_cursorIndexOfDistrictCityEstDeliveryDays);
                }
                final Province _tmpProvince_2;
                final boolean _tmpProvince_2_IsNull = _cursor.isNull(_cursorIndexOfDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceIsActive);
                if (_tmpProvince_2_IsNull) {
                  _tmpProvince_2 = null;
                } else {
                  final int _tmpId_10;
                  _tmpId_10 = _cursor.getInt(_cursorIndexOfDistrictCityProvinceId);
                  final String _tmpName_9;
                  if (_cursor.isNull(_cursorIndexOfDistrictCityProvinceName)) {
                    _tmpName_9 = null;
                  } else {
                    _tmpName_9 = _cursor.getString(_cursorIndexOfDistrictCityProvinceName);
                  }
                  final Country _tmpCountry_4;
                  final boolean _tmpCountry_4_IsNull = _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceIsActive);
                  if (_tmpCountry_4_IsNull) {
                    _tmpCountry_4 = null;
                  } else {
                    final int _tmpId_11;
                    _tmpId_11 = _cursor.getInt(_cursorIndexOfDistrictCityProvinceCountryId);
                    final String _tmpName_10;
                    if (_cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName)) {
                      _tmpName_10 = null;
                    } else {
                      _tmpName_10 = _cursor.getString(_cursorIndexOfDistrictCityProvinceCountryName);
                    }
                    final String _tmpCode_4;
                    if (_cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode)) {
                      _tmpCode_4 = null;
                    } else {
                      _tmpCode_4 = _cursor.getString(_cursorIndexOfDistrictCityProvinceCountryCode);
                    }
                    final boolean _tmpIsActive_5;
                    final int _tmp_7;
                    _tmp_7 = _cursor.getInt(_cursorIndexOfDistrictCityProvinceIsActive);
                    _tmpIsActive_5 = _tmp_7 != 0;
                    _tmpCountry_4 = new Country(_tmpId_11,_tmpName_10,_tmpCode_4,_tmpIsActive_5);
                  }
                  _tmpProvince_2 = new Province(_tmpId_10,_tmpName_9,_tmpCountry_4);
                }
                final Country _tmpCountry_5;
                final boolean _tmpCountry_5_IsNull = _cursor.isNull(_cursorIndexOfDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityIsActive);
                if (_tmpCountry_5_IsNull) {
                  _tmpCountry_5 = null;
                } else {
                  final int _tmpId_12;
                  _tmpId_12 = _cursor.getInt(_cursorIndexOfDistrictCityCountryId);
                  final String _tmpName_11;
                  if (_cursor.isNull(_cursorIndexOfDistrictCityCountryName)) {
                    _tmpName_11 = null;
                  } else {
                    _tmpName_11 = _cursor.getString(_cursorIndexOfDistrictCityCountryName);
                  }
                  final String _tmpCode_5;
                  if (_cursor.isNull(_cursorIndexOfDistrictCityCountryCode)) {
                    _tmpCode_5 = null;
                  } else {
                    _tmpCode_5 = _cursor.getString(_cursorIndexOfDistrictCityCountryCode);
                  }
                  final boolean _tmpIsActive_6;
                  final int _tmp_8;
                  _tmp_8 = _cursor.getInt(_cursorIndexOfDistrictCityIsActive);
                  _tmpIsActive_6 = _tmp_8 != 0;
                  _tmpCountry_5 = new Country(_tmpId_12,_tmpName_11,_tmpCode_5,_tmpIsActive_6);
                }
                _tmpCity_1 = new City(_tmpId_9,_tmpName_8,_tmpPrice_1,_tmpPointProgram_1,_tmpEstDeliveryDays_1,_tmpProvince_2,_tmpCountry_5);
              }
              // District constructor order is id, name, isActive, city; the City argument is null
              // when all fifteen district_city_ columns are NULL.
              _tmpDistrict = new District(_tmpId_8,_tmpName_7,_tmpIsActive_4,_tmpCity_1);
            }
            final SubDistrict _tmpSubDistrict;
            // SubDistrict presence spans all twenty-two subDistrict_ columns, the four of its own
            // plus the eighteen of its District chain.
            final boolean _tmpSubDistrict_IsNull = _cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfIsActive_2) && _cursor.isNull(_cursorIndexOfPostCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPrice) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityIsActive);
            if (_tmpSubDistrict_IsNull) {
              _tmpSubDistrict = null;
            } else {
              final int _tmpId_13;
              _tmpId_13 = _cursor.getInt(_cursorIndexOfId_2);
              final String _tmpName_12;
              if (_cursor.isNull(_cursorIndexOfName_1)) {
                _tmpName_12 = null;
              } else {
                _tmpName_12 = _cursor.getString(_cursorIndexOfName_1);
              }
              final boolean _tmpIsActive_7;
              final int _tmp_9;
              // SubDistrict isActive is read as an int and mapped to true when non-zero, like
              // every other isActive column.
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsActive_2);
              _tmpIsActive_7 = _tmp_9 != 0;
              final String _tmpPostCode;
              if (_cursor.isNull(_cursorIndexOfPostCode)) {
                _tmpPostCode = null;
              } else {
                _tmpPostCode = _cursor.getString(_cursorIndexOfPostCode);
              }
              // The District inside the SubDistrict, and below it a City, Province and Country,
              // are rebuilt with the same rules from the subDistrict_district_ columns.
              final District _tmpDistrict_1;
              final boolean _tmpDistrict_1_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPrice) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityIsActive);
              if (_tmpDistrict_1_IsNull) {
                _tmpDistrict_1 = null;
              } else {
                final int _tmpId_14;
                _tmpId_14 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictId);
                final String _tmpName_13;
                if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictName)) {
                  _tmpName_13 = null;
                } else {
                  _tmpName_13 = _cursor.getString(_cursorIndexOfSubDistrictDistrictName);
                }
                final boolean _tmpIsActive_8;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictIsActive);
                _tmpIsActive_8 = _tmp_10 != 0;
                final City _tmpCity_2;
                final boolean _tmpCity_2_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPrice) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityIsActive);
                if (_tmpCity_2_IsNull) {
                  _tmpCity_2 = null;
                } else {
                  final int _tmpId_15;
                  _tmpId_15 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityId);
                  final String _tmpName_14;
                  if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityName)) {
                    _tmpName_14 = null;
                  } else {
                    _tmpName_14 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityName);
                  }
                  final Double _tmpPrice_2;
                  if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPrice)) {
                    _tmpPrice_2 = null;
                  } else {
                    _tmpPrice_2 = _cursor.getDouble(_cursorIndexOfSubDistrictDistrictCityPrice);
                  }
                  final Integer _tmpPointProgram_2;
                  if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPointProgram)) {
                    _tmpPointProgram_2 = null;
                  } else {
                    _tmpPointProgram_2 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityPointProgram);
                  }
                  final String _tmpEstDeliveryDays_2;
                  if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays)) {
                    _tmpEstDeliveryDays_2 = null;
                  } else {
                    _tmpEstDeliveryDays_2 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays);
                  }
                  final Province _tmpProvince_3;
                  final boolean _tmpProvince_3_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive);
                  if (_tmpProvince_3_IsNull) {
                    _tmpProvince_3 = null;
                  } else {
                    final int _tmpId_16;
                    _tmpId_16 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityProvinceId);
                    final String _tmpName_15;
                    if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName)) {
                      _tmpName_15 = null;
                    } else {
                      _tmpName_15 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityProvinceName);
                    }
                    final Country _tmpCountry_6;
                    final boolean _tmpCountry_6_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive);
                    if (_tmpCountry_6_IsNull) {
                      _tmpCountry_6 = null;
                    } else {
                      final int _tmpId_17;
                      _tmpId_17 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId);
                      final String _tmpName_16;
                      if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName)) {
                        _tmpName_16 = null;
                      } else {
                        _tmpName_16 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName);
                      }
                      final String _tmpCode_6;
                      if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode)) {
                        _tmpCode_6 = null;
                      } else {
                        _tmpCode_6 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode);
                      }
                      final boolean _tmpIsActive_9;
                      final int _tmp_11;
                      _tmp_11 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive);
                      _tmpIsActive_9 = _tmp_11 != 0;
                      _tmpCountry_6 = new Country(_tmpId_17,_tmpName_16,_tmpCode_6,_tmpIsActive_9);
                    }
                    _tmpProvince_3 = new Province(_tmpId_16,_tmpName_15,_tmpCountry_6);
                  }
                  final Country _tmpCountry_7;
                  final boolean _tmpCountry_7_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityIsActive);
                  if (_tmpCountry_7_IsNull) {
                    _tmpCountry_7 = null;
                  } else {
                    final int _tmpId_18;
                    _tmpId_18 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityCountryId);
                    final String _tmpName_17;
                    if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName)) {
                      _tmpName_17 = null;
                    } else {
                      _tmpName_17 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityCountryName);
                    }
                    final String _tmpCode_7;
                    if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode)) {
                      _tmpCode_7 = null;
                    } else {
                      _tmpCode_7 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityCountryCode);
                    }
                    final boolean _tmpIsActive_10;
                    final int _tmp_12;
                    _tmp_12 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityIsActive);
                    _tmpIsActive_10 = _tmp_12 != 0;
                    _tmpCountry_7 = new Country(_tmpId_18,_tmpName_17,_tmpCode_7,_tmpIsActive_10);
                  }
                  _tmpCity_2 = new City(_tmpId_15,_tmpName_14,_tmpPrice_2,_tmpPointProgram_2,_tmpEstDeliveryDays_2,_tmpProvince_3,_tmpCountry_7);
                }
                _tmpDistrict_1 = new District(_tmpId_14,_tmpName_13,_tmpIsActive_8,_tmpCity_2);
              }
              // SubDistrict constructor order is id, name, isActive, postCode, district.
              _tmpSubDistrict = new SubDistrict(_tmpId_13,_tmpName_12,_tmpIsActive_7,_tmpPostCode,_tmpDistrict_1);
            }
            // The ShippingAddress constructor takes its arguments in an order unlike the table's:
            // the Country object sits between provinceId and countryId, and Province, City,
            // District and SubDistrict come before createdAt. Any change to the entity's
            // constructor must be mirrored here and in loadAddressList.
            _item = new ShippingAddress(_tmpId,_tmpAddress,_tmpAddressType,_tmpCityText,_tmpAddressCityId,_tmpAreaId,_tmpSuburbId,_tmpAddressProvinceId,_tmpCountry,_tmpAddressCountryId,_tmpProvince,_tmpCity,_tmpDistrict,_tmpSubDistrict,_tmpCreatedAt,_tmpDefaultAddress,_tmpIsSelected,_tmpPhone,_tmpRecipientName,_tmpUserId,_tmpZipcode,_tmpEmail,_tmpLatitude,_tmpLongitude);
            _result.add(_item);
          }
          // The whole list is built before returning, so observers receive one complete snapshot
          // per recomputation.
          return _result;
        } finally {
          // The cursor is closed even if mapping throws, for example when a column is missing; the
          // statement itself is not released here because later recomputations reuse it.
          _cursor.close();
        }
      }

      // The query statement shared by every recomputation is handed back only when this callable
      // object is finalized by the garbage collector, once the LiveData no longer refers to it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * One-shot suspend read that returns the addresses with a non-zero cityId; unlike getAddresses
   * it does not observe later changes and yields a fresh list per call.
   */
  @Override
  public Object loadAddressList(final Continuation<? super List<ShippingAddress>> continuation) {
    // Rows whose cityId is 0 are left out; since the insert side always binds a number into
    // cityId, every other stored address is returned.
    final String _sql = "SELECT * FROM ShippingAddress WHERE cityId != 0 OR cityId != null";
    // The statement is acquired per call and released in the finally block below, so nothing is
    // held after the list is returned.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Cancellation signal handed to CoroutinesRoom.execute, tying the query's lifetime to the
    // calling coroutine.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs the read without a transaction context, since it only reads.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ShippingAddress>>() {
      @Override
      public List<ShippingAddress> call() throws Exception {
        // The query itself is started without the cancellation signal; the cursor is used as
        // returned and not copied.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column lookup by name, identical to getAddresses; the two readers must be kept in step
          // whenever a column is added, renamed or removed.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfAddressType = CursorUtil.getColumnIndexOrThrow(_cursor, "addressType");
          final int _cursorIndexOfCityText = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
          final int _cursorIndexOfAddressCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "cityId");
          final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "areaId");
          final int _cursorIndexOfSuburbId = CursorUtil.getColumnIndexOrThrow(_cursor, "suburbId");
          final int _cursorIndexOfAddressProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "provinceId");
          final int _cursorIndexOfAddressCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "countryId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final int _cursorIndexOfDefaultAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultAddress");
          final int _cursorIndexOfSelected = CursorUtil.getColumnIndexOrThrow(_cursor, "isSelected");
          final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
          final int _cursorIndexOfRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfZipcode = CursorUtil.getColumnIndexOrThrow(_cursor, "zipcode");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
          final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
          final int _cursorIndexOfCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "country_id");
          final int _cursorIndexOfCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "country_name");
          final int _cursorIndexOfCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "country_code");
          final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "country_isActive");
          final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
          final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
          final int _cursorIndexOfProvinceCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_country_id");
          final int _cursorIndexOfProvinceCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_country_name");
          final int _cursorIndexOfProvinceCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "province_country_code");
          final int _cursorIndexOfProvinceIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "province_country_isActive");
          final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
          final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
          final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "city_price");
          final int _cursorIndexOfPointProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "city_pointProgram");
          final int _cursorIndexOfEstDeliveryDays = CursorUtil.getColumnIndexOrThrow(_cursor, "city_estDeliveryDays");
          final int _cursorIndexOfCityProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_id");
          final int _cursorIndexOfCityProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_name");
          final int _cursorIndexOfCityProvinceCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_country_id");
          final int _cursorIndexOfCityProvinceCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_country_name");
          final int _cursorIndexOfCityProvinceCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_country_code");
          final int _cursorIndexOfCityProvinceIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "city_province_country_isActive");
          final int _cursorIndexOfCityCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_country_id");
          final int _cursorIndexOfCityCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_country_name");
          final int _cursorIndexOfCityCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "city_country_code");
          final int _cursorIndexOfCityIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "city_country_isActive");
          final int _cursorIndexOfId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "district_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_name");
          final int _cursorIndexOfIsActive_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "district_isActive");
          final int _cursorIndexOfDistrictCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_id");
          final int _cursorIndexOfDistrictCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_name");
          final int _cursorIndexOfDistrictCityPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_price");
          final int _cursorIndexOfDistrictCityPointProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_pointProgram");
          final int _cursorIndexOfDistrictCityEstDeliveryDays = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_estDeliveryDays");
          final int _cursorIndexOfDistrictCityProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_id");
          final int _cursorIndexOfDistrictCityProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_name");
          final int _cursorIndexOfDistrictCityProvinceCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_country_id");
          final int _cursorIndexOfDistrictCityProvinceCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_country_name");
          final int _cursorIndexOfDistrictCityProvinceCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_country_code");
          final int _cursorIndexOfDistrictCityProvinceIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_province_country_isActive");
          final int _cursorIndexOfDistrictCityCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_country_id");
          final int _cursorIndexOfDistrictCityCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_country_name");
          final int _cursorIndexOfDistrictCityCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_country_code");
          final int _cursorIndexOfDistrictCityIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "district_city_country_isActive");
          final int _cursorIndexOfId_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_id");
          final int _cursorIndexOfName_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_name");
          final int _cursorIndexOfIsActive_2 = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_isActive");
          final int _cursorIndexOfPostCode = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_postCode");
          final int _cursorIndexOfSubDistrictDistrictId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_id");
          final int _cursorIndexOfSubDistrictDistrictName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_name");
          final int _cursorIndexOfSubDistrictDistrictIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_isActive");
          final int _cursorIndexOfSubDistrictDistrictCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_id");
          final int _cursorIndexOfSubDistrictDistrictCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_name");
          final int _cursorIndexOfSubDistrictDistrictCityPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_price");
          final int _cursorIndexOfSubDistrictDistrictCityPointProgram = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_pointProgram");
          final int _cursorIndexOfSubDistrictDistrictCityEstDeliveryDays = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_estDeliveryDays");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_id");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_name");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_country_id");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_country_name");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_country_code");
          final int _cursorIndexOfSubDistrictDistrictCityProvinceIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_province_country_isActive");
          final int _cursorIndexOfSubDistrictDistrictCityCountryId = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_country_id");
          final int _cursorIndexOfSubDistrictDistrictCityCountryName = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_country_name");
          final int _cursorIndexOfSubDistrictDistrictCityCountryCode = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_country_code");
          final int _cursorIndexOfSubDistrictDistrictCityIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "subDistrict_district_city_country_isActive");
          // Pre-sized result; a table with no matching rows gives an empty list.
          final List<ShippingAddress> _result = new ArrayList<ShippingAddress>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ShippingAddress _item;
            final int _tmpId;
            // Row mapping from here on follows the same rules as getAddresses: primitive ids read
            // directly, nullable scalars kept null, three-state Booleans decoded from 0, 1 or
            // NULL.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpAddress;
            if (_cursor.isNull(_cursorIndexOfAddress)) {
              _tmpAddress = null;
            } else {
              _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            }
            final String _tmpAddressType;
            if (_cursor.isNull(_cursorIndexOfAddressType)) {
              _tmpAddressType = null;
            } else {
              _tmpAddressType = _cursor.getString(_cursorIndexOfAddressType);
            }
            final String _tmpCityText;
            if (_cursor.isNull(_cursorIndexOfCityText)) {
              _tmpCityText = null;
            } else {
              _tmpCityText = _cursor.getString(_cursorIndexOfCityText);
            }
            final int _tmpAddressCityId;
            _tmpAddressCityId = _cursor.getInt(_cursorIndexOfAddressCityId);
            final Integer _tmpAreaId;
            if (_cursor.isNull(_cursorIndexOfAreaId)) {
              _tmpAreaId = null;
            } else {
              _tmpAreaId = _cursor.getInt(_cursorIndexOfAreaId);
            }
            final Integer _tmpSuburbId;
            if (_cursor.isNull(_cursorIndexOfSuburbId)) {
              _tmpSuburbId = null;
            } else {
              _tmpSuburbId = _cursor.getInt(_cursorIndexOfSuburbId);
            }
            final Integer _tmpAddressProvinceId;
            if (_cursor.isNull(_cursorIndexOfAddressProvinceId)) {
              _tmpAddressProvinceId = null;
            } else {
              _tmpAddressProvinceId = _cursor.getInt(_cursorIndexOfAddressProvinceId);
            }
            final Integer _tmpAddressCountryId;
            if (_cursor.isNull(_cursorIndexOfAddressCountryId)) {
              _tmpAddressCountryId = null;
            } else {
              _tmpAddressCountryId = _cursor.getInt(_cursorIndexOfAddressCountryId);
            }
            final String _tmpCreatedAt;
            if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
              _tmpCreatedAt = null;
            } else {
              _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
            }
            // defaultAddress and isSelected are read as nullable Integers first so NULL can stay
            // null instead of collapsing to false.
            final Boolean _tmpDefaultAddress;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfDefaultAddress)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfDefaultAddress);
            }
            if (_tmp == null) {
              _tmpDefaultAddress = null;
            } else {
              _tmpDefaultAddress = _tmp != 0;
            }
            final Boolean _tmpIsSelected;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSelected)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfSelected);
            }
            if (_tmp_1 == null) {
              _tmpIsSelected = null;
            } else {
              _tmpIsSelected = _tmp_1 != 0;
            }
            final String _tmpPhone;
            if (_cursor.isNull(_cursorIndexOfPhone)) {
              _tmpPhone = null;
            } else {
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
            }
            final String _tmpRecipientName;
            if (_cursor.isNull(_cursorIndexOfRecipientName)) {
              _tmpRecipientName = null;
            } else {
              _tmpRecipientName = _cursor.getString(_cursorIndexOfRecipientName);
            }
            final Integer _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            }
            final String _tmpZipcode;
            if (_cursor.isNull(_cursorIndexOfZipcode)) {
              _tmpZipcode = null;
            } else {
              _tmpZipcode = _cursor.getString(_cursorIndexOfZipcode);
            }
            final String _tmpEmail;
            if (_cursor.isNull(_cursorIndexOfEmail)) {
              _tmpEmail = null;
            } else {
              _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            }
            final Double _tmpLatitude;
            if (_cursor.isNull(_cursorIndexOfLatitude)) {
              _tmpLatitude = null;
            } else {
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
            }
            final Double _tmpLongitude;
            if (_cursor.isNull(_cursorIndexOfLongitude)) {
              _tmpLongitude = null;
            } else {
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
            }
            final Country _tmpCountry;
            // The top-level Country is null only when all four country_ columns are NULL, as in
            // the observable reader.
            final boolean _tmpCountry_IsNull = _cursor.isNull(_cursorIndexOfCountryId) && _cursor.isNull(_cursorIndexOfCountryName) && _cursor.isNull(_cursorIndexOfCountryCode) && _cursor.isNull(_cursorIndexOfIsActive);
            if (_tmpCountry_IsNull) {
              _tmpCountry = null;
            } else {
              final int _tmpId_1;
              _tmpId_1 = _cursor.getInt(_cursorIndexOfCountryId);
              final String _tmpName;
              if (_cursor.isNull(_cursorIndexOfCountryName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfCountryName);
              }
              final String _tmpCode;
              if (_cursor.isNull(_cursorIndexOfCountryCode)) {
                _tmpCode = null;
              } else {
                _tmpCode = _cursor.getString(_cursorIndexOfCountryCode);
              }
              final boolean _tmpIsActive;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfIsActive);
              _tmpIsActive = _tmp_2 != 0;
              _tmpCountry = new Country(_tmpId_1,_tmpName,_tmpCode,_tmpIsActive);
            }
            final Province _tmpProvince;
            final boolean _tmpProvince_IsNull = _cursor.isNull(_cursorIndexOfProvinceId) && _cursor.isNull(_cursorIndexOfProvinceName) && _cursor.isNull(_cursorIndexOfProvinceCountryId) && _cursor.isNull(_cursorIndexOfProvinceCountryName) && _cursor.isNull(_cursorIndexOfProvinceCountryCode) && _cursor.isNull(_cursorIndexOfProvinceIsActive);
            if (_tmpProvince_IsNull) {
              _tmpProvince = null;
            } else {
              final int _tmpId_2;
              _tmpId_2 = _cursor.getInt(_cursorIndexOfProvinceId);
              final String _tmpName_1;
              if (_cursor.isNull(_cursorIndexOfProvinceName)) {
                _tmpName_1 = null;
              } else {
                _tmpName_1 = _cursor.getString(_cursorIndexOfProvinceName);
              }
              final Country _tmpCountry_1;
              final boolean _tmpCountry_1_IsNull = _cursor.isNull(_cursorIndexOfProvinceCountryId) && _cursor.isNull(_cursorIndexOfProvinceCountryName) && _cursor.isNull(_cursorIndexOfProvinceCountryCode) && _cursor.isNull(_cursorIndexOfProvinceIsActive);
              if (_tmpCountry_1_IsNull) {
                _tmpCountry_1 = null;
              } else {
                final int _tmpId_3;
                _tmpId_3 = _cursor.getInt(_cursorIndexOfProvinceCountryId);
                final String _tmpName_2;
                if (_cursor.isNull(_cursorIndexOfProvinceCountryName)) {
                  _tmpName_2 = null;
                } else {
                  _tmpName_2 = _cursor.getString(_cursorIndexOfProvinceCountryName);
                }
                final String _tmpCode_1;
                if (_cursor.isNull(_cursorIndexOfProvinceCountryCode)) {
                  _tmpCode_1 = null;
                } else {
                  _tmpCode_1 = _cursor.getString(_cursorIndexOfProvinceCountryCode);
                }
                final boolean _tmpIsActive_1;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfProvinceIsActive);
                _tmpIsActive_1 = _tmp_3 != 0;
                _tmpCountry_1 = new Country(_tmpId_3,_tmpName_2,_tmpCode_1,_tmpIsActive_1);
              }
              _tmpProvince = new Province(_tmpId_2,_tmpName_1,_tmpCountry_1);
            }
            final City _tmpCity;
            // City presence again covers all fifteen city_ columns, so a City stored with only a
            // Province chain is still rebuilt.
            final boolean _tmpCity_IsNull = _cursor.isNull(_cursorIndexOfCityId) && _cursor.isNull(_cursorIndexOfCityName) && _cursor.isNull(_cursorIndexOfPrice) && _cursor.isNull(_cursorIndexOfPointProgram) && _cursor.isNull(_cursorIndexOfEstDeliveryDays) && _cursor.isNull(_cursorIndexOfCityProvinceId) && _cursor.isNull(_cursorIndexOfCityProvinceName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfCityCountryId) && _cursor.isNull(_cursorIndexOfCityCountryName) && _cursor.isNull(_cursorIndexOfCityCountryCode) && _cursor.isNull(_cursorIndexOfCityIsActive);
            if (_tmpCity_IsNull) {
              _tmpCity = null;
            } else {
              final int _tmpId_4;
              _tmpId_4 = _cursor.getInt(_cursorIndexOfCityId);
              final String _tmpName_3;
              if (_cursor.isNull(_cursorIndexOfCityName)) {
                _tmpName_3 = null;
              } else {
                _tmpName_3 = _cursor.getString(_cursorIndexOfCityName);
              }
              final Double _tmpPrice;
              if (_cursor.isNull(_cursorIndexOfPrice)) {
                _tmpPrice = null;
              } else {
                _tmpPrice = _cursor.getDouble(_cursorIndexOfPrice);
              }
              final Integer _tmpPointProgram;
              if (_cursor.isNull(_cursorIndexOfPointProgram)) {
                _tmpPointProgram = null;
              } else {
                _tmpPointProgram = _cursor.getInt(_cursorIndexOfPointProgram);
              }
              final String _tmpEstDeliveryDays;
              if (_cursor.isNull(_cursorIndexOfEstDeliveryDays)) {
                _tmpEstDeliveryDays = null;
              } else {
                _tmpEstDeliveryDays = _cursor.getString(_cursorIndexOfEstDeliveryDays);
              }
              final Province _tmpProvince_1;
              final boolean _tmpProvince_1_IsNull = _cursor.isNull(_cursorIndexOfCityProvinceId) && _cursor.isNull(_cursorIndexOfCityProvinceName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfCityProvinceIsActive);
              if (_tmpProvince_1_IsNull) {
                _tmpProvince_1 = null;
              } else {
                final int _tmpId_5;
                _tmpId_5 = _cursor.getInt(_cursorIndexOfCityProvinceId);
                final String _tmpName_4;
                if (_cursor.isNull(_cursorIndexOfCityProvinceName)) {
                  _tmpName_4 = null;
                } else {
                  _tmpName_4 = _cursor.getString(_cursorIndexOfCityProvinceName);
                }
                final Country _tmpCountry_2;
                final boolean _tmpCountry_2_IsNull = _cursor.isNull(_cursorIndexOfCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfCityProvinceIsActive);
                if (_tmpCountry_2_IsNull) {
                  _tmpCountry_2 = null;
                } else {
                  final int _tmpId_6;
                  _tmpId_6 = _cursor.getInt(_cursorIndexOfCityProvinceCountryId);
                  final String _tmpName_5;
                  if (_cursor.isNull(_cursorIndexOfCityProvinceCountryName)) {
                    _tmpName_5 = null;
                  } else {
                    _tmpName_5 = _cursor.getString(_cursorIndexOfCityProvinceCountryName);
                  }
                  final String _tmpCode_2;
                  if (_cursor.isNull(_cursorIndexOfCityProvinceCountryCode)) {
                    _tmpCode_2 = null;
                  } else {
                    _tmpCode_2 = _cursor.getString(_cursorIndexOfCityProvinceCountryCode);
                  }
                  final boolean _tmpIsActive_2;
                  final int _tmp_4;
                  _tmp_4 = _cursor.getInt(_cursorIndexOfCityProvinceIsActive);
                  _tmpIsActive_2 = _tmp_4 != 0;
                  _tmpCountry_2 = new Country(_tmpId_6,_tmpName_5,_tmpCode_2,_tmpIsActive_2);
                }
                _tmpProvince_1 = new Province(_tmpId_5,_tmpName_4,_tmpCountry_2);
              }
              final Country _tmpCountry_3;
              final boolean _tmpCountry_3_IsNull = _cursor.isNull(_cursorIndexOfCityCountryId) && _cursor.isNull(_cursorIndexOfCityCountryName) && _cursor.isNull(_cursorIndexOfCityCountryCode) && _cursor.isNull(_cursorIndexOfCityIsActive);
              if (_tmpCountry_3_IsNull) {
                _tmpCountry_3 = null;
              } else {
                final int _tmpId_7;
                _tmpId_7 = _cursor.getInt(_cursorIndexOfCityCountryId);
                final String _tmpName_6;
                if (_cursor.isNull(_cursorIndexOfCityCountryName)) {
                  _tmpName_6 = null;
                } else {
                  _tmpName_6 = _cursor.getString(_cursorIndexOfCityCountryName);
                }
                final String _tmpCode_3;
                if (_cursor.isNull(_cursorIndexOfCityCountryCode)) {
                  _tmpCode_3 = null;
                } else {
                  _tmpCode_3 = _cursor.getString(_cursorIndexOfCityCountryCode);
                }
                final boolean _tmpIsActive_3;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfCityIsActive);
                _tmpIsActive_3 = _tmp_5 != 0;
                _tmpCountry_3 = new Country(_tmpId_7,_tmpName_6,_tmpCode_3,_tmpIsActive_3);
              }
              _tmpCity = new City(_tmpId_4,_tmpName_3,_tmpPrice,_tmpPointProgram,_tmpEstDeliveryDays,_tmpProvince_1,_tmpCountry_3);
            }
            final District _tmpDistrict;
            // District presence covers eighteen columns, its own plus those of its City.
            final boolean _tmpDistrict_IsNull = _cursor.isNull(_cursorIndexOfId_1) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfIsActive_1) && _cursor.isNull(_cursorIndexOfDistrictCityId) && _cursor.isNull(_cursorIndexOfDistrictCityName) && _cursor.isNull(_cursorIndexOfDistrictCityPrice) && _cursor.isNull(_cursorIndexOfDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityIsActive);
            if (_tmpDistrict_IsNull) {
              _tmpDistrict = null;
            } else {
              final int _tmpId_8;
              _tmpId_8 = _cursor.getInt(_cursorIndexOfId_1);
              final String _tmpName_7;
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName_7 = null;
              } else {
                _tmpName_7 = _cursor.getString(_cursorIndexOfName);
              }
              final boolean _tmpIsActive_4;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfIsActive_1);
              _tmpIsActive_4 = _tmp_6 != 0;
              final City _tmpCity_1;
              final boolean _tmpCity_1_IsNull = _cursor.isNull(_cursorIndexOfDistrictCityId) && _cursor.isNull(_cursorIndexOfDistrictCityName) && _cursor.isNull(_cursorIndexOfDistrictCityPrice) && _cursor.isNull(_cursorIndexOfDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityIsActive);
              if (_tmpCity_1_IsNull) {
                _tmpCity_1 = null;
              } else {
                final int _tmpId_9;
                _tmpId_9 = _cursor.getInt(_cursorIndexOfDistrictCityId);
                final String _tmpName_8;
                if (_cursor.isNull(_cursorIndexOfDistrictCityName)) {
                  _tmpName_8 = null;
                } else {
                  _tmpName_8 = _cursor.getString(_cursorIndexOfDistrictCityName);
                }
                final Double _tmpPrice_1;
                if (_cursor.isNull(_cursorIndexOfDistrictCityPrice)) {
                  _tmpPrice_1 = null;
                } else {
                  _tmpPrice_1 = _cursor.getDouble(_cursorIndexOfDistrictCityPrice);
                }
                final Integer _tmpPointProgram_1;
                if (_cursor.isNull(_cursorIndexOfDistrictCityPointProgram)) {
                  _tmpPointProgram_1 = null;
                } else {
                  _tmpPointProgram_1 = _cursor.getInt(_cursorIndexOfDistrictCityPointProgram);
                }
                final String _tmpEstDeliveryDays_1;
                if (_cursor.isNull(_cursorIndexOfDistrictCityEstDeliveryDays)) {
                  _tmpEstDeliveryDays_1 = null;
                } else {
                  _tmpEstDeliveryDays_1 = _cursor.getString(_cursorIndexOfDistrictCityEstDeliveryDays);
                }
                final Province _tmpProvince_2;
                final boolean _tmpProvince_2_IsNull = _cursor.isNull(_cursorIndexOfDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceIsActive);
                if (_tmpProvince_2_IsNull) {
                  _tmpProvince_2 = null;
                } else {
                  final int _tmpId_10;
                  _tmpId_10 = _cursor.getInt(_cursorIndexOfDistrictCityProvinceId);
                  final String _tmpName_9;
                  if (_cursor.isNull(_cursorIndexOfDistrictCityProvinceName)) {
                    _tmpName_9 = null;
                  } else {
                    _tmpName_9 = _cursor.getString(_cursorIndexOfDistrictCityProvinceName);
                  }
                  final Country _tmpCountry_4;
                  final boolean _tmpCountry_4_IsNull = _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityProvinceIsActive);
                  if (_tmpCountry_4_IsNull) {
                    _tmpCountry_4 = null;
                  } else {
                    final int _tmpId_11;
                    _tmpId_11 = _cursor.getInt(_cursorIndexOfDistrictCityProvinceCountryId);
                    final String _tmpName_10;
                    if (_cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryName)) {
                      _tmpName_10 = null;
                    } else {
                      _tmpName_10 = _cursor.getString(_cursorIndexOfDistrictCityProvinceCountryName);
                    }
                    final String _tmpCode_4;
                    if (_cursor.isNull(_cursorIndexOfDistrictCityProvinceCountryCode)) {
                      _tmpCode_4 = null;
                    } else {
                      _tmpCode_4 = _cursor.getString(_cursorIndexOfDistrictCityProvinceCountryCode);
                    }
                    final boolean _tmpIsActive_5;
                    final int _tmp_7;
                    _tmp_7 = _cursor.getInt(_cursorIndexOfDistrictCityProvinceIsActive);
                    _tmpIsActive_5 = _tmp_7 != 0;
                    _tmpCountry_4 = new Country(_tmpId_11,_tmpName_10,_tmpCode_4,_tmpIsActive_5);
                  }
                  _tmpProvince_2 = new Province(_tmpId_10,_tmpName_9,_tmpCountry_4);
                }
                final Country _tmpCountry_5;
                final boolean _tmpCountry_5_IsNull = _cursor.isNull(_cursorIndexOfDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfDistrictCityIsActive);
                if (_tmpCountry_5_IsNull) {
                  _tmpCountry_5 = null;
                } else {
                  final int _tmpId_12;
                  _tmpId_12 = _cursor.getInt(_cursorIndexOfDistrictCityCountryId);
                  final String _tmpName_11;
                  if (_cursor.isNull(_cursorIndexOfDistrictCityCountryName)) {
                    _tmpName_11 = null;
                  } else {
                    _tmpName_11 = _cursor.getString(_cursorIndexOfDistrictCityCountryName);
                  }
                  final String _tmpCode_5;
                  if (_cursor.isNull(_cursorIndexOfDistrictCityCountryCode)) {
                    _tmpCode_5 = null;
                  } else {
                    _tmpCode_5 = _cursor.getString(_cursorIndexOfDistrictCityCountryCode);
                  }
                  final boolean _tmpIsActive_6;
                  final int _tmp_8;
                  _tmp_8 = _cursor.getInt(_cursorIndexOfDistrictCityIsActive);
                  _tmpIsActive_6 = _tmp_8 != 0;
                  _tmpCountry_5 = new Country(_tmpId_12,_tmpName_11,_tmpCode_5,_tmpIsActive_6);
                }
                _tmpCity_1 = new City(_tmpId_9,_tmpName_8,_tmpPrice_1,_tmpPointProgram_1,_tmpEstDeliveryDays_1,_tmpProvince_2,_tmpCountry_5);
              }
              _tmpDistrict = new District(_tmpId_8,_tmpName_7,_tmpIsActive_4,_tmpCity_1);
            }
            final SubDistrict _tmpSubDistrict;
            // SubDistrict presence covers the twenty-two subDistrict_ columns down to the deepest
            // Country.
            final boolean _tmpSubDistrict_IsNull = _cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfName_1) && _cursor.isNull(_cursorIndexOfIsActive_2) && _cursor.isNull(_cursorIndexOfPostCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPrice) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityIsActive);
            if (_tmpSubDistrict_IsNull) {
              _tmpSubDistrict = null;
            } else {
              final int _tmpId_13;
              _tmpId_13 = _cursor.getInt(_cursorIndexOfId_2);
              final String _tmpName_12;
              if (_cursor.isNull(_cursorIndexOfName_1)) {
                _tmpName_12 = null;
              } else {
                _tmpName_12 = _cursor.getString(_cursorIndexOfName_1);
              }
              final boolean _tmpIsActive_7;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfIsActive_2);
              _tmpIsActive_7 = _tmp_9 != 0;
              final String _tmpPostCode;
              if (_cursor.isNull(_cursorIndexOfPostCode)) {
                _tmpPostCode = null;
              } else {
                _tmpPostCode = _cursor.getString(_cursorIndexOfPostCode);
              }
              final District _tmpDistrict_1;
              final boolean _tmpDistrict_1_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPrice) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityIsActive);
              if (_tmpDistrict_1_IsNull) {
                _tmpDistrict_1 = null;
              } else {
                final int _tmpId_14;
                _tmpId_14 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictId);
                final String _tmpName_13;
                if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictName)) {
                  _tmpName_13 = null;
                } else {
                  _tmpName_13 = _cursor.getString(_cursorIndexOfSubDistrictDistrictName);
                }
                final boolean _tmpIsActive_8;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictIsActive);
                _tmpIsActive_8 = _tmp_10 != 0;
                final City _tmpCity_2;
                final boolean _tmpCity_2_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPrice) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPointProgram) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityIsActive);
                if (_tmpCity_2_IsNull) {
                  _tmpCity_2 = null;
                } else {
                  final int _tmpId_15;
                  _tmpId_15 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityId);
                  final String _tmpName_14;
                  if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityName)) {
                    _tmpName_14 = null;
                  } else {
                    _tmpName_14 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityName);
                  }
                  final Double _tmpPrice_2;
                  if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPrice)) {
                    _tmpPrice_2 = null;
                  } else {
                    _tmpPrice_2 = _cursor.getDouble(_cursorIndexOfSubDistrictDistrictCityPrice);
                  }
                  final Integer _tmpPointProgram_2;
                  if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityPointProgram)) {
                    _tmpPointProgram_2 = null;
                  } else {
                    _tmpPointProgram_2 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityPointProgram);
                  }
                  final String _tmpEstDeliveryDays_2;
                  if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays)) {
                    _tmpEstDeliveryDays_2 = null;
                  } else {
                    _tmpEstDeliveryDays_2 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityEstDeliveryDays);
                  }
                  final Province _tmpProvince_3;
                  final boolean _tmpProvince_3_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive);
                  if (_tmpProvince_3_IsNull) {
                    _tmpProvince_3 = null;
                  } else {
                    final int _tmpId_16;
                    _tmpId_16 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityProvinceId);
                    final String _tmpName_15;
                    if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceName)) {
                      _tmpName_15 = null;
                    } else {
                      _tmpName_15 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityProvinceName);
                    }
                    final Country _tmpCountry_6;
                    final boolean _tmpCountry_6_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive);
                    if (_tmpCountry_6_IsNull) {
                      _tmpCountry_6 = null;
                    } else {
                      final int _tmpId_17;
                      _tmpId_17 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityProvinceCountryId);
                      final String _tmpName_16;
                      if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName)) {
                        _tmpName_16 = null;
                      } else {
                        _tmpName_16 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityProvinceCountryName);
                      }
                      final String _tmpCode_6;
                      if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode)) {
                        _tmpCode_6 = null;
                      } else {
                        _tmpCode_6 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityProvinceCountryCode);
                      }
                      final boolean _tmpIsActive_9;
                      final int _tmp_11;
                      _tmp_11 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityProvinceIsActive);
                      _tmpIsActive_9 = _tmp_11 != 0;
                      _tmpCountry_6 = new Country(_tmpId_17,_tmpName_16,_tmpCode_6,_tmpIsActive_9);
                    }
                    _tmpProvince_3 = new Province(_tmpId_16,_tmpName_15,_tmpCountry_6);
                  }
                  final Country _tmpCountry_7;
                  final boolean _tmpCountry_7_IsNull = _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryId) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode) && _cursor.isNull(_cursorIndexOfSubDistrictDistrictCityIsActive);
                  if (_tmpCountry_7_IsNull) {
                    _tmpCountry_7 = null;
                  } else {
                    final int _tmpId_18;
                    _tmpId_18 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityCountryId);
                    final String _tmpName_17;
                    if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryName)) {
                      _tmpName_17 = null;
                    } else {
                      _tmpName_17 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityCountryName);
                    }
                    final String _tmpCode_7;
                    if (_cursor.isNull(_cursorIndexOfSubDistrictDistrictCityCountryCode)) {
                      _tmpCode_7 = null;
                    } else {
                      _tmpCode_7 = _cursor.getString(_cursorIndexOfSubDistrictDistrictCityCountryCode);
                    }
                    final boolean _tmpIsActive_10;
                    final int _tmp_12;
                    _tmp_12 = _cursor.getInt(_cursorIndexOfSubDistrictDistrictCityIsActive);
                    _tmpIsActive_10 = _tmp_12 != 0;
                    _tmpCountry_7 = new Country(_tmpId_18,_tmpName_17,_tmpCode_7,_tmpIsActive_10);
                  }
                  _tmpCity_2 = new City(_tmpId_15,_tmpName_14,_tmpPrice_2,_tmpPointProgram_2,_tmpEstDeliveryDays_2,_tmpProvince_3,_tmpCountry_7);
                }
                _tmpDistrict_1 = new District(_tmpId_14,_tmpName_13,_tmpIsActive_8,_tmpCity_2);
              }
              _tmpSubDistrict = new SubDistrict(_tmpId_13,_tmpName_12,_tmpIsActive_7,_tmpPostCode,_tmpDistrict_1);
            }
            // Same constructor argument order as in getAddresses, with the Country object before
            // countryId.
            _item = new ShippingAddress(_tmpId,_tmpAddress,_tmpAddressType,_tmpCityText,_tmpAddressCityId,_tmpAreaId,_tmpSuburbId,_tmpAddressProvinceId,_tmpCountry,_tmpAddressCountryId,_tmpProvince,_tmpCity,_tmpDistrict,_tmpSubDistrict,_tmpCreatedAt,_tmpDefaultAddress,_tmpIsSelected,_tmpPhone,_tmpRecipientName,_tmpUserId,_tmpZipcode,_tmpEmail,_tmpLatitude,_tmpLongitude);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing the cursor first and then releasing the statement, both in finally, returns
          // the query object even when mapping throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Despite its name this method runs the shared DELETE statement: it removes the row whose id
   * equals the argument and resumes with the number of rows removed, 1 when the id exists and 0
   * when it does not.
   */
  @Override
  public Object countAddresses(final int id, final Continuation<? super Integer> continuation) {
    // The true flag runs the delete in the database's transaction context, matching the explicit
    // transaction below.
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // Acquires the shared compiled DELETE; it must be released after use, which the finally
        // block does.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        // The id goes into the only placeholder, index 1; the int widens to a long for binding.
        _stmt.bindLong(_argIndex, id);
        // The transaction is opened after binding, so the delete and its commit happen together
        // and a failure rolls it back.
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the count of affected rows, which becomes the boxed
          // Integer result.
          final Integer _result = _stmt.executeUpdateDelete();
          // Success is marked only after the delete has run; an exception skips it and the
          // transaction is rolled back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // The transaction is ended before the statement is released, so the statement goes back
          // for reuse only once the delete has been committed or rolled back.
          __db.endTransaction();
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, continuation);
  }
}
