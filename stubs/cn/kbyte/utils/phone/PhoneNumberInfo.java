// Stand-in for cn.kbyte.utils PhoneNumberInfo (not served): a number's province and city.
package cn.kbyte.utils.phone;

public class PhoneNumberInfo {
    private final String province;
    private final String city;

    public PhoneNumberInfo(String province, String city) {
        this.province = province;
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
