/*
 * Checks three network rules under Robolectric with no real network. The first is how
 * RequestSigner signs query strings and form, JSON and multipart bodies. The second is how
 * ResponseConverter turns a canned 200 response into each requested type or a ResponeException.
 * The third is how JsonHelper's type adapters read blank, "null" and decimal text into typed
 * fields. The sign helper rebuilds the expected signature from sorted pairs, and response and
 * convert wrap a JSON string so the converter runs directly.
 */
package com.drarovik.burn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.drarovik.burn.net.HttpResponse;
import com.drarovik.burn.net.RequestSigner;
import com.drarovik.burn.net.convert.JsonHelper;
import com.drarovik.burn.net.convert.ResponseConverter;
import com.drarovik.burn.net.exception.ResponeException;
import com.drarovik.burn.utils.SignUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Issue 3: the rules the network path rests on: signing, the response converter, the type adapters. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static final RequestSigner SIGNER = RequestSigner.getInstance();

    @Before
    public void setUp() {
        TestSupport.server();
    }

    /** The sign of these sorted "key=value" pairs. */
    private static String sign(String pairs) {
        // The caller passes the pairs already sorted by name and joined by '&'; the token pair and
        // key are appended before SignUtils.sign, so sign("id=8&page=2") signs
        // "id=8&page=2&token=YOUR_APP_TOKEN&YOUR_APP_KEY".
        return SignUtils.sign(pairs + "&token=YOUR_APP_TOKEN&YOUR_APP_KEY");
    }

    @Test
    public void signingLeavesOutDataAndPicAndSignsTheLastOfARepeatedName() {
        // The query has id twice plus data and pic, yet the expected sign covers only id=8 and
        // page=2: data and pic stay out, the later id wins, and names are sorted.
        HttpUrl url = SIGNER.signUrl(HttpUrl.get("http://h.example/p?page=2&id=7&data=d&pic=p&id=8"));
        assertEquals(sign("id=8&page=2"), url.queryParameter("sign"));
        // Signing only adds sign; both id values and data stay in the URL.
        assertEquals(Arrays.asList("7", "8"), url.queryParameterValues("id"));
        assertEquals("d", url.queryParameter("data"));

        FormBody form = SIGNER.signFormBody(new FormBody.Builder().add("page", "2").add("id", "7").add("data", "d").add("pic", "p").add("id", "8").build());
        // Five fields in, six out: sign is appended last at index 5 and the rest are kept.
        assertEquals(6, form.size());
        assertEquals("sign", form.name(5));
        assertEquals(sign("id=8&page=2"), form.value(5));

        // The expected "name=a b&page=2" shows that a number enters as its text, a space stays
        // unencoded, and both data and the null-valued note are left out.
        RequestBody json = RequestBody.create(RequestSigner.jsonType, "{\"page\":2,\"name\":\"a b\",\"data\":\"d\",\"note\":null}");
        JsonObject signed = new JsonParser().parse(SIGNER.bodyToString(SIGNER.signJsonBody(json))).getAsJsonObject();
        assertEquals(sign("name=a b&page=2"), signed.get("sign").getAsString());
        assertEquals("2", signed.get("page").toString());
        assertEquals("d", signed.get("data").getAsString());
        // A null body still yields an object holding only sign, computed over "&YOUR_APP_KEY" with
        // no pairs and no token pair.
        assertEquals("{\"sign\":\"" + SignUtils.sign("&YOUR_APP_KEY") + "\"}", SIGNER.bodyToString(SIGNER.signJsonBody(null)));

        MultipartBody multipart = new MultipartBody.Builder().addFormDataPart("page", "2").build();
        assertEquals(3, SIGNER.signMultipartBody(SIGNER.signMultipartBody(multipart)).size());
    }

    private static Response response(String json) {
        // Request, protocol and message are set because OkHttp's Response.Builder.build() refuses
        // a response without them.
        return new Response.Builder().request(new Request.Builder().url("http://h.example/").build()).protocol(Protocol.HTTP_1_1)
                .code(200).message("OK").body(ResponseBody.create(MediaType.parse("application/json"), json)).build();
    }

    private static Object convert(Type type, String json) throws Throwable {
        return new ResponseConverter<>(type).convertResponse(response(json));
    }

    @Test
    public void converterRefusesAFailedEnvelopeAndAnExpiredSessionOnly() throws Throwable {
        String refused = "{\"success\":false,\"code\":7,\"msg\":\"余额不足\",\"data\":null}";
        ResponeException e = assertThrows(ResponeException.class,
                () -> convert(TypeToken.getParameterized(HttpResponse.class, Object.class).getType(), refused));
        assertEquals(7, e.err_code);
        assertEquals("余额不足", e.getMessage());
        // The same failed envelope read as String comes back as raw text, so the success check
        // applies to the HttpResponse type, not to every type.
        assertEquals(refused, convert(String.class, refused));
        assertEquals("ok", convert(String.class, "ok"));
        assertEquals(2, ((JSONArray) convert(JSONArray.class, "[1,2]")).length());
        // Read as a map, code comes back as 7.0, since Gson stores untyped JSON numbers as Double.
        assertEquals(7.0, ((Map<?, ?>) convert(new TypeToken<Map<String, Object>>() {}.getType(), refused)).get("code"));
        assertTrue(!((HttpResponse<?>) convert(TypeToken.getParameterized(HttpResponse.class, Void.class).getType(), refused)).getSuccess());

        // Code -40404 is refused even for String, and here the text comes from message rather than
        // msg.
        e = assertThrows(ResponeException.class, () -> convert(String.class, "{\"success\":false,\"code\":-40404,\"message\":\"登录已失效\"}"));
        assertEquals(-40404, e.err_code);
        assertEquals("登录已失效", e.getMessage());
    }

    static class Row {
        int blank, decimal;
        Integer nul;
        long blankLong;
        double blankDouble, half;
        String nulText, number;
        boolean blankFlag, flag;
    }

    @Test
    public void typeAdaptersReadBlankNullAndDecimalText() {
        Row r = JsonHelper.fromJsonClass("{blank:'',decimal:'-3.7',nul:'null',blankLong:'null',blankDouble:'',half:'2.5',"
                + "nulText:'null',number:12,blankFlag:'',flag:'true'}", Row.class);
        assertEquals(0, r.blank);
        // "-3.7" into an int gives -3: the fraction is cut toward zero, not rounded.
        assertEquals(-3, r.decimal);
        assertEquals(Integer.valueOf(0), r.nul);
        assertEquals(0L, r.blankLong);
        assertEquals(0.0, r.blankDouble, 0);
        assertEquals(2.5, r.half, 0);
        assertEquals("", r.nulText);
        assertEquals("12", r.number);
        assertTrue(!r.blankFlag && r.flag);
        // A long field refuses "3.5", although the int field above accepted "-3.7".
        assertThrows(JsonSyntaxException.class, () -> JsonHelper.fromJsonClass("{blankLong:'3.5'}", Row.class));
    }
}
