/*
 * Shows a list of strings as ListView rows. Each row is a freshly inflated getcity_city_item view
 * with the string put into tv_city. The province screen and the city screen both use it with their
 * own list. getCount, getItem and getView all read that list directly, so it must stay non-null
 * and unchanged while it is shown.
 */
package com.fenvavo.run.activity.setting.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvavo.run.R;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
    /**
     * Holds only the text view of the row built most recently, because each getView call
     * overwrites it.
     */
    private TextView cityView;
    private Context context;
    private ArrayList<String>cities;

    public CityAdapter(Context context, ArrayList<String> cities) {
        super();
        this.context = context;
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids stay meaningful only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.getcity_city_item,null);
        cityView = view.findViewById(R.id.tv_city);
        cityView.setText(cities.get(position));
        return view;
    }
}
