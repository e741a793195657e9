/*
 * Turns a JSON response into a CloudObject by taking the first element of its "data" array. Empty
 * input, a missing or empty array, or any exception during parsing gives null.
 */
package cloud.belrafen.service;

import com.elnoren.mobile.clouddisk.CloudObject;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util.json.GsonHolder;
import base.text.StringUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class CloudObjectParser {

    public CloudObject parseCloudObject(String data) {
        if (StringUtils2.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                Gson gson = GsonHolder.get();
                String json = jsonArray.get(0).toString();
                // gson is typed as Gson, so a non-null instance always takes the
                // NBSGsonInstrumentation.fromJson branch.
                return !(gson instanceof Gson) ? gson.fromJson(json, CloudObject.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, CloudObject.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
