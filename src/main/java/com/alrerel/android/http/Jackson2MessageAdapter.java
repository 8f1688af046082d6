/*
 * Wraps one JSON response, held as a JSONObject or a JSONArray, and maps parts of it to Java types
 * with Jackson. Each typed getter caches its mapped value in map under a key built from the
 * lookup. A repeat call therefore returns the first instance, whatever class it asks for. convert
 * lets an IHttpResultConverter swap the roots and set the status. Without a status, one is parsed
 * from result.status. success and error are built on that status. Mapping failures are printed and
 * give null.
 */
package com.alrerel.android.http;

import com.alrerel.android.IConstant;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

public class Jackson2MessageAdapter implements IHttpMessageAdapter, IConstant {

    /**
     * Cache key for the entity mapped from the whole object.
     */
    private static final String $ROOT = "$ROOT";
    private ObjectMapper mapper = new ObjectMapper();
    /**
     * Cache of mapped values, replaced by onInitialized.
     */
    private HashMap<String, Object> map = new HashMap<String, Object>();
    private JSONObject object;
    private JSONArray array;
    private HttpHeaders headers;
    private IHttpMessageStatus status;
    private String json;

    /**
     * Only the first character decides: { gives an object, anything else an array. An empty string
     * makes charAt throw, and a body starting with whitespace before { is parsed as an array and
     * fails.
     */
    public Jackson2MessageAdapter(String json) throws JSONException {
        if (json.charAt(0) == Character.LEFT_BRACES) {
            object = new JSONObject(json);
        } else {
            array = new JSONArray(json);
        }
        this.json = json;
        onInitialized();
    }

    public Jackson2MessageAdapter(JSONArray jsonArray) {
        this.array = jsonArray;
        this.json = jsonArray.toString();
        onInitialized();
    }

    public Jackson2MessageAdapter(JSONObject jsonObject) {
        this.object = jsonObject;
        this.json = jsonObject.toString();
        onInitialized();
    }

    public Jackson2MessageAdapter(ResponseEntity<String> responseEntity) throws JSONException {
        // Only this constructor sets headers. The others leave them null.
        this(responseEntity.getBody());
        headers = responseEntity.getHeaders();
    }

    /**
     * Runs at the end of every constructor and gives a fresh cache and mapper. Subclasses may
     * override it.
     */
    protected void onInitialized() {
        map = new HashMap<String, Object>();
        mapper = new ObjectMapper();
    }

    @Override
    public IHttpMessageAdapter convert(IHttpResultConverter converter) {
        // Both getRoot calls run even when one root is null, so a converter must accept null.
        object = converter.getRoot(object);
        array = converter.getRoot(array);
        // Runs after the roots are replaced and receives this adapter, so the converter sees the
        // new roots.
        status = converter.getHttpMessageStatus(this);
        return this;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends IHttpMessageStatus> T getHttpMessageStatus(Class<? extends T> clazz) {
        // The cached status is reused only if its class equals clazz exactly. Otherwise the string
        // at result.status is parsed again and replaces it. A missing result object or a failed
        // parse yields null.
        if (status != null && status.getClass().equals(clazz)) {
            return (T) status;
        } else {
            try {
                status = mapper.readValue(object.optJSONObject(IConstant.$RESULT).optString(IConstant.$STATUS), clazz);
                return (T) status;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getEntity(Class<T> cls) {
        // This cache ignores cls, so the first type mapped at the root wins.
        if (map.containsKey($ROOT)) {
            return (T) map.get($ROOT);
        } else {
            try {
                // Maps the current object, which is the converted root after convert.
                T instance = mapper.readValue(object.toString(), cls);
                map.put($ROOT, instance);
                return instance;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getEntity(String key, Class<T> cls) {
        if (map.containsKey(key)) {
            return (T) map.get(key);
        } else {
            try {
                // optString returns the key's value as text, or an empty string when the key is
                // missing.
                T instance = mapper.readValue(object.optString(key), cls);
                map.put(key, instance);
                return instance;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getEntity(int index, Class<T> cls) {
        // For index 2 the key is org.json.JSONArray2.
        String token = JSONArray.class.getName() + index;
        if (map.containsKey(token)) {
            return (T) map.get(token);
        } else {
            try {
                T t = mapper.readValue(array.optString(index), cls);
                map.put(token, t);
                return t;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> getList(int index, Class<T> cls) {
        // Cached apart from getEntity(index), so each keeps its own type.
        String token = List.class.getName() + JSONArray.class.getName() + index;
        // For index 0 the key is java.util.Listorg.json.JSONArray0.
        if (map.containsKey(token)) {
            return (List<T>) map.get(token);
        } else {
            try {
                TypeFactory typeFactory = TypeFactory.defaultInstance();
                // Maps the element at index, as text, into an ArrayList whose items are of type
                // cls.
                List<T> list = mapper.readValue(array.optString(index), typeFactory.constructCollectionType(ArrayList.class, cls));
                map.put(token, list);
                return list;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> getList(String key, Class<T> cls) {
        // The List prefix keeps this key apart from getEntity(key), which caches under the bare
        // key.
        String token = List.class.getName() + key;
        if (map.containsKey(token)) {
            return (List<T>) map.get(token);
        } else {
            try {
                TypeFactory typeFactory = TypeFactory.defaultInstance();
                List<T> list = mapper.readValue(object.optString(key), typeFactory.constructCollectionType(ArrayList.class, cls));
                map.put(token, list);
                return list;
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public JSONObject getJsonObject() {
        // After convert, returns the converted root.
        return object;
    }

    @Override
    public JSONArray getJsonArray() {
        return array;
    }

    @Override
    public HttpHeaders getHeaders() {
        return headers;
    }

    @Override
    public String getContext() {
        // The original body text. convert does not change it.
        return json;
    }

    @Override
    public boolean success() {
        // A code of 1 means success. Without a parsable status this is false.
        HttpMessageStatus current = getHttpMessageStatus(HttpMessageStatus.class);
        return current != null && current.getCode() == IHttpMessageStatus.$SUCCESS;
    }

    @Override
    public boolean error() {
        // Any code other than 1, including 0, counts as an error, and so does a missing status.
        return !success();
    }

    @Override
    public HttpMessageStatus getHttpMessageStatus() {
        // Same lookup as success uses, with the cache rule of the generic overload.
        return getHttpMessageStatus(HttpMessageStatus.class);
    }
}
