/*
 * Resolves a fixed set of host names to IP addresses through an HTTP-DNS lookup server and keeps
 * the latest IPs per host in a static map that callers read through getCNDIP or getCNDIPFirstIP.
 * setContext must run first, then getInstants builds the singleton, and setHttpCDNEnable(true)
 * calls initCDNDomainList, which seeds the map from the default host list, derives a per-network
 * cache key, may apply a cached response from the database, and calls updateDomain. updateDomain
 * fetches a remote switch config once, which can turn the feature off or set the httpdns-first
 * flag, then queries the lookup server for every host, parses the reply through resetCDNDomainList
 * and stores the raw reply with its TTL. retryList holds URLs registered through
 * setHttpCDNEnableInSession, and isHttpCDNEnableInSession consults it for mapped hosts.
 */
package cn.com.pc.framwork.module.http;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import cn.com.pc.framwork.dao.CDNDataHelper;
import cn.com.pc.framwork.model.CDNDBModel;
import cn.com.pc.framwork.model.ConnectionChangeReceiver;
import cn.com.pc.framwork.utils.app.AppUtils;
import cn.com.pc.framwork.utils.app.PreferencesUtils;
import cn.com.pc.framwork.utils.network.NetworkUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpCDNManager_wangsu {
    /**
     * Lifetime in seconds given to every parsed IP (300 s); it ends up as the TTL stored with the
     * cached reply.
     */
    private static int TTL = 5 * 60;
    /**
     * Master switch, changed only by setHttpCDNEnable; the IP getters return null while it is
     * false.
     */
    private static boolean httpCDNEnable = false;
    private static boolean httpCDNEnableInSession = false;
    private static Context context;
    /**
     * Starts true, so onConnectionStateChange refreshes nothing until the background listener
     * reports the app in the foreground.
     */
    private static boolean isInBackground = true;
    private static String configName;
    private static HttpCDNManager_wangsu httpCDNManager;
    /**
     * Host to latest lookup result; a null value means the host is known but has no usable IPs
     * yet, and keys come only from the default host list.
     */
    private static HashMap<String, DomainModel> cdnDomainList;
    // 网宿 HTTP-DNS 服务器地址：系统属性 httpdns.wangsu.server，缺省为应用服务器 autobuy.server
    private static final String CDN_SERVER = System.getProperty("httpdns.wangsu.server", System.getProperty("autobuy.server", "http://mrobot.autobuy.example"));
    /**
     * #domains# is replaced by the semicolon-joined host list in updateDomain, and the server host
     * may be swapped for a resolved IP.
     */
    private final String CDNURL = CDN_SERVER + "/?ws_domain=#domains#&ws_ret_type=json";
    private static String configVersion;
    
    /**
     * Until this is true, updateDomain fetches the switch config instead of IPs; it is an instance
     * field, so only a new instance resets it.
     */
    private boolean hasGetConfig = false;
    private boolean hasCheckCDNRate = false;
    private ConnectionChangeReceiver connectionChangeReceiver;
    private long receiverInitTime;
    private String collectip_channel;
    /**
     * Static, but created by the constructor, so it is null until getInstants has run once.
     */
    private static ArrayList<Object> retryList;
    
    public static boolean isHttpdnsFirst() {
        return isHttpdnsFirst;
    }
    
    
    private static boolean isHttpdnsFirst = false;
    /**
     * Decides whether a finished lookup triggers one more lookup; it becomes true after the first
     * lookup completes or fails, or as soon as a lookup is sent to a resolved server IP.
     */
    private static boolean hasCheckServerIp = false;
    public static String netType = "UNKNOWN";
    public static String netProvider = "UNKNOWN";
    private static CDNDataHelper cdnDataHelper;
    
    /**
     * When this is null, updateDomain appends a fixed default config name instead.
     */
    public static void setConfigName(String configName){
        HttpCDNManager_wangsu.configName = configName;

    }
    
    /**
     * 设置默认CDN域名列表
     * @param list
     */
    public static void setDefaultCDNDomainList(ArrayList<String> list) {
        // Keeps the caller's list itself rather than a copy and appends two fixed hosts to it, so
        // the caller's list changes too; the second host is the one whose resolved IP updateDomain
        // uses in place of the lookup server's host.
        defaultCDNDomainList = list;
        defaultCDNDomainList.add("collect.techsite.example");
        defaultCDNDomainList.add("edge.httpdns.com");
        
    }

    private static ArrayList<String> defaultCDNDomainList;
    
    
    public static ArrayList<String> getDefaultCDNDomainList() {
        return defaultCDNDomainList;
    }

    private SessionManager.OnAppRunInBackgroundListener onAppRunInBackgroundListener;
    
    private String localIpAddress;
    private String networkType;
    private String storeKey;

    /**
     * The receiver is registered on the static context, so setContext must have run first;
     * receiverInitTime starts a 5000 ms window during which both the foreground callback and
     * onConnectionStateChange ignore events.
     */
    HttpCDNManager_wangsu() {
        retryList = new ArrayList<>();
        receiverInitTime = System.currentTimeMillis();
        connectionChangeReceiver = new ConnectionChangeReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectionChangeReceiver, filter);
        onAppRunInBackgroundListener = new SessionManager.OnAppRunInBackgroundListener() {
            @Override
            public void onAppRunInBackground(boolean inBackground) {
                // On return to the foreground, past the 5 s window and with the switch on, this
                // refreshes IPs through updateDomain directly, without re-reading the database
                // cache.
                if(!inBackground){
                    isInBackground = false;
                    if (httpCDNEnable && receiverInitTime > 0 && System.currentTimeMillis() - receiverInitTime > 5000) {
                        addListener();
                        updateDomain();
                    }
                }else
                    isInBackground=true;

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
     * Lazily creates the single instance; whichever call comes first needs the context already
     * set.
     */
    public static HttpCDNManager_wangsu getInstants() {
        if (httpCDNManager == null) {
            httpCDNManager = new HttpCDNManager_wangsu();
        }
        return httpCDNManager;
    }
    
    /**
     * Also creates the database helper that initCDNDomainList reads and updateDomain writes, so
     * this must precede setHttpCDNEnable(true).
     */
    public static void setContext(Context paramContext) {
        context = paramContext;
        cdnDataHelper = new CDNDataHelper(paramContext);
    }
    
    public void onConnectionStateChange() {
        // A network change rebuilds the whole map through initCDNDomainList, which recomputes the
        // cache key from the new network type and IP.
        if (!isInBackground && httpCDNEnable
                && receiverInitTime > 0 && System.currentTimeMillis() - receiverInitTime > 5000) {
            addListener();
            initCDNDomainList();
        }
        
        // Network type and provider are refreshed on every call, even inside the 5 s window or in
        // the background.
        netType = NetworkUtils.getCurrentNetworkType(context);
        netProvider = NetworkUtils.getProvider(context);
    }
    
    public static boolean isHttpCDNEnable() {
        return httpCDNEnable;
    }
    
    /**
     * 是否在重试时使用httpdns域名
     *
     * @return
     */
    public static boolean isHttpCDNEnableInList(Object mUrl) {
        // Membership uses equals, so a String and a URL for the same address do not match each
        // other.
        if (retryList != null) {
            return retryList.contains(mUrl);
        } else return false;
    }
    
    /**
     * 是否在本session内使用httpodns，如果httpdns不能使用默认为true
     */
    public static boolean isHttpCDNEnableInSession(Object url) {
        // Returns true when the switch is off, when the argument is neither String nor URL, when
        // its host is not in the map, or when parsing throws; only for a mapped host does it
        // return whether retryList contains the argument, e.g. switch on, host mapped, URL not
        // registered gives false.
        boolean isHttpCDNEnable = true;
        if (!httpCDNEnable) {//如果httpdns统一没开，那么直接走原域名
            isHttpCDNEnable = !httpCDNEnable;
        }else {
            URL mUrl;
            try {
                if(url instanceof  String)
                    mUrl = new URL((String)url);
                else if(url instanceof  URL)
                    mUrl = (URL) url;
                else
                    return isHttpCDNEnable;
                String host = mUrl.getHost();
                if (cdnDomainList.containsKey(host)) {//判断是否包含在httpdns列表里
                    if (retryList != null) {
                        isHttpCDNEnable = retryList.contains(url);
                    } else {
                        isHttpCDNEnable = false;
                    }
                }else{
                    isHttpCDNEnable = true;//如果httpdns列表里没有该url，直接走原域名
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
        return isHttpCDNEnable;
    }

    /**
     * 将数据添加到重试列表里
     * @param isEnable
     */
    public void setHttpCDNEnableInSession(Object mUrl,boolean isEnable){
        // Adding the same URL twice stores two entries, and one removal takes out only one of
        // them.
        synchronized (retryList) {
            if (retryList != null) {
                if (isEnable)
                    retryList.add(mUrl);
                else
                    retryList.remove(mUrl);
            }
        }
    }
    
    /**
     * 控制是否开启CDN加速
     */
    public void setHttpCDNEnable(boolean isEnable) {
        // Disabling only unregisters the listener and leaves the map in place, but the IP getters
        // then return null because they check httpCDNEnable first.
        httpCDNEnable = isEnable;
        httpCDNEnableInSession =  isEnable;
        if (isEnable) {
            addListener();
            initCDNDomainList();
        } else removeListener();
    }
    
    /**
     * 初始化CDN列表 从缓存中取出
     */
    private synchronized void initCDNDomainList() {
        // Every default host starts mapped to null, so the getters return null until a reply is
        // parsed; with no default list the map stays empty and the IP lookup branch sends nothing.
        if (cdnDomainList == null) {
            cdnDomainList = new HashMap<>();
        }else{
            cdnDomainList.clear();
        }

        if (defaultCDNDomainList == null) {
            cdnDomainList.clear();
        }else{
            for(String url : defaultCDNDomainList){
                cdnDomainList.put(url,null);
            }
        }
        localIpAddress = "192.168.1.1";
        networkType = "2";
        storeKey = "3";
        localIpAddress = NetworkUtils.getIpAddress();
        networkType = NetworkUtils.getCurrentNetworkType(context);
        if(networkType != null && localIpAddress != null){
            if (networkType.equals("Wi-Fi")) {
                String addr = NetworkUtils.getWifiBssid(context);
                if(addr != null){
                    storeKey = addr + "_" + localIpAddress;
                }
            } else {
                storeKey = networkType + "_" + localIpAddress;
            }
        }



        // An entry older than three quarters of its TTL is not applied, only refreshed; e.g. ttl
        // 300 s triggers at 225000 ms past db.time. A fresh entry is parsed into the map only
        // before the config has arrived, and an update is still sent. A ttl of 0 or no entry just
        // updates.
        CDNDBModel db = cdnDataHelper.getCDNByKey(storeKey);
        if(db != null && db.data != null){
            if(db.ttl > 0){
                if(System.currentTimeMillis() > Long.valueOf(db.time) + db.ttl * 1000 * 0.75){//更新数据的时机是：剩余有效期小于1/4时
                    updateDomain();
                    return;
                }else{
                    if(!hasGetConfig){
                        resetCDNDomainList(db.data);
                    }
                    updateDomain();
                }
            }else{
                updateDomain();
            }
        }else{
            updateDomain();
        }

    }

    /**
     * Keeps every host key but drops all results, so the getters return null until
     * resetCDNDomainList fills them again.
     */
    private synchronized void clearCDNDomainList(){
        HashMap<String, DomainModel> resetMaps = new HashMap<>();
        for(String key : cdnDomainList.keySet()){
            resetMaps.put(key,null);
        }
        cdnDomainList.clear();
        cdnDomainList.putAll(resetMaps);
    }
    
    /**
     * Returns the shared map itself, which lookups clear and refill.
     */
    public static HashMap<String, DomainModel> getCdnDomainList() {
        return cdnDomainList;
    }
    
    /**
     * Expects {retCode, msg, data:{host:{ips:[...]}}} and reads data only when retCode is 0, and
     * only for hosts already in the map; other hosts in the reply are ignored. The returned info
     * holds retCode (-1 when absent) and msg.
     */
    private synchronized HashMap<String,String> resetCDNDomainList(String resultBody){
        HashMap<String,String> info = new HashMap<>();
        HashMap<String, DomainModel> resetMaps = new HashMap<>();
        try {
            JSONObject root = new JSONObject(resultBody);
            int retCode = root.optInt("retCode",-1);
            String msg =  root.optString("msg",  "");
            info.put("retCode",retCode+"");
            info.put("msg",msg);

            if(retCode == 0){//retCode为0时才解析
                JSONObject data = root.getJSONObject("data");
                if(data != null){
                    for(String key : cdnDomainList.keySet()){
                        JSONObject domain = data.optJSONObject(key);
                        if(domain!= null) {
                            JSONArray ips = domain.getJSONArray("ips");
                            if(ips != null && ips.length() > 0){
                                ArrayList<String> mIPList = new ArrayList<>();
                                ArrayList<Integer> mTTLList = new ArrayList<>();
                                for (int i = 0; i < ips.length(); i++){
                                    String ip = ips.getString(i);
                                    mIPList.add(ip);
                                    mTTLList.add(TTL);
                                }
                                if(mIPList.size() > 0){
                                    DomainModel mDomain = new DomainModel();
                                    mDomain.startTime = System.currentTimeMillis();
                                    mDomain.ttls = mTTLList;
                                    mDomain.ips = mIPList;
                                    resetMaps.put(key,mDomain);
                                }
                            }

                        }
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every key is overwritten, so hosts missing from the reply, with empty ips, or not
        // reached before a JSON error become null, while hosts parsed before the error keep their
        // result.
        for(String key : cdnDomainList.keySet()){
            cdnDomainList.put(key,resetMaps.get(key));
        }
        // Set whatever the parse outcome.
        httpCDNEnableInSession =  true;
        return info;

    }


    /**
     * 未拉取配置时先异步拉取配置，拉取后再异步请求各域名的 ip，结果写入容器并缓存到数据库。
     */
    private synchronized  void updateDomain(){
        if(!hasGetConfig){
            String configUrl = "https://config.carsite.example/configs/";
            if(configName != null) configUrl += configName;
            else configUrl += "httpdns_config_switch_all";
            HttpManager.getInstance().asyncRequest(configUrl, new HttpManager.RequestCallBack() {
                @Override
                public void onReceiveResponse(HttpManager.PCResponse response) {
                    // Set before parsing, on any response status, so every nested updateDomain
                    // call below takes the IP lookup branch instead of fetching the config again.
                    hasGetConfig = true;
                    if (response.getCode() == 200 &&
                            response.getResponse() != null &&
                            response.getResponse().length() > 0) {
                        try {
                            JSONObject rootObject = new JSONObject(response.getResponse());
                            String dnsSwitch = rootObject.optString("switch");
                            String version = rootObject.optString("version");
                            String httpDnsFirst = rootObject.optString("httpDnsFirst");
                            String  mConfigVersion = rootObject.optString("configVersion");
                            String  mNetInfoUrl = rootObject.optString("netInfoUrl");
                            setNetInfoUrl(mNetInfoUrl);
                            setConfigVersion(mConfigVersion);

                            try {
                                // Errors in this optional list are swallowed so they do not stop
                                // the switch handling below.
                                JSONArray domainObjs = rootObject.optJSONArray("https_reverse_domains");
                                if (domainObjs != null) {
                                    ArrayList<String> list = new ArrayList<>();
                                    for (int i = 0; i<domainObjs.length(); i++) {
                                        list.add((String)domainObjs.get(i));
                                    }
                                    HttpManager.setHttpsReverseDomainList(list);
                                }
                            } catch (Exception e) {
                            }
                            collectip_channel = rootObject.optString("collectip_channel");
                            // Anything other than switch "1" turns the feature off. The version
                            // drops its dots and is parsed as a number, e.g. "6.3.1" becomes 631
                            // and is compared with the app's version code; a lower app code turns
                            // the feature off, and a non-numeric version throws into the catch
                            // below, which still updates.
                            if (dnsSwitch != null && dnsSwitch.equals("1")) {
                                if (version != null && !version.equals("")) {
                                    int localVersionCode = AppUtils.getVersionCode(context);
                                    int serverVersionCode = Integer.valueOf(version.replace(".", ""));
                                    if (localVersionCode >= serverVersionCode) {
                                        if (httpCDNEnable) {
                                            if (httpDnsFirst != null && httpDnsFirst.equals("1")) {
                                                isHttpdnsFirst = true;
                                            } else {
                                                isHttpdnsFirst = false;
                                            }
                                            updateDomain();
                                        }
                                    } else {
                                        setHttpCDNEnable(false);
                                    }
                                } else {
                                    if (httpCDNEnable) {
                                        if (httpDnsFirst != null && httpDnsFirst.equals("1")) {
                                            isHttpdnsFirst = true;
                                        } else {
                                            isHttpdnsFirst = false;
                                        }
                                        updateDomain();
                                    }
                                }
                            } else {
                                setHttpCDNEnable(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            //如果httpdns功能打开失败，不需要重置状态
                            if (httpCDNEnable) {
                                updateDomain();
                            }
                        }
                    } else {
                        if (httpCDNEnable) {
                            updateDomain();
                        }
                    }

                }

                // A failed config request leaves hasGetConfig false, so the next updateDomain
                // fetches the config again.
                @Override
                public void onReceiveFailure(Exception e) {
                }
            }, HttpManager.RequestType.CACHE_FIRST, "getDNSConfig");
        }else {

            String domains = "";
            if (cdnDomainList.size() > 0) {
                for (String key : cdnDomainList.keySet()) {
                    domains += key + ";";
                }
                if (domains != null && domains.length() > 0) {
                    // Drops the trailing separator, e.g. "a;b;" becomes "a;b".
                    domains = domains.substring(0, domains.length() - 1);
                    if (localIpAddress == null) {
                        localIpAddress = "";
                    }

                    // On the first lookup the map holds no IPs, so the request uses the server's
                    // host name; once that host has been resolved, later lookups go to one of its
                    // IPs.
                    String serverIp = getCNDIP("edge.httpdns.com");
                    String requestIp = CDNURL;
                    if(!TextUtils.isEmpty(serverIp)) {
                        requestIp = requestIp.replace(java.net.URI.create(CDN_SERVER).getHost(),serverIp);
                        hasCheckServerIp = true;
                    }
                    String finalUrl = requestIp.replace("#domains#", domains);

                    HttpManager.cancelRequest("updateDomain");
                    HttpManager.getInstance().asyncRequest(finalUrl, new HttpManager.RequestCallBack() {
                        @Override
                        public void onReceiveResponse(HttpManager.PCResponse response) {
                            synchronized (cdnDomainList) {
                                clearCDNDomainList();//清除原有ip，要放在请求下面，不然如果请求被取消了，不会替换掉原来的ip
                                String results = response.getResponse();
                                if (response.getCode() == 200 &&
                                        results != null &&
                                        results.length() > 0) {
                                    resetCDNDomainList(results);
                                }

                                // If no host ended with a TTL, 0 is stored, which
                                // initCDNDomainList treats as no valid cache; otherwise the TTL of
                                // a populated host (always 300 here) is stored. The raw reply is
                                // saved even when the status is not 200.
                                int ttlExpireCount = 0;
                                int ttl = 0;
                                for (String key : cdnDomainList.keySet()) {
                                    DomainModel model = cdnDomainList.get(key);
                                    if (model != null) {
                                        if (model.ttls == null || model.ttls.size() <= 0) {
                                            ttlExpireCount++;
                                        } else {
                                            ttl = model.ttls.get(0);
                                        }
                                    } else {
                                        ttlExpireCount++;
                                    }
                                }
                                if (ttlExpireCount == cdnDomainList.size()) {
                                    cdnDataHelper.updateCDNInfo(storeKey, results, 0, String.valueOf(System.currentTimeMillis()));
                                } else {
                                    cdnDataHelper.updateCDNInfo(storeKey, results, ttl, String.valueOf(System.currentTimeMillis()));
                                }
                                // After the first completed lookup, one more lookup runs, which
                                // can now reach the server by its freshly resolved IP.
                                if (!hasCheckServerIp) {
                                    hasCheckServerIp = true;
                                    updateDomain();
                                }
                            }
                        }
                        @Override
                        public void onReceiveFailure(Exception e) {
                            // A failed lookup leaves the map unchanged and only sets the flag, so
                            // a later success triggers no extra lookup.
                            hasCheckServerIp = true;
                        }

                    }, HttpManager.RequestType.CACHE_FIRST, "updateDomain");

                }
            }
        }

    }
    
    //随机选取一个ip
    public String getCNDIP(String host) {
        // Picks a random entry on each call, so with two IPs either may come back; it returns null
        // if the switch is off, the host is unknown or unresolved, the list is empty, or the
        // picked entry fails ipCheck, and does not try another IP.
        String resultIp = null;
        if (httpCDNEnable && cdnDomainList != null && host != null && host.length() > 0 && cdnDomainList.get(host) != null && cdnDomainList.get(host).ips != null){
        //判断httpdns使用和 ip是否大于0
            if (cdnDomainList.get(host).ips.size() > 0) {
                Random ra = new Random();
                String ips = cdnDomainList.get(host).ips.get(ra.nextInt(cdnDomainList.get(host).ips.size()));
                //判断返回ip是否合法
                if (NetworkUtils.ipCheck(ips)) {
                    resultIp = ips;
                }
            }
        }
        return resultIp;
    }
    
    public String getCNDIPFirstIP(String host) {
        // Same checks as getCNDIP, but always returns the first IP, so repeated calls give the
        // same address.
        String resultIp = null;
        if (httpCDNEnable && cdnDomainList != null && host != null && host.length() > 0 && cdnDomainList.get(host) != null && cdnDomainList.get(host).ips != null){
            //判断httpdns使用和 ip是否大于0
            if (cdnDomainList.get(host).ips.size() > 0) {
                String ips = cdnDomainList.get(host).ips.get(0);
                //判断返回ip是否合法
                if (NetworkUtils.ipCheck(ips)) {
                    resultIp = ips;
                }
            }
        }
        return resultIp;
        
    }

    public static String getConfigVersion() {
        
        // Falls back to preferences when the value in memory is null or empty; the result may
        // still be an empty string.
        if (TextUtils.isEmpty(configVersion)) {
            configVersion = PreferencesUtils.getPreference(context,"httpdns","configVersion","");
        }
        
        return configVersion;
    }

    public static void setConfigVersion(String configVersion) {

        // The config reply passes an empty string when the field is missing, and that empty value
        // is stored too.
        HttpCDNManager_wangsu.configVersion = configVersion;
        PreferencesUtils.setPreferences(context,"httpdns","configVersion",configVersion);
    }

    public static String getNetInfoUrl() {
        // Read from preferences on every call, with no copy in memory.
        return PreferencesUtils.getPreference(context,"httpdns","netInfoUrl","");
    }

    public static void setNetInfoUrl(String  netInfoUrl) {
      PreferencesUtils.setPreferences(context,"httpdns","netInfoUrl",netInfoUrl);
    }




    /**
     * Built only by resetCDNDomainList, which fills ips, a same-length ttls list of 300 each, and
     * startTime; msg and retCode are never set in this class.
     */
    public class DomainModel {
        public String msg;
        public String retCode;
        public ArrayList<String> ips = new ArrayList<>();
        public long startTime;
        public ArrayList<Integer> ttls = new ArrayList<>();

        @Override
        public String toString() {
            return "DomainModel{" +
                    "ips=" + ips + ips.size() +
                    ", startTime=" + startTime +
                    ", ttls=" + ttls +ttls.size() +
                    '}';
        }
    }
}
