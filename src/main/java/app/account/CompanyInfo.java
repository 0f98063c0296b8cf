/*
 * Holds a company's profile as deserialized by Gson from snake_case JSON keys. The raw address map
 * is kept private, and getFullAddress flattens it into one space-separated line.
 */
package app.account;

import com.obmenia.waiverforever.utils.Joiner;
import com.obmenia.waiverforever.utils.KeepField;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@KeepField
public class CompanyInfo {
    @SerializedName("company_name")
    public String companyName;
    @SerializedName("human_name")
    public String humanName;
    @SerializedName("phone_number")
    public String phoneNumber;
    @SerializedName("company_size")
    public String companySize;
    @SerializedName("company_industry")
    public String companyIndustry;
    /**
     * Only the keys address1, address2, city, state, country and zipcode are read, by
     * getFullAddress; any other keys are ignored.
     */
    @SerializedName("company_address")
    private Map<String, String> mCompanyAddressInfos;

    /**
     * Returns null when no address map was deserialized. Otherwise it collects the six parts in a
     * fixed order, drops the absent ones and joins the rest with spaces. For example, address1 "1
     * Main St" and city "Springfield" with nothing else gives "1 Main St Springfield".
     */
    public String getFullAddress() {
        if (mCompanyAddressInfos == null) {
            return null;
        }
        List<String> addressFragments = new ArrayList<>();
        addressFragments.add(mCompanyAddressInfos.get("address1"));
        addressFragments.add(mCompanyAddressInfos.get("address2"));
        addressFragments.add(mCompanyAddressInfos.get("city"));
        addressFragments.add(mCompanyAddressInfos.get("state"));
        addressFragments.add(mCompanyAddressInfos.get("country"));
        addressFragments.add(mCompanyAddressInfos.get("zipcode"));
        // Walks backwards so that removing index i never shifts an index still to be visited. Only
        // null parts are dropped, so an empty-string value still takes a slot in the join.
        for (int i = addressFragments.size() - 1; i >= 0; i--) {
            if (addressFragments.get(i) == null) {
                addressFragments.remove(i);
            }
        }
        return Joiner.on(" ").joinIterable(addressFragments);
    }
}
