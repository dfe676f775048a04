// Replaces the product's server for weather: the Mob weather API (http://apicloud.mob.com/) the app
// reads, GET v1/weather/query and environment/query, answered from data/weather/<city>.json.
package ksserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** {retCode "200", msg, result:[weather or environment of the city]}; a city without a file gets retCode "20402". */
final class Weather {

    private Weather() {
    }

    static String answer(String path, String rawQuery) throws UnsupportedEncodingException {
        String city = "";
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            if (pair.startsWith("city=")) {
                city = URLDecoder.decode(pair.substring(5), "UTF-8").replaceAll("市$", "");
            }
        }
        String file = city.isEmpty() ? null : KsServer.data("weather/" + city + ".json");
        JSONObject res = new JSONObject(true);
        if (file == null) {
            return res.fluentPut("retCode", "20402").fluentPut("msg", "city not found: " + city).toJSONString();
        }
        JSONObject data = JSON.parseObject(file).getJSONObject(path.startsWith("/v1/weather") ? "weather" : "environment");
        return res.fluentPut("retCode", "200").fluentPut("msg", "success").fluentPut("result", new JSONArray().fluentAdd(data)).toJSONString();
    }
}
