// Stand-in for cn.kbyte.utils PhoneNumberGeo (not served): hands on to me.ihxq.projects:phone-number-geo.
package cn.kbyte.utils.phone;

import me.ihxq.projects.pna.PhoneNumberLookup;

public class PhoneNumberGeo {
    private static final PhoneNumberLookup LOOKUP = new PhoneNumberLookup();

    /**
     * province and city of a mobile number, or null
     */
    public PhoneNumberInfo lookup(String phoneNumber) {
        return LOOKUP.lookup(phoneNumber)
                .map(info -> new PhoneNumberInfo(info.getAttribution().getProvince(), info.getAttribution().getCity()))
                .orElse(null);
    }
}
