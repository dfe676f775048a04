/*
 * Shows the signed-in runner's record page: a profile header, lifetime distance, time and energy
 * read from the local database, best times for four race distances, and counts of matches joined.
 * onViewCreated binds the views, then, only when an account is logged in, loads a RecordTotal
 * (from the offline cache or the network) and subscribes to RxBus events for RecordOutline and
 * KSUserInfo. Every subscription is added to the inherited compositeSubscription. Taps on three
 * summary panels open detail screens with request codes 4103 or 4102, and onActivityResult uses
 * that code to choose between a local refresh and a fresh network fetch. The last RecordTotal
 * received is kept in AppContext under "record_total" so it can be shown while offline.
 */
package com.fenvavo.run.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.activity.discover.ScaleUpPhotoActivity;
import com.fenvavo.run.activity.record.BestScoreActivity;
import com.fenvavo.run.activity.record.PersonalMatchActivity;
import com.fenvavo.run.activity.record.RunHistoryActivity;
import com.fenvavo.run.rxnet.RxBus;
import com.fenvavo.run.dao.KSUserInfo;
import com.fenvavo.run.entity.RecordOutline;
import com.fenvavo.run.entity.RecordTotal;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.FormatUtils;
import com.fenvavo.run.utils.RxUtils;
import com.fenvavo.run.utils.CommonUtils;

import io.chgocn.plug.image.AvatarLoader;
import io.chgocn.plug.util.Logger;
import io.chgocn.plug.fragment.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscriber;

