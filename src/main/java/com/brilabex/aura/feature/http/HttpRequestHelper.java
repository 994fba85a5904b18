/*
 * Holds one HTTP request's settings for LowHttpFeature.sendRequest: host, script, query and header
 * name-value lists, a body, flags and integer fields. Nothing is checked here. Unset fields stay
 * null, false or 0. In LowHttpFeatureBase, id keys the request for tracking and cancellation, and
 * synchronous chooses whether the request runs on the caller's thread.
 */
package com.brilabex.aura.feature.http;

import java.util.ArrayList;

public class HttpRequestHelper {

    /**
     * Name-value pair. The lists keep insertion order and allow duplicate names.
     */
    static class Variable {
        String name;
        String value;

        public Variable(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    private String host;
    private String script;
    /**
     * Both lists start empty and are never replaced, so the getters never return null.
     */
    private ArrayList<Variable> variables = new ArrayList<>();
    private ArrayList<Variable> headerVariables = new ArrayList<>();
    private String body;
    private boolean chunked;
    private boolean packed;
    private int method;
    private int httpType;
    /**
     * Key under which LowHttpFeatureBase tracks the request. A second request with the same id
     * replaces the first in that map, so the first can no longer be cancelled by id.
     */
    private int id;
    private boolean binarySender;
    private boolean binaryReceiver;
    /**
     * When true, sendRequest runs the request on the calling thread and returns its response.
     * Otherwise the request is queued on the pool and an empty string is returned.
     */
    private boolean synchronous;
    private int ixDataModule;


    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter this request.
     */
    public ArrayList<Variable> getVariables() {
        return variables;
    }

    /**
     * Appends without checking for an existing name, so adding "a" twice keeps both entries.
     */
    public void addVariable(String name, String value) {
        this.variables.add(new Variable(name, value));
    }

    public ArrayList<Variable> getHeaderVariables() {
        return headerVariables;
    }

    public void addHeaderVariable(String name, String value) {
        this.headerVariables.add(new Variable(name, value));
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isChunked() {
        return chunked;
    }

    public void setChunked(boolean chunked) {
        this.chunked = chunked;
    }

    public boolean isPacked() {
        return packed;
    }

    public void setPacked(boolean packed) {
        this.packed = packed;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public int getHttpType() {
        return httpType;
    }

    public void setHttpType(int httpType) {
        this.httpType = httpType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isBinaryReceiver() {
        return binaryReceiver;
    }

    public void setBinaryReceiver(boolean binaryReceiver) {
        this.binaryReceiver = binaryReceiver;
    }

    public boolean isBinarySender() {
        return binarySender;
    }

    public void setBinarySender(boolean binarySender) {
        this.binarySender = binarySender;
    }

    public boolean isSynchronous() {
        return synchronous;
    }

    public void setSynchronous(boolean synchronous) {
        this.synchronous = synchronous;
    }

    public int getIxDataModule() {
        return ixDataModule;
    }

    public void setIxDataModule(int ixDataModule) {
        this.ixDataModule = ixDataModule;
    }
}
