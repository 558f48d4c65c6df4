/*
 * Holds what opening media needs: a source string, an int source type and an optional map of named
 * parameters, with chaining setters and a text dump. The map is created lazily, so a request that
 * never stores a parameter carries none.
 */
package com.garlavo.media.control;

import java.util.HashMap;
import java.util.Map;

public class MediaRequest {
    public static final int DATA_SOURCE_TYPE_UNKNOWN = 0;
    public static final int DATA_SOURCE_TYPE_ARCHIVE = 1;
    public static final int DATA_SOURCE_TYPE_LIVE = 2;

    private String dataSource;
    private int dataSourceType;
    private Map<String, Object> parameters;

    /**
     * Constructors chain to the two-argument form; this one yields a null source of type UNKNOWN
     * (0).
     */
    public MediaRequest() {
        this(null);
    }

    public MediaRequest(String dataSource) {
        this(dataSource, DATA_SOURCE_TYPE_UNKNOWN);
    }

    public MediaRequest(String dataSource, int dataSourceType) {
        this.dataSourceType = dataSourceType;
        this.dataSource = dataSource;
    }

    public MediaRequest setDataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public String getDataSource() {
        return dataSource;
    }

    public MediaRequest setDataSourceType(int dataSourceType) {
        this.dataSourceType = dataSourceType;
        return this;
    }

    public int getDataSourceType() {
        return dataSourceType;
    }

    public MediaRequest putParam(String key, Object value) {
        getParams().put(key, value);
        return this;
    }

    /**
     * Reads without creating the map, so a lookup on a request with no parameters returns null, as
     * does a key stored with a null value.
     */
    public Object getParam(String key) {
        return parameters != null ? parameters.get(key) : null;
    }

    /**
     * Creates the HashMap on first call and returns the live map, so changes made through it show
     * up in getParam and toString.
     */
    public Map<String, Object> getParams() {
        if (parameters == null) {
            parameters = new HashMap<>();
        }
        return parameters;
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer();
        toString(stringBuffer, null);
        return stringBuffer.toString();
    }

    /**
     * A null indent drops every prefix, and parameter lines get the indent written twice. Example:
     * source "a", type 2, entry k=v, indent "  " gives "  uri: 'a'", "  type: 'live'", then "
     * parameters: {" followed by a newline and "    k: v}".
     */
    public void toString(StringBuffer stringBuffer, String indent) {

        if (indent != null) stringBuffer.append(indent);
        stringBuffer.append("uri: '").append(dataSource).append("'\n");

        if (indent != null) stringBuffer.append(indent);
        stringBuffer.append("type: '");
        // Type 1 prints as normal and 2 as live; 0 and any other value fall through to unknown.
        switch (dataSourceType) {
            case DATA_SOURCE_TYPE_ARCHIVE:
                stringBuffer.append("normal");
                break;
            case DATA_SOURCE_TYPE_LIVE:
                stringBuffer.append("live");
                break;
            case DATA_SOURCE_TYPE_UNKNOWN:
            default:
                stringBuffer.append("unknown");
                break;
        }
        stringBuffer.append("'\n");

        if (indent != null) stringBuffer.append(indent);
        stringBuffer.append("parameters: {");
        if (parameters != null && !parameters.isEmpty()) {
            String newLine = "\n";
            if (indent != null) newLine += indent + indent;
            // HashMap iteration order is unspecified, so the order of parameter lines is not
            // fixed.
            for (Map.Entry<String, Object> onePar : parameters.entrySet()) {
                stringBuffer.append(newLine)
                        .append(onePar.getKey())
                        .append(": ")
                        .append(onePar.getValue());
            }
        }
        stringBuffer.append("}");
    }
}