public class RecordFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = RecordFragment.class.getSimpleName();

    private TextView beginDateView;
    private TextView totalTimeView;
    private TextView totalDistanceView;
    private TextView totalEnergyView;

    private TextView km5TimeView;
    private TextView km10TimeView;
    private TextView halfMarathonTimeView;
    private TextView fullMarathonTimeView;

    private TextView joinedMatchTimesView;
    private TextView fullMarathonCountView;
    private TextView halfMarathonCountView;
    private TextView otherCountView;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView sloganView;

    private TextView km5NameView;
    private TextView km10NameView;
    private TextView halfMarathonNameView;
    private TextView fullMarathonNameView;

    /**
     * Must run before any show or refresh method, because those methods write straight into these
     * fields; onViewCreated calls it first for that reason. It also routes taps on the history,
     * best score, match and avatar regions to onClick.
     */
    private void bindViews(View view) {
        avatarView = view.findViewById(R.id.avatar);
        nicknameView = view.findViewById(R.id.nickname);
        sloganView = view.findViewById(R.id.my_slogan);

        beginDateView = view.findViewById(R.id.begin_date);
        totalTimeView = view.findViewById(R.id.total_time_value);
        totalDistanceView = view.findViewById(R.id.total_distance_value);
        totalEnergyView = view.findViewById(R.id.total_energy_value);

        km5TimeView = view.findViewById(R.id.km5_time);
        km10TimeView = view.findViewById(R.id.km10_time);
        halfMarathonTimeView = view.findViewById(R.id.half_marathon_time);
        fullMarathonTimeView = view.findViewById(R.id.full_marathon_time);

        km5NameView = view.findViewById(R.id.km5_name);
        km10NameView = view.findViewById(R.id.km10_name);
        halfMarathonNameView = view.findViewById(R.id.half_marathon_name);
        fullMarathonNameView = view.findViewById(R.id.full_marathon_name);

        joinedMatchTimesView = view.findViewById(R.id.joined_match_times);
        fullMarathonCountView = view.findViewById(R.id.full_marathon_count);
        halfMarathonCountView = view.findViewById(R.id.half_marathon_count);
        otherCountView = view.findViewById(R.id.other_count);

        view.findViewById(R.id.layout_history_sport).setOnClickListener(this);
        view.findViewById(R.id.layout_best_score).setOnClickListener(this);
        view.findViewById(R.id.layout_my_match).setOnClickListener(this);
        view.findViewById(R.id.avatar).setOnClickListener(this);
    }

    private void showUserInfo(KSUserInfo userInfo) {
        // userInfo is only dereferenced inside this branch, so a null value passed while logged
        // out is never touched; when logged out the views keep their inflated content.
        if (AppContext.getInstance().isAccountLogin()) {
            AvatarLoader.getInstance().setAvatar(userInfo.getGender(), AvatarLoader.AVATAR_SIZE,
                    userInfo.getAvatar(), avatarView);
            nicknameView.setText(userInfo.getNickname());
            sloganView.setText(userInfo.getMy_slogan());
        }
    }

    private void showOutline(RecordOutline outline) {
        // The begin date is written only while "start" is still empty, so the first record_add
        // outline fixes it and later outlines leave the label and the stored value unchanged.
        String start = AppContext.get("start", "");
        if (TextUtils.isEmpty(start)) {
            // Keeps the text before the first space, so a start of the form "D T" becomes "D"; a
            // start with no space is kept whole.
            start = outline.getStart().split(" ")[0];
            beginDateView.setText(getString(R.string.s_begin_sport_date, start));
            AppContext.set("start", start);
        }
    }

    private void showTotal(RecordTotal recordTotal) {
        // An empty history start shows the "not sport yet" text instead of a date.
        beginDateView.setText(TextUtils.isEmpty(recordTotal.getHistory().getStart()) ?
        getString(R.string.not_sport_yet) :
        getString(R.string.s_begin_sport_date, recordTotal.getHistory().getStart()));
        String kmname;
        String kmtime;
        // Score codes map "1" to 5 km, "2" to 10 km, "3" to half marathon and "4" to full
        // marathon. A time of "-1" means no record and shows the unRecord text. Unknown codes are
        // skipped, and a distance missing from the list keeps its earlier text. A null code would
        // throw NullPointerException, because a switch on a String dereferences it.
        for (int i = 0; i < recordTotal.getScore().size(); i++) {
            RecordTotal.Score score = recordTotal.getScore().get(i);
            switch (score.getKmname()) {
                case "1":
                    kmtime = score.getKmtime().equals("-1") ?
                                getString(R.string.unRecord) : score.getKmtime();
                    kmname = getString(R.string.km5Score);
                    km5TimeView.setText(kmtime);
                    break;
                case "2":
                    kmtime = score.getKmtime().equals("-1") ?
                              getString(R.string.unRecord) : score.getKmtime();
                    kmname = getString(R.string.km10Score);
                    km10TimeView.setText(kmtime);
                    break;
                case "3":
                    kmtime = score.getKmtime().equals("-1") ?
                                getString(R.string.unRecord) : score.getKmtime();
                    kmname = getString(R.string.half_marathone_score);
                    halfMarathonTimeView.setText(kmtime);
                    break;
                case "4":
                    kmtime = score.getKmtime().equals("-1") ?
                            getString(R.string.unRecord) : score.getKmtime();
                    kmname = getString(R.string.full_marathone_score);
                    fullMarathonTimeView.setText(kmtime);
                    break;
            }
        }

        // A match total of exactly "0" shows the "not saved yet" text; any other value goes into
        // the joined-times string as it is.
        joinedMatchTimesView.setText(recordTotal.getMatch().getTotal().equals("0") ?
                    getString(R.string.not_save_yet) :
                    getString(R.string.joined_match_times, recordTotal.getMatch().getTotal()));
        String matchname;
        String count;
        // Match codes run the other way from score codes: "1" is full marathon, "2" is half
        // marathon and "3" is other matches.
        for (int i = 0; i < recordTotal.getMatch().getData().size(); i++) {
            RecordTotal.Match.MatchData matchData = recordTotal.getMatch().getData().get(i);
            switch (matchData.getMatchname()){
                case "1":
                    matchname =getString(R.string.full_marathone);
                    fullMarathonCountView.setText(getString(R.string.colon_time, matchname, matchData.getMatchcount()));
                    break;
                case "2":
                    matchname =getString(R.string.half_marathone);
                    halfMarathonCountView.setText(getString(R.string.colon_time, matchname, matchData.getMatchcount()));
                    break;
                case "3":
                    matchname = getString(R.string.other_match);
                    otherCountView.setText(getString(R.string.colon_time, matchname, matchData.getMatchcount()));
                    break;
            }
        }
    }

    private void subscribeUserInfo() {
        // No scheduler transformer is applied here, unlike subscribeOutline, so showUserInfo runs
        // on whatever thread the bus delivers on. onError is empty, and under the Rx contract an
        // error still ends this subscription.
        compositeSubscription.add(RxBus.getDefault().toObserverable(KSUserInfo.class).subscribe(new Subscriber<KSUserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(KSUserInfo userInfo) {
                showUserInfo(userInfo);
            }
        }));
    }

    private void loadRecordTotal() {
        // concat subscribes to the network source only after the cache source completes, and first
        // stops at the first non-null item. Offline with a cached total, the network is never
        // called. Online, or with no cache, the cache emits null, which is dropped, so the network
        // result is used. If nothing non-null arrives, first signals NoSuchElementException, which
        // onError logs.
        compositeSubscription.add(
                Observable.concat(createCachedTotal(), fetchHomeRecord())
                        .first(new Func1<RecordTotal, Boolean>() {
                            @Override
                            public Boolean call(RecordTotal recordTotal) {
                                // Drops the null placeholder that createCachedTotal emits when it
                                // has no usable cached value.
                                return recordTotal != null;
                            }
                        })
                        .doOnNext(new Action1<RecordTotal>() {
                            @Override
                            public void call(RecordTotal recordTotal) {

                            }
                        })
                        .compose(RxUtils.<RecordTotal>rxSchedulerHelper())
                        .subscribe(new Subscriber<RecordTotal>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.e(TAG, e.getMessage());
                            }

                            @Override
                            public void onNext(RecordTotal recordTotal) {
                                // The total is re-cached even when it came from the cache itself.
                                AppContext.set("record_total", recordTotal);//cache it
                                // The lifetime figures come from the local database through
                                // refreshStatistics, not from recordTotal, so they refresh even
                                // when the server data is stale.
                                refreshStatistics();
                                showTotal(recordTotal);
                            }
                        })
        );
    }

    private Observable<RecordTotal> fetchHomeRecord() {
        return ApiClient2.getInstance().homeRecord();
    }

    // Emits the cached total only while offline, otherwise null so the network result is used
    private Observable<RecordTotal> createCachedTotal() {
        return Observable.create(new Observable.OnSubscribe<RecordTotal>() {
            @Override
            public void call(Subscriber<? super RecordTotal> subscriber) {
                // Network availability is checked when the Observable is subscribed, not when it
                // is created.
                if (!CommonUtils.getInstance().isNetworkAvailable(getActivity())) {
                    RecordTotal recordTotal = AppContext.get("record_total", RecordTotal.class, null);
                    if (recordTotal != null) {
                        subscriber.onNext(recordTotal);
                    } else {
                        // A null is emitted instead of completing empty, so the first predicate in
                        // loadRecordTotal is what filters it out.
                        subscriber.onNext(null);
                    }
                } else {
                    subscriber.onNext(null);
                }
                subscriber.onCompleted();
            }
        });
    }

    private void subscribeOutline() {
        compositeSubscription.add(
                RxBus.getDefault().toObserverable(RecordOutline.class)
                        .compose(RxUtils.<RecordOutline>rxSchedulerHelper())
                        .subscribe(new Subscriber<RecordOutline>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(RecordOutline recordOutline) {
                refreshStatistics();
                String action = recordOutline.getAction();
                if (action.equals("record_add")) {
                    showOutline(recordOutline);
                } else if (action.equals("record_delete")) {
                    Logger.e(TAG, "record_action_delete");
                }
            }
        }));
    }

    private void refreshStatistics() {
        Logger.e(TAG, "set record total");
        // The query range runs from the account's registration date to now, with now formatted as
        // "yyyy-MM-dd HH:mm:ss" in the default time zone.
        String start = AppContext.getInstance().getAuthAccount().getRegdate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String end = sdf.format(new Date(System.currentTimeMillis()));

        String distance, sportTime, calorie;
        // The results of the queries with indexes 0, 4 and 5 are treated as distance, sport time
        // in seconds and calories. A null or empty result becomes "0", and non-numeric text would
        // make Double.valueOf throw NumberFormatException.
        distance = DbService.getInstance(getActivity()).queryStatistic(start, end, 0, true, "0");
        distance = distance == null || TextUtils.isEmpty(distance) ? "0" : distance;
        sportTime = DbService.getInstance(getActivity()).queryStatistic(start, end, 4, true, "0");
        sportTime = sportTime == null || TextUtils.isEmpty(sportTime) ? "0" : sportTime;
        calorie = DbService.getInstance(getActivity()).queryStatistic(start, end, 5, true, "0");
        calorie = calorie == null || TextUtils.isEmpty(calorie) ? "0" : calorie;

        totalDistanceView.setText(getString(R.string.record_total_distance, FormatUtils.numberFormat(Double.valueOf(distance), 2)));
        // Seconds are divided by 3600 to give hours with one decimal, so 5400 becomes 1.5.
        totalTimeView.setText(getString(R.string.record_total_time, FormatUtils.numberFormat((Double.valueOf(sportTime) / 60 / 60), 1)));
        totalEnergyView.setText(getString(R.string.record_total_energy, FormatUtils.numberFormat(Double.valueOf(calorie), 1)));
    }

    /**
     * Only RESULT_OK is handled. Code 4103 comes back from the history and best score screens and
     * recomputes only the local totals. Code 4102 comes back from the match screen and fetches the
     * server total again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4103) {
                refreshStatistics();
            } else if (requestCode == 4102) {
                // Subscribed without rxSchedulerHelper, unlike loadRecordTotal, so the callback
                // runs on whatever thread homeRecord emits on. Here the cache is written after
                // showTotal, not before it.
                compositeSubscription.add(fetchHomeRecord().subscribe(new Action1<RecordTotal>() {
                    @Override
                    public void call(RecordTotal recordTotal) {
                        refreshStatistics();
                        showTotal(recordTotal);
                        AppContext.set("record_total", recordTotal);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        Logger.e(TAG, e.getMessage());
                    }
                }));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_history_sport:
                startActivityForResult(RunHistoryActivity.createIntent(),
                        4103);
                break;
            case R.id.layout_best_score:
                startActivityForResult(BestScoreActivity.createIntent(),
                        4103);
                break;
            case R.id.layout_my_match:
                startActivityForResult(PersonalMatchActivity.createIntent(),
                        4102);
                break;
            case R.id.avatar:
                // The enlarged photo opens only for a logged-in account whose avatar resolves to a
                // non-empty URL; otherwise the tap does nothing.
                if (AppContext.getInstance().isAccountLogin()) {
                    String avatarUrl = AvatarLoader.getInstance().getUrl(AvatarLoader.AVATAR_SIZE,
                            AppContext.getInstance().getUserInfo().getAvatar());
                    if (avatarUrl != null && !avatarUrl.isEmpty()) {
                        ScaleUpPhotoActivity.launchScaleUp(getActivity(), avatarView, avatarUrl);
                    }
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attachToRoot false gives the layout its parent's LayoutParams
        // without adding it to the parent twice.
        return inflater.inflate(R.layout.fragment_record, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e(TAG, "onDestroy()");
    }

    @Override
    public void onResume() {
        // No reload happens on resume; updates arrive only through bus events and activity
        // results.
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Runs even when logged out, because showUserInfo checks the login state itself.
        showUserInfo(AppContext.getInstance().getUserInfo());
        // Loading and both bus subscriptions start only here, so a fragment created while logged
        // out gets none of them until its view is created again.
        if (AppContext.getInstance().isAccountLogin()) {
            loadRecordTotal();
            subscribeOutline();
            subscribeUserInfo();
        }
    }
}
