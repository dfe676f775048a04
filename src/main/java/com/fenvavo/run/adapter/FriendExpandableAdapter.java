/*
 * Feeds a swipe-capable expandable list with friend rows, where groupTitles holds one header per
 * group and childDatas holds the matching KSUserInfo list for each group under the same group
 * position. Header and child views are inflated once and keep their subviews in a holder stored in
 * the view's tag, so reused rows skip findViewById. Each child row shows either a centred name and
 * gender layout or a side layout that adds the slogan, depending on the slogan text. Swiping is
 * off for every header and for the rows of group 0.
 */
package com.fenvavo.run.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.fenvavo.run.dao.KSUserInfo;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.view.listviewswipedelete.ReusableView;
import io.chgocn.plug.view.listviewswipedelete.SwipeExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

public class FriendExpandableAdapter extends SwipeExpandableAdapter {

    /**
     * Its size sets the group count, so it needs one entry for each inner list of childDatas.
     */
    private ArrayList<String> groupTitles;
    /**
     * The outer index is the group position and the inner index the child position; the caller's
     * lists are kept as given, and getChildDatas hands back this same object.
     */
    private List<List<KSUserInfo>> childDatas;
    private Context context;

    public FriendExpandableAdapter(Context context, ArrayList<String> groupTitle, List<List<KSUserInfo>> childDatas) {
        this.context = context;
        this.groupTitles = groupTitle;
        this.childDatas = childDatas;
    }

    public List<List<KSUserInfo>> getChildDatas() {
        return childDatas;
    }

    public ArrayList<String> getGroupDatas() {
        return groupTitles;
    }

    @Override
    public ReusableView getChildViewAndReUsable(final int groupPosition, final int childPosition,
                                     boolean isLastChild, View convertView, ViewGroup parent) {
        FriendChildHolder holder = null;
        // A new row and a recycled view with no tag are both inflated fresh; in every other case
        // the holder comes back from the tag below.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_myfriend, parent, false);
            holder = new FriendChildHolder();
            holder.sloganView = convertView.findViewById(R.id.friend_slogan);
            holder.nameView = convertView.findViewById(R.id.friend_name);
            holder.genderView = convertView.findViewById(R.id.friend_gender);
            holder.avatarView = convertView.findViewById(R.id.friend_avatar);
            holder.eachView = convertView.findViewById(R.id.friend_each);
            holder.nameLayout = convertView.findViewById(R.id.friend_name_ll);
            holder.nameCenterLayout = convertView.findViewById(R.id.friend_name_ll_center);
            holder.nameCenterView = convertView.findViewById(R.id.friend_name_center);
            holder.genderCenterView = convertView.findViewById(R.id.friend_gender_center);
            convertView.setTag(holder);
        }
        // Read from the tag on both paths, so a fresh row and a recycled one are filled the same
        // way.
        holder = (FriendChildHolder) convertView.getTag();
        // Both branches below set the visibility of nameLayout, nameCenterLayout and sloganView,
        // so a recycled row does not keep the previous user's layout.
        KSUserInfo kUserInfo = childDatas.get(groupPosition).get(childPosition);

        // 如果个性签名为空或者签名==“请输入个性签名” --> 居中显示名字和性别
        if (kUserInfo.getMy_slogan() == null || kUserInfo.getMy_slogan().isEmpty()
                || kUserInfo.getMy_slogan().equals("请输入个性签名")) {

            holder.nameLayout.setVisibility(View.GONE);
            holder.genderCenterView.setVisibility(View.VISIBLE);
            holder.nameCenterLayout.setVisibility(View.VISIBLE);
            holder.nameCenterView.setText(kUserInfo.getNickname());// nickname

            holder.sloganView.setVisibility(View.GONE);// 个性签名
            // Only a gender of exactly "女" picks the girl icon, and every other value picks the
            // boy icon. A null gender also picks the boy icon.
            if ("女".equals(kUserInfo.getGender())) {
                holder.genderCenterView.setBackgroundResource(R.drawable.ic_girl);
            } else
                holder.genderCenterView.setBackgroundResource(R.drawable.ic_boy);
        } else {// 有个性签名
            // With a slogan, the side layout carries the name, gender icon and slogan text, and
            // the centred layout is hidden.
            holder.nameLayout.setVisibility(View.VISIBLE);
            holder.nameCenterLayout.setVisibility(View.GONE);

            holder.sloganView.setVisibility(View.VISIBLE);// 个性签名
            holder.sloganView.setText(kUserInfo.getMy_slogan());
            holder.nameView.setText(kUserInfo.getNickname());// nickname
            if ("女".equals(kUserInfo.getGender())) {
                holder.genderView.setBackgroundResource(R.drawable.ic_girl);
            } else
                holder.genderView.setBackgroundResource(R.drawable.ic_boy);
        }
        // eachView is hidden on every row, whatever the user data.
        holder.eachView.setVisibility(View.GONE);

        // The avatar value goes onto the view's tag before loading, replacing any value left from
        // the row this view showed before.
        holder.avatarView.setTag(kUserInfo.getAvatar());
        AvatarLoader.getInstance().setAvatar(kUserInfo.getGender(), AvatarLoader.DEFAULT_STYLE, kUserInfo.getAvatar(), holder.avatarView);
        return new ReusableView(convertView, true);

    }

    @Override
    public ReusableView getGroupViewAndReUsable(final int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
        FriendGroupHolder holder = null;
        // Same rule as for child rows: a missing view or one without a tag gets a new header
        // layout and holder.
        if (convertView == null || convertView != null && convertView.getTag() == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_head, parent, false);
            holder = new FriendGroupHolder();
            holder.titleView = convertView.findViewById(R.id.item_group_head);
            convertView.setTag(holder);
        }
        holder = (FriendGroupHolder) convertView.getTag();
        holder.titleView.setText(groupTitles.get(groupPosition));
        return new ReusableView(convertView, true);
    }

    @Override
    public boolean isGroupSwipable(int groupPosition) {
        // Both paths return false, so no group header can be swiped.
        if (groupPosition == 0) {
            return false;
        }
        return false;
    }

    @Override
    public boolean isChildSwipable(int groupPosition, int childPosition) {
        // Rows of group 0 cannot be swiped, and rows of every later group can.
        if (groupPosition == 0) {
            return false;
        }
        return true;
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childDatas.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childDatas.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id repeats in each group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's subviews so findViewById runs only when a row is inflated.
     */
    private static class FriendChildHolder {
        private TextView sloganView;
        private TextView nameView;
        private TextView nameCenterView;
        private ImageView genderView;
        private ImageView genderCenterView;
        private ImageView avatarView;
        private ImageView eachView;
        private LinearLayout nameLayout;
        private LinearLayout nameCenterLayout;
    }

    private static class FriendGroupHolder {
        private TextView titleView;
    }

}
