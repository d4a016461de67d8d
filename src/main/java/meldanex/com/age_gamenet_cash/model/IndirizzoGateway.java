/*
 * Groups the four connection strings of a gateway endpoint: URL, site key, serial and PIN. The
 * constructor sets them all together and each one has its own getter and setter.
 */
package meldanex.com.age_gamenet_cash.model;

public class IndirizzoGateway {
    /**
     * The empty defaults are always overwritten by the constructor, which stores its arguments as
     * given, including null.
     */
    private String mURL="";
    private String mSiteKey ="";
    private String mSeriale ="";
    private String mPin ="";

    public IndirizzoGateway(String mURL, String mSiteKey, String mSeriale, String mPin) {
        this.mURL = mURL;
        this.mSiteKey = mSiteKey;
        this.mSeriale = mSeriale;
        this.mPin = mPin;
    }

    public String getmURL() {
        return mURL;
    }

    public void setmURL(String mURL) {
        this.mURL = mURL;
    }

    public String getmSiteKey() {
        return mSiteKey;
    }

    public void setmSiteKey(String mSiteKey) {
        this.mSiteKey = mSiteKey;
    }

    public String getmSeriale() {
        return mSeriale;
    }

    public void setmSeriale(String mSeriale) {
        this.mSeriale = mSeriale;
    }

    public String getmPin() {
        return mPin;
    }

    public void setmPin(String mPin) {
        this.mPin = mPin;
    }
}
