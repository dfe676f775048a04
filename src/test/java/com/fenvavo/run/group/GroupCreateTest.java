/*
 * Tests for creating a running group from My Groups, and for the rules on its name. fill()
 * completes the create form by walking the province list, the city list and the map; each is a
 * screen started for a result. These answers are nested: the city screen answers into the province
 * screen, which then answers into the form. The first test checks the stored group and the
 * refreshed My Groups list. The second checks the app's own empty-name check and the server
 * refusing a name that is already taken.
 */
package com.fenvavo.run.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupAddActivity;
import com.fenvavo.run.activity.discover.GroupCreateActivity;
import com.fenvavo.run.activity.discover.LocationSourceActivity;
import com.fenvavo.run.activity.discover.MyGroupActivity;
import com.fenvavo.run.testing.Screens;
import org.junit.Test;

public class GroupCreateTest extends GroupSteps {

    /** Fills the form: avatar (album + crop), name, intro, city, and the place nearest to the phone on the map. */
    private static void fill(Activity create, String name) throws Exception {
        click(create, R.id.group_rl_avatar);
        popup(R.id.popup_btn_first);
        pickAndCrop(create);
        // A null name leaves the field untouched, so that the missing-name check can be tested.
        if (name != null) {
            click(create, R.id.group_rl_name);
            edit(create, name);
        }
        click(create, R.id.group_rl_intro);
        edit(create, "每周日早上西湖边集合");
        click(create, R.id.group_rl_city);
        Intent provinceAsked = asked("province list");
        Activity provinces = Screens.start(new Intent(provinceAsked));
        pick(provinces, R.id.lv_get_province, "浙江");
        Intent cityAsked = asked("city list");
        Activity cities = Screens.start(new Intent(cityAsked));
        pick(cities, R.id.lv_get_city, "杭州");
        // The city result must reach the province screen before the province screen answers the
        // form, or the form would get no city.
        answer(provinces, cityAsked, cities);
        answer(create, provinceAsked, provinces);
        click(create, R.id.group_rl_location);
        Intent placeAsked = asked("map");
        Activity map = Screens.start(new Intent(placeAsked));
        assertEquals(LocationSourceActivity.class, map.getClass());
        // Nearby places must have loaded before the map is confirmed, so that there is a place to
        // return.
        Screens.waitFor("places around", () -> ((android.support.v7.widget.RecyclerView) map.findViewById(R.id.lvPoiList)).getAdapter().getItemCount() > 0);
        menu(map, -1);
        answer(create, placeAsked, map);
    }

    @Test
    public void aCreatedGroupIsInMyGroups() throws Exception {
        // User 10002 reaches the create form through My Groups, the group search screen and then
        // menu(add, -1).
        Activity myGroups = discover("13800000002", R.id.discover_group);
        assertEquals(MyGroupActivity.class, myGroups.getClass());
        menu(myGroups, R.id.menu_add);
        Activity add = opened("group search");
        assertEquals(GroupAddActivity.class, add.getClass());
        menu(add, -1);
        Activity create = opened("create form");
        assertEquals(GroupCreateActivity.class, create.getClass());
        fill(create, "西湖晨跑团");
        // The place shown is the map's nearby default.
        assertEquals("天安门广场", text(create, R.id.group_location));
        click(create, R.id.group_btn_confirm);

        Screens.waitFor("group.create", create::isFinishing);
        JSONObject info = group("西湖晨跑团").getJSONObject("info");
        // The creator is the only member.
        assertEquals("[\"10002\"]", group("西湖晨跑团").getString("members"));
        assertEquals("杭州", info.getString("city"));
        assertEquals("每周日早上西湖边集合", info.getString("introduction"));
        assertEquals("天安门广场", info.getString("place"));
        assertTrue(info.getString("avatar").startsWith("http://127.0.0.1:"));
        // Creating the group also finishes the group search screen that led to the form.
        assertTrue(add.isFinishing());
        ListView list = Screens.view(myGroups, R.id.mygroup_listview);
        // The list has four entries: the create entry at 0, the new group at 1 and the existing
        // group at 3.
        Screens.waitFor("my groups", () -> list.getCount() == 4);
        assertEquals(myGroups.getString(R.string.mygroup_create), texts(list.getAdapter().getView(0, null, list)));
        assertEquals("西湖晨跑团", ((com.fenvavo.run.dao.KSGroup) list.getItemAtPosition(1)).getGroupname());
        assertEquals("奥森晨跑团", ((com.fenvavo.run.dao.KSGroup) list.getItemAtPosition(3)).getGroupname());
    }

    @Test
    public void aGroupNeedsAName() throws Exception {
        logIn("13800000002");
        // Logging in and starting the form from its intent skips the discover path.
        Activity create = Screens.start(GroupCreateActivity.createIntent());
        fill(create, null);
        click(create, R.id.group_btn_confirm);
        // With no name, the app refuses the form itself and shows its own toast.
        waitToast(create.getString(R.string.group_toast_name));
        // a name another group has is refused by the server
        click(create, R.id.group_rl_name);
        edit(create, "奥森晨跑团");
        click(create, R.id.group_btn_confirm);
        // The server answers code 203 for a name that is in use, and the app shows the matching
        // string.
        waitToast(create.getString(R.string.code_203));
        // The server still holds only its two groups, and no group with an empty name was stored.
        assertEquals(2, ksserver.KsServer.groups().size());
        assertNull(group(""));
    }
}
