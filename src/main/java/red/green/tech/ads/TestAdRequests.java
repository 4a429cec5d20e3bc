/*
 * Builds an AdMob ad request that registers four devices as test devices, so ads served to those
 * devices are test ads.
 */
package red.green.tech.ads;

import com.google.android.gms.ads.AdRequest;

public class TestAdRequests {

    public static AdRequest buildRequest() {
        return new AdRequest.Builder()
                .addTestDevice("D264E622AFB3EA75F00F7984BF579811")
                .addTestDevice("EE200F7DCD52AA1316C7C21464E9D3BB")
                .addTestDevice("33152F89F4762C54116031A0257F8D3E")
                .addTestDevice("2B0325248F22A780E14F193120F511BC")
                .build();
    }
}
