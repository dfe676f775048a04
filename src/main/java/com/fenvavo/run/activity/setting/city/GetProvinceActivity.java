/*
 * First step of picking a place. It reads a province-to-cities table from the asset city.json,
 * lists the province names, and on a tap starts GetCityActivity with that province's cities. When
 * the city screen answers RESULT_OK, this screen copies "province" and "cityName" into its own
 * result and finishes, so its caller gets both in one round. onCreate must fill provinces and
 * cityMap before initView, because the adapter wraps the provinces list as it stands at that
 * point.
 */
package com.fenvavo.run.activity.setting.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.fenvavo.run.R;

import io.chgocn.plug.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetProvinceActivity extends BaseActivity {

    private ArrayList<String> provinces;
    private ListView provinceListView;
    private String selectedProvince;
    private List<String> cities;
    private ArrayList<String> selectedCities;
    CityAdapter adapter;
    /**
     * Entries parsed from city.json in file order; provinces and cityMap are both built from it.
     */
    private List<ProvinceCities> provinceList;
    /**
     * Maps a province name to its cities. If two entries share a name, the later city list wins,
     * while both names still appear in provinces.
     */
    private Map<String, List<String>> cityMap = new HashMap<>();

    private void initView() {
        setTitle(getString(R.string.select_province));
        provinceListView = findViewById(R.id.lv_get_province);
        adapter = new CityAdapter(getApplicationContext(), provinces);
        provinceListView.setAdapter(adapter);
        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedProvince = provinces.get(i);
                // Copies into a new ArrayList because Bundle.putStringArrayList takes an ArrayList
                // and the map holds a plain List.
                selectedCities = new ArrayList<String>();
                cities = cityMap.get(selectedProvince);
                for (int j = 0; j < cities.size(); j++) {
                    selectedCities.add(cities.get(j));
                }
                Intent intent = new Intent(GetProvinceActivity.this,GetCityActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("province",selectedProvince);
                bundle.putStringArrayList("city",selectedCities);
                intent.putExtras(bundle);
                // Request code 1 is sent, but onActivityResult below checks only the result code.
                startActivityForResult(intent,1);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.getcity_activity_get_province;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A city screen left with the back key gives a result other than RESULT_OK, so this screen
        // stays open for another choice.
        if(resultCode == RESULT_OK){
            Bundle bundle = data.getExtras();
            String provinceName = bundle.getString("province");
            String cityName = bundle.getString("cityName");
            Intent intent = new Intent();
            intent.putExtra("province",provinceName);
            intent.putExtra("cityName",cityName);
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before loadCityData, which appends the province names to it.
        provinces = new ArrayList<String>();
        loadCityData();
        initView();
    }

    private void loadCityData() {
        try {
            // The whole asset is collected in 1 KB chunks and decoded as UTF-8 once at the end.
            // Multi-byte characters that straddle a chunk border therefore decode intact.
            StringBuffer sb = new StringBuffer();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream is = getAssets().open("city.json");
            int len = -1;
            byte[] buf = new byte[1024];
            while ((len = is.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            is.close();
            sb.append(new String(bos.toByteArray(), "UTF-8"));
            // fastjson fills one ProvinceCities per array element through its setters, so the file
            // is read as a JSON array of objects with "name" and "cities".
            provinceList = JSON.parseArray(sb.toString(), ProvinceCities.class);
            for (int i = 0; i < provinceList.size(); i++) {
                ProvinceCities pc = provinceList.get(i);
                provinces.add(pc.getName());
                cityMap.put(pc.getName(), pc.getCities());
            }
        } catch (IOException e) {
            // A read error only prints the stack trace; parsing never runs, so provinces stays
            // empty and the list shows no rows.
            e.printStackTrace();
        }
    }
}
