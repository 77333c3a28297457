/*
 * Serializable report of HTTP-DNS logging: app and device header fields plus a list of dataBean
 * records. Each record holds send time, response time, response code and error message for a
 * local-DNS attempt and an HTTP-DNS attempt, plus the request type, URL, network type and
 * provider. Strings start empty and response codes at -1, so unset fields never print as null. The
 * record list is created lazily by addData or replaced by setData.
 */
package cn.com.pc.framwork.module.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HttpLogData implements Serializable {
    private String platform = "";
    private String App = "";
    private String Version = "";
    private String osVersion = "";
    private String httpdnsVersion = "";
    private String Appsession = "";
    private String configVersion ="";
    /**
     * Null until addData or setData runs; toString then prints "data=null".
     */
    private List<dataBean> data;
    /**
     * Not part of toString, unlike every other field.
     */
    private String model = "";

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPlatform() {
        return platform;
    }
    
    public void setPlatform(String platform) {
        this.platform = platform;
    }
    
    public String getApp() {
        return App;
    }
    
    public void setApp(String app) {
        App = app;
    }
    
    public String getVersion() {
        return Version;
    }
    
    public void setVersion(String appVersion) {
        Version = appVersion;
    }
    
    public String getOsVersion() {
        return osVersion;
    }
    
    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
    
    public String getHttpdnsVersion() {
        return httpdnsVersion;
    }
    
    public void setHttpdnsVersion(String httpdnsVersion) {
        this.httpdnsVersion = httpdnsVersion;
    }
    
    public String getAppsession() {
        return Appsession;
    }
    
    public void setAppsession(String imei) {
        this.Appsession = imei;
    }

    public String getConfigVersion() {
        return configVersion;
    }

    public void setConfigVersion(String configVersion) {
        this.configVersion = configVersion;
    }

    /**
     * Creates the list on first use, so records can be appended without setData; records keep
     * insertion order and duplicates are kept.
     */
    public void addData(dataBean db){
        if(data == null){
            data = new ArrayList<>();
        }
        data.add(db);
    }

    /**
     * Stores the caller's list itself, so later addData calls append to that same list; passing
     * null makes the next addData start a new list.
     */
    public void setData(List<dataBean> db){
        this.data = db;
    }

    @Override
    public String toString() {
        return "HttpLogData{" +
                "platform='" + platform + '\'' +
                ", App='" + App + '\'' +
                ", Version='" + Version + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", httpdnsVersion='" + httpdnsVersion + '\'' +
                ", Appsession='" + Appsession + '\'' +
                ", configVersion='" + configVersion + '\'' +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested, so records are created and serialized without an HttpLogData instance; it
     * must stay Serializable because the outer object serializes its data list.
     */
    public static class dataBean implements  Serializable{
        private String requestType = "";
        private String localUrl = "";
        /**
         * Times are held as strings, so callers choose the format and must parse them to compare.
         */
        private String localDnsSendTime = "";
        private String localDnsResponseTime = "";
        /**
         * -1 marks a code that was never set.
         */
        private int localDnsResponseCode = -1;
        private String httpDns = "";
        private String httpDnsSendTime = "";
        private String httpDnsResponseTime = "";
        private int httpDnsResponseCode = -1;
        private String netType = "";
        private String netProvider = "";
        private String localErrMsg = "";
        private String httpErrMsg = "";

        public String getLocalErrMsg() {
            return localErrMsg;
        }

        public void setLocalErrMsg(String localErrMsg) {
            this.localErrMsg = localErrMsg;
        }

        public String getHttpErrMsg() {
            return httpErrMsg;
        }

        public void setHttpErrMsg(String httpErrMsg) {
            this.httpErrMsg = httpErrMsg;
        }

        public String getNetType() {
            return netType;
        }

        public void setNetType(String netType) {
            this.netType = netType;
        }

        public String getNetProvider() {
            return netProvider;
        }

        public void setNetProvider(String netProvider) {
            this.netProvider = netProvider;
        }

        public String getRequestType() {
            return requestType;
        }

        public void setRequestType(String requestType) {
            this.requestType = requestType;
        }

        public String getLocalUrl() {
            return localUrl;
        }

        public void setLocalUrl(String localUrl) {
            this.localUrl = localUrl;
        }

        public String getLocalDnsSendTime() {
            return localDnsSendTime;
        }

        public void setLocalDnsSendTime(String localDnsSendTime) {
            this.localDnsSendTime = localDnsSendTime;
        }

        public String getLocalDnsResponseTime() {
            return localDnsResponseTime;
        }

        public void setLocalDnsResponseTime(String localDnsResponseTime) {
            this.localDnsResponseTime = localDnsResponseTime;
        }

        public int getLocalDnsResponseCode() {
            return localDnsResponseCode;
        }

        public void setLocalDnsResponseCode(int localDnsResponseCode) {
            this.localDnsResponseCode = localDnsResponseCode;
        }

        public String getHttpDns() {
            return httpDns;
        }

        public void setHttpDns(String httpDns) {
            this.httpDns = httpDns;
        }

        public String getHttpDnsSendTime() {
            return httpDnsSendTime;
        }

        public void setHttpDnsSendTime(String httpDnsSendTime) {
            this.httpDnsSendTime = httpDnsSendTime;
        }

        public String getHttpDnsResponseTime() {
            return httpDnsResponseTime;
        }

        public void setHttpDnsResponseTime(String httpDnsResponseTime) {
            this.httpDnsResponseTime = httpDnsResponseTime;
        }

        public int getHttpDnsResponseCode() {
            return httpDnsResponseCode;
        }

        public void setHttpDnsResponseCode(int httpDnsResponseCode) {
            this.httpDnsResponseCode = httpDnsResponseCode;
        }

        /**
         * Prints every field, strings quoted and codes bare, so -1 shows where no response code
         * was recorded.
         */
        @Override
        public String toString() {
            return "dataBean{" +
                    "requestType='" + requestType + '\'' +
                    ", localUrl='" + localUrl + '\'' +
                    ", localDnsSendTime='" + localDnsSendTime + '\'' +
                    ", localDnsResponseTime='" + localDnsResponseTime + '\'' +
                    ", localDnsResponseCode=" + localDnsResponseCode +
                    ", httpDns='" + httpDns + '\'' +
                    ", httpDnsSendTime='" + httpDnsSendTime + '\'' +
                    ", httpDnsResponseTime='" + httpDnsResponseTime + '\'' +
                    ", httpDnsResponseCode=" + httpDnsResponseCode +
                    ", netType='" + netType + '\'' +
                    ", netProvider='" + netProvider + '\'' +
                    ", localErrMsg='" + localErrMsg + '\'' +
                    ", httpErrMsg='" + httpErrMsg + '\'' +
                    '}';
        }
    }
}
