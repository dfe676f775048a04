// Stand-in data for the AMap SDK (no such class in the SDK): the places its services answer from.
package com.amap.api;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A small list of named places (GCJ-02 coordinates) that the location, geocode and POI stand-ins
 * answer from.
 */
public final class Places {
    /** name|address|type|province|city|district|cityCode|lat|lng */
    private static final String[] DATA = {
            "天安门广场|东长安街|风景名胜|北京市|北京市|东城区|010|39.9031|116.3975",
            "全聚德(前门店)|前门大街30号|餐饮服务|北京市|北京市|东城区|010|39.8972|116.3981",
            "国家体育场|国家体育场南路1号|体育休闲服务|北京市|北京市|朝阳区|010|39.9929|116.3965",
            "奥林匹克森林公园|科荟路33号|体育休闲服务|北京市|北京市|朝阳区|010|40.0172|116.3899",
            "颐和园|新建宫门路19号|风景名胜|北京市|北京市|海淀区|010|39.9999|116.2755",
            "中关村|中关村大街|地名地址信息|北京市|北京市|海淀区|010|39.9836|116.3164",
            "西单大悦城|西单北大街131号|购物服务|北京市|北京市|西城区|010|39.9110|116.3735",
            "人民广场|人民大道|地名地址信息|上海市|上海市|黄浦区|021|31.2317|121.4752",
            "外滩|中山东一路|风景名胜|上海市|上海市|黄浦区|021|31.2400|121.4903",
            "南京路步行街|南京东路|购物服务|上海市|上海市|黄浦区|021|31.2363|121.4802",
            "世纪公园|锦绣路1001号|体育休闲服务|上海市|上海市|浦东新区|021|31.2162|121.5514",
            "徐家汇公园|肇嘉浜路889号|体育休闲服务|上海市|上海市|徐汇区|021|31.1943|121.4430",
            "天河体育中心|天河路299号|体育休闲服务|广东省|广州市|天河区|020|23.1383|113.3258",
            "广州塔|阅江西路222号|风景名胜|广东省|广州市|海珠区|020|23.1064|113.3245",
            "越秀公园|解放北路988号|风景名胜|广东省|广州市|越秀区|020|23.1390|113.2671",
            "深圳湾公园|滨海大道|体育休闲服务|广东省|深圳市|南山区|0755|22.5083|113.9524",
            "莲花山公园|红荔路6030号|风景名胜|广东省|深圳市|福田区|0755|22.5530|114.0550",
            "东门步行街|东门中路|购物服务|广东省|深圳市|罗湖区|0755|22.5463|114.1180",
            "西湖|龙井路1号|风景名胜|浙江省|杭州市|西湖区|0571|30.2430|120.1500",
            "黄龙体育中心|黄龙路1号|体育休闲服务|浙江省|杭州市|西湖区|0571|30.2680|120.1310",
            "武林广场|武林广场|地名地址信息|浙江省|杭州市|拱墅区|0571|30.2720|120.1640",
            "环岛路木栈道|环岛南路|体育休闲服务|福建省|厦门市|思明区|0592|24.4340|118.1100",
            "中山路步行街|中山路|购物服务|福建省|厦门市|思明区|0592|24.4560|118.0800",
            "厦门大学|思明南路422号|地名地址信息|福建省|厦门市|思明区|0592|24.4370|118.0970",
            "园博苑|集美大道|风景名胜|福建省|厦门市|集美区|0592|24.5690|118.0700",
            "天府广场|人民南路一段|地名地址信息|四川省|成都市|青羊区|028|30.6570|104.0660",
            "春熙路|春熙路|购物服务|四川省|成都市|锦江区|028|30.6540|104.0780",
            "东湖绿道|东湖路|体育休闲服务|湖北省|武汉市|武昌区|027|30.5600|114.3700",
    };

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> list = new ArrayList<>();
            for (String line : DATA) {
                list.add(new Place(line.split("\\|")));
            }
            places = Collections.unmodifiableList(list);
        }
        return places;
    }

    /** The place nearest to the point. */
    public static Place nearest(double lat, double lng) {
        Place best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Place place : all()) {
            float distance = place.distanceTo(lat, lng);
            if (distance < bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        return best;
    }

    public static final class Place {
        public final String name, address, type, province, city, district, cityCode;
        public final double lat, lng;

        Place(String[] f) {
            name = f[0];
            address = f[1];
            type = f[2];
            province = f[3];
            city = f[4];
            district = f[5];
            cityCode = f[6];
            lat = Double.parseDouble(f[7]);
            lng = Double.parseDouble(f[8]);
        }

        /** Metres. */
        public float distanceTo(double lat, double lng) {
            return AMapUtils.calculateLineDistance(new LatLng(this.lat, this.lng), new LatLng(lat, lng));
        }

        /** Province, city (unless the same, as for 北京市), district and street address. */
        public String formatAddress() {
            return province + (city.equals(province) ? "" : city) + district + address;
        }
    }
}
