/*
 * Base class of every outgoing message. toString builds fresh JSON text of the form {"key",
 * "type", "value"} from the abstract getters and nests any non-null param inside value under
 * "param".
 */
package com.vallevel.android.pairtaxi.driver.message;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Message {

    protected JSONObject object;

    /**
     * 是否检查 value 中 "param" 的值存在;
     *
     * @return  true or false, 默认 false,不检查参数
     */
    public boolean isCheckParam() {
        return false;
    }

    @Override
    public String toString() {

        try {
            // The object is rebuilt on every call, so the result reflects the getters' current
            // state.
            this.object = new JSONObject();

            this.object.put("key", getKey());
            this.object.put("type", getType());

            JSONObject value = getValue();
            JSONObject param = getParam();

            if (param != null) {
                // A null value with a non-null param makes this line throw; the generic catch
                // below turns that into a null return.
                value.put("param", param);
            }

            // org.json's put with a null value removes the mapping, so the "value" key is then
            // absent from the output.
            this.object.put("value", value);

            return this.object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public abstract int getKey();    // 消息 Key

    public abstract int getType();   // 消息 Type

    public abstract JSONObject getValue();
    /** 消息参数,可为 null */
    public abstract JSONObject getParam();

}
