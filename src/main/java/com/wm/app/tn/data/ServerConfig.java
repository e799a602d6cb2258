/*
 * Stores host, port, user, pass, an ssl flag, keepalive and timeout, and converts them to and from
 * an IData record through IDataCodable. getIData writes all seven fields under keys of the same
 * names and stores the ssl flag as the string "yes" or "no". setIData reads back only the keys
 * that are present, so a missing key leaves that field's current value unchanged.
 */
package com.wm.app.tn.data;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.ValuesEmulator;
import com.wm.util.coder.IDataCodable;

/**
 * Server config object
 * 
 */
public class ServerConfig implements IDataCodable {

    private String host;

    private Integer port;

    private String user;

    private String pass;

    private boolean ssl;

    private Integer keepalive;

    private Float timeout;

    /**
     * Constructor 
     */
    public ServerConfig() {
    }

    /**
     * Constructor 
     */
    public ServerConfig(IData data) {
        // data must be non-null, because setIData calls getCursor on it right away.
        setIData(data);
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }

    public Integer getKeepalive() {
        return keepalive;
    }

    public void setKeepalive(Integer keepalive) {
        this.keepalive = keepalive;
    }

    public Float getTimeout() {
        return timeout;
    }

    public void setTimeout(Float timeout) {
        this.timeout = timeout;
    }

    @Override
    public IData getIData() {
        IData idata = IDataFactory.create();
        ValuesEmulator.put(idata, "host", getHost());
        ValuesEmulator.put(idata, "port", getPort());
        ValuesEmulator.put(idata, "user", getUser());
        ValuesEmulator.put(idata, "pass", getPass());
        // The flag is written as a string so that setIData's "yes" check can read it back; for
        // example, true is written as "yes" and false as "no".
        ValuesEmulator.put(idata, "ssl", isSsl() ? "yes" : "no");
        ValuesEmulator.put(idata, "keepalive", getKeepalive());
        ValuesEmulator.put(idata, "timeout", getTimeout());
        return idata;

    }

    @Override
    public void setIData(IData data) {
        // cursor.first(key) finds the first entry with that key, so only the first of any
        // duplicate keys is read. The casts below require port and keepalive to be stored as
        // Integer and timeout as Float; any other type throws ClassCastException.
        IDataCursor cursor = data.getCursor();
        if (cursor.first("host")) {
            setHost((String) cursor.getValue());
        }
        if (cursor.first("port")) {
            setPort((Integer) cursor.getValue());
        }
        if (cursor.first("user")) {
            setUser((String) cursor.getValue());
        }
        if (cursor.first("pass")) {
            setPass((String) cursor.getValue());
        }
        if (cursor.first("ssl")) {
            // Any value other than "yes" in any letter case, including "no" or null, sets ssl to
            // false.
            setSsl("yes".equalsIgnoreCase((String) cursor.getValue()));
        }
        if (cursor.first("keepalive")) {
            setKeepalive((Integer) cursor.getValue());
        }
        if (cursor.first("timeout")) {
            setTimeout((Float) cursor.getValue());
        }
    }
}
