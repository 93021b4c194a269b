package com.torlera.qrscan.status.utils.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.client.result.WifiParsedResult;

/**
 * Joins the network of a scanned Wi-Fi code: turns Wi-Fi on when it is off, adds a configuration
 * for the SSID with the key of its type ("OPEN", "WEP" or "WPA") and enables it.
 */
public class WifiConfigManager extends AsyncTask<WifiParsedResult, Object, Object> {
    private static final String TAG = "WifiConfigManager";
    private final WifiManager wifiManager;

    public WifiConfigManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    @Override
    protected Object doInBackground(WifiParsedResult... args) {
        WifiParsedResult wifiResult = args[0];
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            // Waits up to ten seconds for Wi-Fi to come on.
            for (int count = 0; !wifiManager.isWifiEnabled(); count++) {
                if (count >= 10) {
                    Log.i(TAG, "Took too long to enable Wi-Fi, quitting");
                    return null;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(wifiResult.getSsid());
        String type = wifiResult.getNetworkEncryption();
        if ("WEP".equals(type)) {
            config.wepKeys[0] = quoteNonHex(wifiResult.getPassword(), 10, 26, 58);
            config.wepTxKeyIndex = 0;
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if ("WPA".equals(type)) {
            config.preSharedKey = quoteNonHex(wifiResult.getPassword(), 64);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId >= 0 && wifiManager.enableNetwork(networkId, true)) {
            wifiManager.saveConfiguration();
        } else {
            Log.w(TAG, "Unable to add or enable network " + config.SSID);
        }
        return null;
    }

    private static String quote(String value) {
        return '"' + value + '"';
    }

    /**
     * Keys of one of the hex lengths go in as they are; any other key is quoted as ASCII.
     */
    private static String quoteNonHex(String value, int... hexLengths) {
        if (value.matches("[0-9A-Fa-f]+")) {
            for (int length : hexLengths) {
                if (value.length() == length) return value;
            }
        }
        return quote(value);
    }
}
