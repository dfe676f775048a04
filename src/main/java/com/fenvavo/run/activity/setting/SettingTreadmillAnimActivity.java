/*
 * Lets the user pick one of four seasons as the treadmill animation theme. A horizontal grid shows
 * each season with a background picture, its English key as a label and a localized name. The item
 * whose key equals the config's anim_season shows a selection mark. Tapping a card stores its key
 * in the shared UserConfig and rebinds the list, and the config is saved when the screen is
 * destroyed.
 */
package com.fenvavo.run.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.dao.UserConfig;

import io.chgocn.plug.activity.BaseActivity;

import java.util.Arrays;

/**
 * 设置 - 跑步机动画
 */
public class SettingTreadmillAnimActivity extends BaseActivity {

    private RecyclerView recyclerView;


    public static Intent createIntent() {
        return new com.fenvavo.run.router.intent.RouteBuilder("setting.treadmill_anim")

                .toIntent();
    }

    private void initRecycler() {


        setTitle(getString(R.string.setting_treadmill_anim));
        recyclerView = findViewById(R.id.recyclerView);


        //create a LayoutManager
        GridLayoutManager layoutManager = new GridLayoutManager(
                this,
                4);
        // With horizontal orientation the span count of 4 sets the number of rows, so the four
        // seasons fill a single column of four.
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        //set the LayoutManager
        recyclerView.setLayoutManager(layoutManager);
        //set the Adapter
        String seasons[] = {"Spring", "Summer", "Autumn", "Winter"};
        // The English names are both the displayed label and the value stored as anim_season, so
        // renaming one changes which saved selections it matches.
        recyclerView.setAdapter(new RecyclerAdapter<String>(this, Arrays.asList(seasons), R.layout.item_season) {

            @Override
            public void setConvertView(CommonViewHolder holder, final int position) {
                ImageView season = holder.getView(R.id.season);

                // The English key itself fills the season_eg label; the switch below adds the
                // picture and the localized name, and a key outside the four cases gets neither.
                holder.setText(R.id.season_eg, getDatas().get(position));
                //根据数据判断显示什么领域
                switch (getDatas().get(position)) {
                    case "Spring":
                        season.setBackgroundResource(R.drawable.bg_season_spring);
                        holder.setText(R.id.season_zn, getResources().getString(R.string.setting_spring));
                        break;
                    case "Summer":
                        season.setBackgroundResource(R.drawable.bg_season_summer);
                        holder.setText(R.id.season_zn, getResources().getString(R.string.setting_summer));
                        break;
                    case "Autumn":
                        season.setBackgroundResource(R.drawable.bg_season_autumn);
                        holder.setText(R.id.season_zn, getResources().getString(R.string.setting_autumn));
                        break;
                    case "Winter":
                        season.setBackgroundResource(R.drawable.bg_season_winter);
                        holder.setText(R.id.season_zn, getResources().getString(R.string.setting_winter));
                        break;
                }


                //select

                if (userConfig.getAnim_season().equals(getDatas().get(position))) {
                    holder.getView(R.id.select).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.select).setVisibility(View.GONE);
                }

                holder.getView(R.id.cardView).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The stored key changes at once, and notifyDataSetChanged rebinds every
                        // item so the mark moves from the old choice to the tapped one. Nothing is
                        // written to storage until onDestroy.
                        userConfig.setAnim_season(getDatas().get(position));
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int setViewType(int viewType) {
                return R.layout.item_season;
            }
        });
    }

    private UserConfig userConfig;

    private void loadUserConfig() {
        userConfig = AppContext.getInstance().getUserConfig();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting_treadmill_anim;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The config must be loaded first, since item binding reads anim_season from it.
        loadUserConfig();
        initRecycler();
    }

    @Override
    protected void onDestroy() {
        // Saving here is the only step on this screen that persists the chosen season.
        AppContext.getInstance().saveUserConfig(userConfig);
        super.onDestroy();
    }
;
}
