/*
 * Shows one page of an activity's sign-in list in a RecyclerView. newInstance stores the page
 * index, activity id and group-owner flag in the arguments. onCreateView registers with EventBus,
 * takes the sign-in data from the host activity, reads the arguments and builds the adapter. Each
 * row shows an avatar, a gender icon, the nickname and the sign time, and opens the runner's
 * detail on tap. For the group owner, when the form is enabled, a button fetches that member's
 * join info before opening it. Alias events rewrite matching nicknames in place.
 */
package com.fenvavo.run.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.GroupActivityJoinInfoActivity;
import com.fenvavo.run.activity.discover.RunnerDetailActivity;
import com.fenvavo.run.activity.discover.qrcode.QRCodeSignActivity;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.entity.ActivityJoinInfo;
import com.fenvavo.run.entity.Event;
import com.fenvavo.run.entity.GroupActivitySignInfo;
import com.fenvavo.run.entity.SignUser;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.rxnet.ProgressSubscriber;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.fragment.BaseFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 活动签到信息Fragment
 *
 */

public class ActivitySignPagerFragment extends BaseFragment {
    private String activityId;

    private RecyclerView recyclerView;

    private GroupActivitySignInfo signInfo;

    private List<SignUser> signUsers;
    /**
     * Page index, passed to getUserList to choose which list this page shows; page 0 also shows
     * check marks.
     */
    private int position;
    private boolean formEnabled;
    private boolean isGroupHeader;


    private void setupList() {
        if (signInfo == null) return;

        signUsers = signInfo.getUserList(position);

        // Only the exact string "1" enables the per-user message button; getForm must not return
        // null here.
        formEnabled = signInfo.getForm().equals("1");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        final RecyclerAdapter adapter = new RecyclerAdapter<SignUser>(getActivity(), signUsers, R.layout.item_activity_sign) {
            @Override
            public void setConvertView(CommonViewHolder holder, int position) {
                // The position parameter shadows the fragment field, which is why the check-mark
                // line below names ActivitySignPagerFragment.this.position explicitly.
                final SignUser user = mDatas.get(position);
                String url = user.getAvatar().replace("\\", "");
                ImageView imageView = holder.getView(R.id.avatar);
                imageView.setTag(url);
                // The literal is the receiver of equals, so a null gender does not throw; only
                // that exact value gets the boy icon and anything else, including null, gets the
                // girl icon.
                holder.getView(R.id.iv_gender).setBackgroundResource("男".equals(user.getGender()) ? R.drawable.ic_boy : R.drawable.ic_girl);
                AvatarLoader.getInstance().setAvatar(user.getGender(),AvatarLoader.AVATAR_TYPE, url, imageView);
                holder.setText(R.id.name, user.getNickname())
                        .setText(R.id.sign_time, user.getSigntime())
                ;
                // Check marks appear only on the first page; other pages keep the icon's space but
                // hide it.
                holder.getView(R.id.iv_check_mark).setVisibility(ActivitySignPagerFragment.this.position == 0 ? View.VISIBLE : View.INVISIBLE);

                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivitySignPagerFragment.this.startActivity(RunnerDetailActivity.createIntent()
                                .putExtra("userid", user.getKs_id()));
                    }
                });
                // Shown only when the viewer is the group owner and the form is enabled; INVISIBLE
                // keeps the row layout the same on every page.
                holder.getView(R.id.btn_user_msg).setVisibility(isGroupHeader && formEnabled ? View.VISIBLE : View.INVISIBLE);
                holder.getView(R.id.btn_user_msg).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fetches this member's join info for the current activity. On success it
                        // calls super.onNext first and then opens GroupActivityJoinInfoActivity
                        // with both the row's SignUser and the fetched info as extras.
                        ApiClient2.getInstance().getActivityUserInfo(activityId, user.getKs_id())
                                .subscribe(new ProgressSubscriber<ActivityJoinInfo>(ActivitySignPagerFragment.this.getActivity()) {
                                    @Override
                                    public void onNext(ActivityJoinInfo info) {
                                        super.onNext(info);
                                        ActivitySignPagerFragment.this.startActivity(GroupActivityJoinInfoActivity.createIntent()
                                                .putExtra("signUser", user)
                                                .putExtra("activityJoinInfo", info)
                                        );
                                    }
                                });
                    }
                });
            }

            @Override
            public int setViewType(int position) {
                // Every row uses the same layout, whatever its position.
                return R.layout.item_activity_sign;
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    /**
     * The argument keys must match the ones read in onCreateView; signInfo is also put in the
     * bundle, so GroupActivitySignInfo must be Parcelable.
     */
    public static ActivitySignPagerFragment newInstance(GroupActivitySignInfo signInfo, int position, String activityId, boolean isGroupHeader) {
        ActivitySignPagerFragment fragment = new ActivitySignPagerFragment();
        Bundle args = new Bundle();
        args.putParcelable("signInfo", signInfo);
        args.putInt("position", position);
        args.putString("activityId", activityId);//活动id
        args.putBoolean("isGroupHeader", isGroupHeader);//群主id和用户id一致
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering here pairs with unregistering in onDestroyView, so each view lifetime
        // registers exactly once; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
        View rootView = inflater.inflate(R.layout.fragment_activity_sign, container, false);
        bindViews(rootView);
        // The data comes from the hosting QRCodeSignActivity's groupSignInfo, not from the
        // "signInfo" argument. If it is null, setupList leaves the list empty.
        signInfo = ((QRCodeSignActivity) getActivity()).groupSignInfo;
        // The arguments must be read before setupList runs, because it uses position directly and
        // the row binder reads activityId and isGroupHeader.
        position = getArguments().getInt("position");
        activityId = getArguments().getString("activityId");
        isGroupHeader = getArguments().getBoolean("isGroupHeader");
        setupList();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the host's sign-in data; onCreateView fetches it again whenever a
        // new view is built.
        signInfo = null;
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRunnerAliasEvent(Event.RunnerAliasEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null)
            return;
        if (event != null &&
                ((RecyclerAdapter) recyclerView.getAdapter()).getDatas() != null &&
                ((RecyclerAdapter) recyclerView.getAdapter()).getDatas().size() > 0) {
            List list = ((RecyclerAdapter) recyclerView.getAdapter()).getDatas();
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null &&
                        ((SignUser) list.get(i)).getKs_id() != null &&
                        event.ksid.equals(((SignUser) list.get(i)).getKs_id())) {
                    ((SignUser) ((RecyclerAdapter) recyclerView.getAdapter()).getDatas().get(i)).setNickname(event.alisa);
                }
            }
            // Refreshes every row, even when no user matched the event.
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
