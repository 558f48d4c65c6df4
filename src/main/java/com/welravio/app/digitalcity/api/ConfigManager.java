/*
 * Holds the app's remote configuration as a process-wide singleton. update fetches the config JSON
 * through BaseNet; dealParseData stores the "dataSource" and "services" lists from its "base"
 * object, indexes each entry by its "id" in one map, and keeps the "redirect" object separately.
 * Lookups read a url or a params value from an entry by id, and checkConfigRedirect picks another
 * config URL by device id or app version. The two lists can be saved to and restored from a
 * Bundle.
 */
package com.welravio.app.digitalcity.api;

import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.welravio.app.digitalcity.Constants;
import com.welravio.app.digitalcity.common.JsonUtil;
import com.welravio.app.digitalcity.common.MapingUtil;
import com.welravio.app.digitalcity.common.MyLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    private ArrayList<HashMap<String, Object>> dataSourceArray;
    private ArrayList<HashMap<String, Object>> servicesArray;
    private Map<String, Object> redirectMap;
    /**
     * Entries from both lists keyed by id; when both lists hold the same id, the services entry
     * replaces the dataSource one because it is added second.
     */
    private Map<String, Object> configMap;
    private static ConfigManager mConfigMg;
    /**
     * Starts as Constants.CONFIG_FEED_URL and is replaced when a redirect is followed; the
     * singleton keeps the new URL for later fetches.
     */
    private String cofnigUrl;
    private String mode;

    private ConfigManager() {
        dataSourceArray = new ArrayList<HashMap<String, Object>>();
        servicesArray = new ArrayList<HashMap<String, Object>>();
        redirectMap = new HashMap<String, Object>();
        configMap = new HashMap<String, Object>();
        cofnigUrl = Constants.CONFIG_FEED_URL;
        mode = "config";
    }

    /**
     * Created on the first call and then shared, so config fetched through one activity is seen by
     * every caller.
     */
    public static ConfigManager instance() {
        if (mConfigMg == null) {
            mConfigMg = new ConfigManager();
        }
        return mConfigMg;
    }

    public String getCofnigUrl() {
        return cofnigUrl;
    }

    public void setCofnigUrl(String cofnigUrl) {
        this.cofnigUrl = cofnigUrl;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Expects the bundle to hold both lists as written by onSaveInstanceState; a missing one comes
     * back null and iterating it throws. redirectMap is not saved, so it keeps whatever it held in
     * this process.
     */
    public void onLoadInstanceState(Bundle savedInstanceState) {
        configMap.clear();
        dataSourceArray = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("data");
        servicesArray = (ArrayList<HashMap<String, Object>>) savedInstanceState.getSerializable("service");
        putConfigToMap(dataSourceArray);
        putConfigToMap(servicesArray);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("data", dataSourceArray);
        outState.putSerializable("service", servicesArray);
    }

    public void update(RequestQueue queue, BaseNet.SuccessListener successCallback,
            BaseNet.ErrorListener errorCallback) {
        String url = null;
        String parame = null;
        switch (Constants.CUR_DEBUG_MODE) {
        case Constants.SERVER:
            // the config URL carries its JSON payload after "?json="
            String[] array = cofnigUrl.split("\\?json=");
            // For a config URL "A?json=B", url becomes A and parame B, so BaseNet posts B; without
            // "?json=" there is no second element and array[1] throws
            // ArrayIndexOutOfBoundsException.
            url = array[0];
            parame = array[1];
            break;
        // PATH mode leaves parame null, so the whole URL is fetched with GET.
        case Constants.PATH:
            url = cofnigUrl;
            break;
        // Any other mode leaves url null.
        default:
            break;
        }
        BaseNet net = new BaseNet() {
            @Override
            protected void parseData(String response) {
                dealParseData(response);
            }
        };
        net.get(queue, url, parame, successCallback, errorCallback);
    }

    protected void dealParseData(String data) {
        // Both maps are cleared before parsing, so a reply without "base" or "redirect" leaves no
        // stale lookups, though the lists keep their earlier value when their key is absent; a
        // JSON error midway keeps whatever was filled before it.
        configMap.clear();
        redirectMap.clear();
        JSONArray dataSourceObj = null;
        JSONArray servicesObj = null;
        JSONObject redirectObj = null;
        try {
            JSONObject object = new JSONObject(data);
            if (object.has("base")) {
                JSONObject baseObj = object.getJSONObject("base");
                if (baseObj.has("dataSource")) {
                    dataSourceObj = baseObj.getJSONArray("dataSource");
                    dataSourceArray = (ArrayList<HashMap<String, Object>>) JsonUtil.jsonToList(dataSourceObj);
                    putConfigToMap(dataSourceArray);
                }
                if (baseObj.has("services")) {
                    servicesObj = baseObj.getJSONArray("services");
                    servicesArray = (ArrayList<HashMap<String, Object>>) JsonUtil.jsonToList(servicesObj);
                    putConfigToMap(servicesArray);
                }
            }
            if (object.has("redirect")) {
                redirectObj = object.getJSONObject("redirect");
                redirectMap = JsonUtil.jsonToMap(redirectObj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void putConfigToMap(ArrayList<HashMap<String, Object>> array) {
        // Entries without an id stay in the list but cannot be looked up by id.
        for (HashMap<String, Object> map : array) {
            String id = MapingUtil.getMappingValue(map, "id");
            if (id != null) {
                configMap.put(id, map);
            }
        }
    }

    public String getUrlById(String id) {
        String ret = null;
        Object object = MapingUtil.getMappingObject(configMap, id);
        if (object != null && object instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) object;
            ret = MapingUtil.getMappingValue(map, "url");
        }
        return ret;
    }

    public String getParamValueById(String id, String key) {
        String ret = null;
        Object object = MapingUtil.getMappingObject(configMap, id);
        if (object != null && object instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) object;
            ret = MapingUtil.getMappingValue(map, "params." + key);
        }
        return ret;
    }

    public boolean checkGreeting() {
        // True whenever an entry with id "th.jx.greeting" exists, whatever it holds.
        return (configMap.get("th.jx.greeting")) != null;
    }

    /**
     * Device ids are tried first: each entry of "devices" holds a "deviceId" object whose values
     * are compared with deviceId, and the first match gives its "configUrl". Only if that yields
     * null or "" are "versions" searched, where each entry's "numbers" list is compared with
     * versionCode; for numbers ["1.0","1.1"] and versionCode "1.1", that entry's configUrl is
     * returned and the labelled break ends both loops. Null means no redirect.
     */
    public String checkConfigRedirect(String deviceId, String versionCode) {
        String redirectUrl = null;
        Map<String, Object> valueMap = redirectMap;
        if (valueMap != null) {
            Object devicesObj = MapingUtil.getMappingObject(valueMap, "devices");
            if (devicesObj != null && devicesObj instanceof ArrayList) {
                ArrayList<Object> devicesList = (ArrayList<Object>) devicesObj;
                for (Object obj : devicesList) {
                    if (obj instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) obj;
                        if (map != null) {
                            Map<String, Object> devideMap = (Map<String, Object>) map.get("deviceId");
                            if (devideMap != null) {
                                Collection<Object> values = devideMap.values();
                                if (values != null && values.contains(deviceId)) {
                                    redirectUrl = (String) map.get("configUrl");
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            if (redirectUrl == null || redirectUrl.length() == 0) {
                Object versionObj = MapingUtil.getMappingObject(valueMap, "versions");
                if (versionObj != null && versionObj instanceof ArrayList) {
                    ArrayList<Object> versionList = (ArrayList<Object>) versionObj;
                    versions: for (Object obj : versionList) {
                        if (obj instanceof Map) {
                            Map<String, Object> versionMap = (Map<String, Object>) obj;
                            ArrayList<Object> verNumberList = (ArrayList<Object>) versionMap.get("numbers");
                            if (verNumberList != null) {
                                String number = null;
                                for (Object item : verNumberList) {
                                    number = (String) item;
                                    MyLog.d("versionCode=" + versionCode + "numbers=" + item);
                                    if (number.equals(versionCode)) {
                                        redirectUrl = (String) versionMap.get("configUrl");
                                        break versions;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return redirectUrl;
    }
}
