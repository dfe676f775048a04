/*
 * Second step of picking a place: it lists the cities of one province and hands the chosen one
 * back to its caller. It expects a "province" string and a "city" string list in its extras, the
 * way GetProvinceActivity sends them. On a tap it returns RESULT_OK with "province" and "cityName"
 * extras, then finishes.
 */
package com.fenvavo.run.activity.setting.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvavo.run.R;

import io.chgocn.plug.activity.BaseActivity;

import java.util.ArrayList;

/**
 * 选择城市界面
 */
public class GetCityActivity extends BaseActivity {
    private ListView cityListView;
    private TextView provinceView;
    String province;
    ArrayList<String> cities;
    CityAdapter adapter;
    @Override
    protected int getLayoutId() {
        return R.layout.getcity_activity_get_city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.select_city));
        cityListView = findViewById(R.id.lv_get_city);
        provinceView = findViewById(R.id.tv_getCity_province);
        // The extras bundle is used directly, so the activity must be started with a bundle that
        // holds both keys.
        Bundle bundle = getIntent().getExtras();
        province = bundle.getString("province");
        cities = bundle.getStringArrayList("city");
        provinceView.setText(province);
        adapter = new CityAdapter(getApplicationContext(),cities);
        cityListView.setAdapter(adapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes the same list the adapter shows, so this is the text
                // of the tapped row.
                String cityName = cities.get(i);
                // The class named here only labels the result intent; setResult delivers it to
                // whichever activity started this one for a result.
                Intent intent = new Intent(GetCityActivity.this,GetProvinceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("province",province);
                bundle.putString("cityName",cityName);
                intent.putExtras(bundle);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }
}
