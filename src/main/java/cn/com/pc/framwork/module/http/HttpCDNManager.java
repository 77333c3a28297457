/*
 * Keeps an in-memory map from host names to IP lists fetched from an HTTP-DNS service, and caches
 * the raw service response in a database row keyed by the current network. setContext must run
 * before getInstants, because the constructor registers a connectivity receiver on that context
 * and the loader reads through the database helper it creates. Enabling the feature, coming to the
 * foreground, or a connectivity change rebuilds the map, either from a cached response that is
 * still fresh or from a new request. getCNDIP then answers lookups by picking a random IP from the
 * host's list.
 */
package cn.com.pc.framwork.module.http;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.com.pc.framwork.dao.CDNDataHelper;
import cn.com.pc.framwork.model.CDNDBModel;
import cn.com.pc.framwork.model.ConnectionChangeReceiver;
import cn.com.pc.framwork.utils.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCDNManager {

    private static HttpCDNManager httpCDNManager;
    private static Context context;
    /**
     * Shared host-to-IP map; a key with a null value is a host that should be resolved but has no
     * usable IPs yet.
     */
    private static HashMap<String, DomainModel> cdnDomainList;
    /**
     * Lifetime in seconds; it is sent in the request URL and also given to every IP that
     * resolveCDNDomainList parses.
     */
    private static int TTL = 120;
    // HTTP-DNS 服务器地址：系统属性 httpdns.server，缺省为应用服务器 autobuy.server
    private static final String CDN_SERVER = System.getProperty("httpdns.server", System.getProperty("autobuy.server", "http://mrobot.autobuy.example"));
    private final String CDNURL = CDN_SERVER + "/dns?domain=#domains#&ttl=" + TTL;

    public static boolean httpCDNEnable = false;
    /**
     * Starts true, so onConnectionStateChange does nothing until the background listener first
     * reports the app in the foreground.
     */
    private static boolean isInBackground = true;//是否处在后台

    private String localIpAddress;//本地IP
    private String networkType;//网络类型
    private String storeKey;//存取数据库对应的key
    /**
     * Set when the instance is built; both reload triggers ignore events in the first 5000 ms
     * after that.
     */
    private long receiverInitTime = System.currentTimeMillis();//连接广播初始化时间

    private ConnectionChangeReceiver connectionChangeReceiver;
    private SessionManager.OnAppRunInBackgroundListener onAppRunInBackgroundListener;

    private static CDNDataHelper cdnDataHelper;

    HttpCDNManager() {
        connectionChangeReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Uses the static context, which is why setContext has to be called before the first
        // getInstants.
        context.registerReceiver(connectionChangeReceiver, filter);

        onAppRunInBackgroundListener = new SessionManager.OnAppRunInBackgroundListener() {
            @Override
            public void onAppRunInBackground(boolean isAppRunInBackground) {
                if (!isAppRunInBackground) {
                    isInBackground = false;
                    // Coming to the foreground reloads only when the feature is on and at least
                    // five seconds have passed since construction.
                    if (httpCDNEnable && receiverInitTime > 0 && System.currentTimeMillis() - receiverInitTime > 5000) {
                        addListener();
                        initCDNDomainList();
                    }
                } else {
                    isInBackground = true;
                }
            }
        };
    }

    private void addListener() {
        SessionManager.addOnAppRunInBackgroundListenerList(onAppRunInBackgroundListener);
    }

    private void removeListener() {
        SessionManager.removeOnAppRunInBackgroundListenerList(onAppRunInBackgroundListener);
    }

    /**
     * Lazily creates the single instance without locking, so the first call should come from one
     * thread.
     */
    public static HttpCDNManager getInstants() {
        if (httpCDNManager == null)
            httpCDNManager = new HttpCDNManager();
        return httpCDNManager;
    }

    public static void setContext(Context mContext) {
        context = mContext;
        cdnDataHelper = new CDNDataHelper(context);
    }

    public void onConnectionStateChange() {
        // Same gate as the foreground callback, plus a check that the app is not in the
        // background.
        if (!isInBackground && httpCDNEnable && receiverInitTime > 0 && System.currentTimeMillis() - receiverInitTime > 5000) {
            addListener();
            initCDNDomainList();
        }
    }

    public boolean isHttpCDNEnable() {
        return httpCDNEnable;
    }

    public void setHttpCDNEnable(boolean httpCDNEnable) {
        this.httpCDNEnable = httpCDNEnable;
        if (httpCDNEnable) {
            addListener();
            initCDNDomainList();
        } else {
            removeListener();
        }
    }

    /**
     * Resets the map to its fixed host keys, works out the network key, then either reuses the
     * cached response or asks the service again.
     */
    private synchronized void initCDNDomainList() {
        if (cdnDomainList == null) {
            cdnDomainList = new HashMap<>();
        } else {
            cdnDomainList.clear();
        }

         cdnDomainList.put("api.carsite.example", null);

        localIpAddress = "192.168.1.1";
        networkType = "2";
        storeKey = "3";

        localIpAddress = NetworkUtils.getIpAddress();
        networkType = NetworkUtils.getCurrentNetworkType(context);
        storeKey = null;

        // The key is "<bssid>_<ip>" on Wi-Fi and "<networkType>_<ip>" otherwise; it stays null if
        // the type or IP is missing, or if Wi-Fi has no BSSID.
        if (networkType == null || localIpAddress == null) {
            storeKey = null;
        } else {
            if (networkType.equals("Wi-Fi")) {
                String wifiBssid = NetworkUtils.getWifiBssid(context);
                if (wifiBssid != null) {
                    storeKey = wifiBssid + "_" + localIpAddress;
                }
            } else {
                storeKey = networkType + "_" + localIpAddress;
            }
        }

        CDNDBModel cdndbModel = cdnDataHelper.getCDNByKey(storeKey);
        if (cdndbModel != null && cdndbModel.data != null) {
            if (cdndbModel.ttl > 0) {
                // The stored time is a millisecond string, and the cache counts as stale after
                // three quarters of its ttl; with ttl 120 that is 90000 ms after it was stored.
                if (System.currentTimeMillis() > Long.valueOf(cdndbModel.time) + (cdndbModel.ttl * 1000) * 0.75) {
                    updateDomain();
                } else {
                    resetCDNDomainList(cdndbModel.data);
                }
            } else {
                // A stored ttl of 0 is written when a response resolved no host, so that cache row
                // always triggers a new request.
                updateDomain();
            }

        } else {
            updateDomain();
        }
    }

    /**
     * 清空本地保存的解析map集合,不会清理domain
     */
    private void clearCDNDomainList() {
        HashMap<String, DomainModel> temp = new HashMap<>();
        for (String key : cdnDomainList.keySet()) {
            temp.put(key, null);
        }
        cdnDomainList.clear();
        cdnDomainList.putAll(temp);
    }

    /**
     * 重新填充HttpCDNManagercdnDomainList
     */
    private void resetCDNDomainList(String data) {

        // Parsed entries go into a separate map first, and only the hosts already tracked are
        // copied over at the end.
        HashMap<String, DomainModel> list = new HashMap<>();
        try {
            JSONObject rootObject = new JSONObject(data);
            // Parsing happens only when the response code is 0; any other code leaves the
            // temporary map empty, so every tracked host becomes null.
            if (rootObject.optInt("code", -1) == 0) {
                JSONArray messageArray = rootObject.getJSONArray("message");
                if (messageArray != null) {

                    for (int index = 0; index < messageArray.length(); index++) {
                        ArrayList<String> mIPList = new ArrayList<>();
                        ArrayList<Integer> mTTLList = new ArrayList<>();
                        JSONObject subObject = messageArray.getJSONObject(index);
                        String domain = subObject.optString("domain", null);
                        if (domain != null) {
                            String userIP = subObject.optString("user_ip", null);
                            String userIPArea = subObject.optString("user_ip_area", null);
                            JSONArray httpdns = subObject.getJSONArray("httpdns");
                            if (httpdns != null && httpdns.length() > 0) {

                                for (int ipindex = 0; ipindex < httpdns.length(); ipindex++) {
                                    JSONObject ipObject = httpdns.getJSONObject(ipindex);
                                    String ip = ipObject.getString("ip");
                                    String area = ipObject.optString("area", null);
                                    String isp = ipObject.optString("isp", null);
                                    mIPList.add(ip);
                                    // Each IP gets the fixed TTL, not a value read from the
                                    // response.
                                    mTTLList.add(HttpCDNManager.TTL);
                                }
                            }
                        }

                        // A domain with no IPs, or one with no domain field, adds no entry, so its
                        // key ends up null.
                        if (mIPList.size() > 0) {
                            DomainModel domainModel = new DomainModel();
                            domainModel.startTime = System.currentTimeMillis();
                            domainModel.ttls = mTTLList;
                            domainModel.ips = mIPList;
                            list.put(domain, domainModel);
                        }
                    }

                }
            }

        } catch (JSONException e) {
            // After a parse error the loop below still runs, keeping the entries parsed before the
            // failure and nulling the rest.
            e.printStackTrace();
        }

        // Hosts the service returned but the map does not track are dropped; tracked hosts missing
        // from the response are set to null.
        for (String key : cdnDomainList.keySet()) {
            cdnDomainList.put(key, list.get(key));
        }
    }

    /**
     * 更新domain数据接口，获取CDN服务器数据
     */
    private void updateDomain() {

        // Joins the tracked hosts with ';' and drops the trailing separator, so keys a and b give
        // "a;b".
        String domains = "";
        if (cdnDomainList.size() > 0) {
            for (String key : cdnDomainList.keySet()) {
                domains += key + ";";
            }
            if (domains != null && domains.length() > 0) {
                domains = domains.substring(0, domains.length() - 1);
                if (localIpAddress == null) {
                    localIpAddress = "";
                }
                String requestUrl = CDNURL.replace("#domains#", domains).replace("#selfIp#", localIpAddress);
                // Cancels any earlier request with the same tag so that only one update is in
                // flight.
                HttpManager.cancelRequest("updateDomain");
                HttpManager.getInstance().asyncRequest(requestUrl, new HttpManager.RequestCallBack() {

                    @Override
                    public void onReceiveResponse(HttpManager.PCResponse response) {
                        // Clears the old IPs before parsing, so a failed parse leaves no stale
                        // addresses in place.
                        clearCDNDomainList();
                        if (response.getCode() == 200 && response.getResponse() != null && response.getResponse().length() > 0) {
                            resetCDNDomainList(response.getResponse());
                        }
                        int emptyCount = 0;
                        int ttl = 0;
                        for (String key : cdnDomainList.keySet()) {
                            DomainModel domainModel = cdnDomainList.get(key);
                            if (domainModel != null) {
                                if (domainModel.ttls != null && domainModel.ttls.size() > 0) {
                                    // Remembers the first ttl of the last non-empty host it
                                    // visits; every parsed ttl equals TTL anyway.
                                    ttl = domainModel.ttls.get(0);
                                } else {
                                    emptyCount++;
                                }
                            } else {
                                emptyCount++;
                            }
                        }

                        // When no host resolved, the response is cached with ttl 0 so the next
                        // initCDNDomainList requests again instead of reusing it.
                        if (emptyCount == cdnDomainList.size()) {
                            cdnDataHelper.updateCDNInfo(storeKey, response.getResponse(), 0, String.valueOf(System.currentTimeMillis()));
                        } else {
                            cdnDataHelper.updateCDNInfo(storeKey, response.getResponse(), ttl, String.valueOf(System.currentTimeMillis()));
                        }
                    }

                    @Override
                    public void onReceiveFailure(Exception e) {
                        // On failure all IPs are cleared and nothing is written to the cache.
                        clearCDNDomainList();
                    }
                }, HttpManager.RequestType.FORCE_NETWORK, "updateDomain");
            }
        }
    }

    /**
     * 获取当前url的cdn ip
     */
    public String getCNDIP(String host) {
        String ip = null;
        // Returns null when the feature is off, the map is not built, the host is empty or
        // untracked, or the host has no IPs.
        if (httpCDNEnable && cdnDomainList != null && host != null && host.length() > 0 &&
                cdnDomainList.get(host) != null && cdnDomainList.get(host).ips != null && cdnDomainList.get(host).ips.size() > 0) {
            Random ra = new Random();
            String temp = cdnDomainList.get(host).ips.get(ra.nextInt(cdnDomainList.get(host).ips.size()));
            // Only the randomly chosen IP is checked, so one invalid entry makes that call return
            // null without trying the others.
            if (NetworkUtils.ipCheck(temp)) {
                ip = temp;
            }
        }
        return ip;
    }

    /**
     * Holds the resolved IPs for one host, with a ttl at the same index for each IP and the time
     * the entry was parsed.
     */
    public class DomainModel {
        public ArrayList<String> ips = new ArrayList<>();
        public long startTime;
        public ArrayList<Integer> ttls = new ArrayList<>();

        @Override
        public String toString() {
            return "DomainModel{" +
                    "ips=" + ips + ips.size() +
                    ", startTime=" + startTime +
                    ", ttls=" + ttls + ttls.size() +
                    '}';
        }
    }
}
