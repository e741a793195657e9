package com.elnoren.misavio.common.model;

import org.json.JSONObject;

/**
 * Base of the beans GearJsonParser fills: keeps the JSON a bean came from, for parseJsonData() to
 * read what the public fields do not hold.
 */
public class BaseGearBean {

    protected JSONObject jsonData;

    public void setJsonData(JSONObject jsonData) {
        this.jsonData = jsonData;
    }

    public void parseJsonData() {
    }

    /**
     * Request parameters to add after the field names; none by default.
     */
    public String appendUrlParms() {
        return null;
    }
}
