/*
 * Feeds a swipe-capable expandable list with ranking rows, where groupTitles holds one header per
 * group and childDatas the KSUserInfo entries of each group under the same group position. Each
 * child row shows nickname, average, distance and rank, drawing ranks "1" to "3" as images and
 * other ranks as text. Subviews are cached in a holder kept in the view's tag for reuse. Swiping
 * is off for all headers and for group 0, and in group 1 also for the row whose index is one less
 * than the rank of group 0's first entry.
 */
package com.fenvavo.run.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavo.run.R;
import com.fenvavo.run.dao.KSUserInfo;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.view.listviewswipedelete.ReusableView;
import io.chgocn.plug.view.listviewswipedelete.SwipeExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

public class RankExpandableAdapter extends SwipeExpandableAdapter {

    private ArrayList<String> groupTitles;
    private List<List<KSUserInfo>> childDatas;
    private Context context;

    public RankExpandableAdapter(Context context, ArrayList<String> groupTitle, List<List<KSUserInfo>> childDatas) {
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
        RankChildHolder holder = null;
        // A new view is inflated and tagged here; for a recycled view the tag is taken as the
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank, parent, false);
            holder = new RankChildHolder();
            holder.nicknameView = convertView.findViewById(R.id.nickname);
            holder.avgView = convertView.findViewById(R.id.avg);
            holder.distanceView = convertView.findViewById(R.id.distance);
            holder.rankView = convertView.findViewById(R.id.rank);
            holder.rankImageView = convertView.findViewById(R.id.rank_img);
            holder.avatarView = convertView.findViewById(R.id.avatar);
            holder.rootView = convertView.findViewById(R.id.root);
            convertView.setTag(holder);
        } else {

            holder = (RankChildHolder) convertView.getTag();
        }
        KSUserInfo kSUserInfo = childDatas.get(groupPosition).get(childPosition);
        // A recycled view whose tag was null leaves holder null, and this block then inflates a
        // fresh row exactly as above so the setText calls below have views to fill.
        if (holder == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rank, parent, false);
            holder = new RankChildHolder();
            holder.nicknameView = convertView.findViewById(R.id.nickname);
            holder.avgView = convertView.findViewById(R.id.avg);
            holder.distanceView = convertView.findViewById(R.id.distance);
            holder.rankView = convertView.findViewById(R.id.rank);
            holder.rankImageView = convertView.findViewById(R.id.rank_img);
            holder.avatarView = convertView.findViewById(R.id.avatar);
            holder.rootView = convertView.findViewById(R.id.root);
            convertView.setTag(holder);
        }
        holder.nicknameView.setText(kSUserInfo.getNickname());
        // The average value is given a trailing slash and placed into the friend_rank_kilometer
        // format string.
        holder.avgView.setText(context.getString(R.string.friend_rank_kilometer, kSUserInfo.getAvg() + "/"));
        holder.distanceView.setText(context.getString(R.string.friend_rank_kilometer, kSUserInfo.getDistance() + " "));// 公里
        // This replaces the distance text set just above: a null distance shows "0.00 ", and any
        // other value shows itself followed by a space, both through the same format string.
        if (kSUserInfo.getDistance() == null) {
            holder.distanceView.setText(context.getString(R.string.friend_rank_kilometer, "0.00 "));// 公里
        } else {
            holder.distanceView.setText(context.getString(R.string.friend_rank_kilometer, kSUserInfo.getDistance() + " "));// 公里
        }
        // The rank must be non-null, since a switch on a null String throws NullPointerException.
        // Ranks "1", "2" and "3" show a medal image and hide the text; any other value, such as
        // "12", hides the image and shows the text.
        switch (kSUserInfo.getRank()) {
            case "1":
                holder.rankImageView.setImageResource(R.drawable.ic_rank_fir);
                holder.rankImageView.setVisibility(View.VISIBLE);
                holder.rankView.setVisibility(View.GONE);
                break;
            case "2":
                holder.rankImageView.setImageResource(R.drawable.ic_rank_sec);
                holder.rankImageView.setVisibility(View.VISIBLE);
                holder.rankView.setVisibility(View.GONE);
                break;
            case "3":
                holder.rankImageView.setImageResource(R.drawable.ic_rank_thr);
                holder.rankImageView.setVisibility(View.VISIBLE);
                holder.rankView.setVisibility(View.GONE);
                break;
            default:
                holder.rankImageView.setVisibility(View.GONE);
                holder.rankView.setVisibility(View.VISIBLE);
                holder.rankView.setText(kSUserInfo.getRank());
                break;
        }

        // The avatar value goes onto the view's tag before loading, replacing any value left from
        // the row this view showed before.
        holder.avatarView.setTag(kSUserInfo.getAvatar());
        AvatarLoader.getInstance().setAvatar(kSUserInfo.getGender(), AvatarLoader.DEFAULT_STYLE, kSUserInfo.getAvatar(), holder.avatarView);
        return new ReusableView(convertView, true);
    }

    @Override
    public ReusableView getGroupViewAndReUsable(final int groupPosition, boolean isExpanded,
                                     View convertView, ViewGroup parent) {
        RankGroupHolder holder = null;
        // Inflated and tagged once; a recycled header is read back through its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_head, parent, false);
            holder = new RankGroupHolder();
            holder.titleView = convertView.findViewById(R.id.item_group_head);
            convertView.setTag(holder);
        } else {
            holder = (RankGroupHolder) convertView.getTag();
        }
        holder.titleView.setText(groupTitles.get(groupPosition));
        return new ReusableView(convertView, true);
    }


    @Override
    public boolean isGroupSwipable(int groupPosition) {
        // Group headers never swipe.
        return false;
    }

    @Override
    public boolean isChildSwipable(int groupPosition, int childPosition) {
        // Rows of group 0 never swipe. In group 1, the row at index (rank of group 0's first
        // entry) minus one is locked. For example, rank " 5 " is trimmed and parsed to 5, which
        // locks child 4. This needs group 0 to be non-empty and that rank to be a decimal integer
        // string, or the get or Integer.valueOf call throws.
        if (groupPosition == 0) {
            return false;
        } else if (groupPosition == 1 && childPosition == Integer.valueOf(childDatas.get(0).get(0).getRank().trim()).intValue() - 1) {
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
    private static class RankChildHolder {
        private TextView nicknameView;
        private TextView avgView;
        private TextView distanceView;
        private TextView rankView;
        private ImageView avatarView;
        private ImageView rankImageView;
        private RelativeLayout rootView;
    }

    private static class RankGroupHolder {
        private TextView titleView;
    }

}
