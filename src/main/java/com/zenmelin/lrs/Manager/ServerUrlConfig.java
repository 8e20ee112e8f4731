package com.zenmelin.lrs.Manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.talsaren.android.TalsaRen;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Http.result.OnlineResponse;
import com.zenmelin.wolf.common.util.Logger;

import java.net.URI;
import java.util.List;

/**
 * 服务器配置管理
 */
public class ServerUrlConfig {

    private String socketUrl;

    private String httpUrl;

    private String gateUrl;

    /**
     * Address ("http://host:port") of the one server that stands in for every server (game HTTP
     * API, server.json, static files, socket host, publisher SDK, Qiniu upload); null keeps the
     * hosts named in the code. Read once from the system property "server.base", or set by
     * setServer.
     */
    private static String serverBase = System.getProperty("server.base");

    /**
     * Socket port; read once from the system property "server.socket.port", or set by setServer.
     */
    private static int socketPort = Integer.getInteger("server.socket.port", 5090);

    static {
        // Static fields initialise before this block runs, so serverBase already holds the system
        // property here.
        if (serverBase != null) TalsaRen.setServerUrl(serverBase);
    }

    /**
     * Points every server address at base ("http://127.0.0.1:8080") and the socket at its host and
     * socketPort; null base goes back to the hosts named in the code.
     */
    public static void setServer(String base, int socketPort) {
        serverBase = base;
        ServerUrlConfig.socketPort = socketPort;
        if (base != null) TalsaRen.setServerUrl(base);
        // Drops the cached URLs so the next getter call rebuilds them from the new base.
        getInstance().reset();
    }

    /**
     * url with its scheme, host and port replaced by those of the server set, path and query kept;
     * url itself when none is set.
     */
    public static String resolve(String url) {
        if (serverBase == null) {
            return url;
        }
        URI uri = URI.create(url);
        String query = uri.getRawQuery();
        return serverBase + uri.getRawPath() + (query == null ? "" : "?" + query);
    }

    /**
     * host:port of the Qiniu upload host to use instead of the Qiniu zone's, or null for the zone's.
     */
    public static String getUploadHost() {
        return serverBase == null ? null : URI.create(serverBase).getRawAuthority();
    }

    public static ServerUrlConfig getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialisation makes that thread-safe without locks.
     */
    private static class InstanceHolder {
        private static final ServerUrlConfig instance = new ServerUrlConfig();
    }

    private ServerUrlConfig() {}


    public String getHttpUrl() {
        String location;
        if (!TextUtils.isEmpty(httpUrl)) {
            location = httpUrl;
        } else{
            if (isAuditChannel()) {
                String host = "review.server.example";
                String port = "80";
                String version = "v1";
                location = String.format("%s:%s/%s/", "http://" + host, port, version);
            } else {
                String host = "api.server.example";
                String port = "80";
                String version = "v1";
                location = String.format("%s:%s/%s/", "http://" + host, port, version);
            }
            location = resolve(location);
        }
        if (OnlineConfig.debug) {
            Log.d("OnlineConfigAgent", "http url location:" + location);
        }
        this.httpUrl = location;
        return location;
    }


    private String getGateUrl() {
        String location = resolve("http://static.server.example");
        if (OnlineConfig.debug) {
            Log.d("OnlineConfigAgent", "static url location:" + location);
        }
        return location;
    }


    public String getGatePath(String path) {
        String root = getGateUrl();
        return root + "/" + path;
    }

    public String getEnvironmentUrl(String path) {
        String s;
        if ("debug".equalsIgnoreCase("release")) {
            s = "http://192.168.128.124/" + path;
            if (OnlineConfig.debug) {
                Logger.debugWithTag("OnlineConfigAgent", s);
            }
        } else if ("beta".equalsIgnoreCase("release")) {
            s = "http://static.server.example/" + path;
            if (OnlineConfig.debug) {
                Logger.debugWithTag("OnlineConfigAgent", s);
            }
        } else {
            s = "http://static.server.example/" + path;
            if (OnlineConfig.debug) {
                Logger.debugWithTag("OnlineConfigAgent", s);
            }
        }
        return resolve(s);
    }

    public String getSocketUrl() {
        String location;
        if (!TextUtils.isEmpty(socketUrl)) {
            location = socketUrl;
        } else{
            if (isAuditChannel()) {
                location = "review.server.example";
                socketUrl = location;
            } else {
                location = "static.server.example";
            }
            if (serverBase != null) {
                location = URI.create(serverBase).getHost();
            }
        }
        if (OnlineConfig.debug) {
            Log.d("OnlineConfigAgent", "socket url location:" + location);
        }
        this.socketUrl = location;
        return location;
    }


    public int getSocketPort() {
        return socketPort;
    }


    /**
     * contains relies on ChannelAudit.equals with this channel and the fixed version "0.9.1".
     * Returns false when the online config has no audit list.
     */
    private boolean isAuditChannel() {
        String current = getChannelName();
        List<OnlineResponse.ChannelAudit> auditChannels = OnlineConfig.getInstance().getAuditChannels();
        OnlineResponse.ChannelAudit channelAudit = new OnlineResponse.ChannelAudit(current, "0.9.1");
        return auditChannels != null && auditChannels.contains(channelAudit);
    }

    public void reset() {
        socketUrl = null;
        httpUrl = null;
        gateUrl = null;
    }


    /**
     * Reads the "zenmelin_channel" manifest meta-data. metaData is null when the manifest has
     * none, and the resulting NullPointerException lands in the second catch, so null is returned.
     */
    private String getChannelName() {
        Context context = AppController.getAppContext();
        String channel = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = applicationInfo.metaData.getString("zenmelin_channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

}
