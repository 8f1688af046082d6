/*
 * Checks how Jackson2MessageAdapter reads a JSON answer: objects and lists by key, or by index
 * when the answer is a top-level array. The status is taken from result.status, where code 1
 * counts as success and code 0 or a missing status counts as error. It also checks that an adapter
 * built from a ResponseEntity keeps its headers. Finally, it checks that the app's
 * HttpResultConverter replaces a DES-encoded "datas" field with the answer inside it.
 */
package com.alrerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrerel.android.http.Jackson2MessageAdapter;
import com.alrerel.android.utils.DESUtils;
import com.vallevel.android.pairtaxi.driver.HttpResultConverter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonAnswerTest {

    /**
     * Public fields named like the keys of each driver object, so the adapter can fill them
     * without setters.
     */
    public static class Driver {
        public String name;
        public int age;
    }

    static final String ANSWER = "{\"result\":{\"status\":{\"code\":1,\"message\":\"ok\"}},"
            + "\"driver\":{\"name\":\"Wei\",\"age\":40},\"drivers\":[{\"name\":\"A\",\"age\":1},{\"name\":\"B\",\"age\":2}]}";

    @Test
    public void anAnswerGivesItsEntitiesListsAndStatus() throws Exception {
        Jackson2MessageAdapter adapter = new Jackson2MessageAdapter(ANSWER);
        assertEquals("Wei", adapter.getEntity("driver", Driver.class).name);
        // The same key and class give back the same instance, so an entity is parsed once and then
        // shared by every caller.
        assertSame(adapter.getEntity("driver", Driver.class), adapter.getEntity("driver", Driver.class));
        List<Driver> drivers = adapter.getList("drivers", Driver.class);
        assertEquals(2, drivers.get(1).age);
        assertTrue(adapter.success());
        assertEquals("ok", adapter.getHttpMessageStatus().getMessage());
        assertNull("a missing key gives no entity", adapter.getEntity("car", Driver.class));

        Jackson2MessageAdapter array = new Jackson2MessageAdapter("[{\"name\":\"C\",\"age\":3},[{\"name\":\"D\",\"age\":4}]]");
        assertEquals("C", array.getEntity(0, Driver.class).name);
        assertEquals("D", array.getList(1, Driver.class).get(0).name);
        // With no result.status at all, success is false and error is true, so error is more than
        // a check for code 0.
        assertFalse("an answer without a status is no success", array.success());
        assertTrue(array.error());
    }

    @Test
    public void aRefusalIsAnErrorAndAResponseEntityKeepsItsHeaders() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.set("X-Server", "logic");
        Jackson2MessageAdapter adapter = new Jackson2MessageAdapter(new ResponseEntity<String>(
                "{\"result\":{\"status\":{\"code\":0,\"message\":\"Wrong code\"}}}", headers, HttpStatus.OK));
        assertTrue(adapter.error());
        assertEquals("Wrong code", adapter.getHttpMessageStatus().getMessage());
        assertEquals("logic", adapter.getHeaders().getFirst("X-Server"));
    }

    @Test
    public void theAppsConverterOpensTheEncodedDatas() throws Exception {
        // The body carries only the encoded ANSWER under "datas". After convert, the adapter reads
        // the decoded answer, so the age 40 and the code-1 status come through.
        String body = new JSONObject().put("datas", DESUtils.encode(ANSWER)).toString();
        Jackson2MessageAdapter adapter = new Jackson2MessageAdapter(body);
        adapter.convert(new HttpResultConverter());
        assertEquals(40, adapter.getEntity("driver", Driver.class).age);
        assertTrue(adapter.success());
    }
}
