/*
 * Shows the user's own races as a paged list with pull-to-refresh and pull-up load-more, adding a
 * year header above the first race of each year. Each load concatenates a local source, used only
 * when the network is down and read from the per-page cache in DbService, with the remote API
 * source, and takes the first non-null list. The remote source writes each fetched page to that
 * cache. The fields loadedPage and requestedPage are shared by the refresh handler, loadData and
 * showMatches to decide whether a result replaces the list or is appended. Creating or editing a
 * race through MatchEditActivity under request code 4102 triggers a refresh and passes RESULT_OK
 * back to the caller.
 */
package com.fenvavo.run.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvavo.run.AppContext;
import com.fenvavo.run.R;
import com.fenvavo.run.router.intent.RouteBuilder;
import com.fenvavo.run.adapter.CommonViewHolder;
import com.fenvavo.run.adapter.RecyclerAdapter;
import com.fenvavo.run.bluetooth.KsException;
import com.fenvavo.run.dao.PersonalMatch;
import com.fenvavo.run.entity.RunnerMatch;
import com.fenvavo.run.network.ApiClient2;
import com.fenvavo.run.network.KsApiException;
import com.fenvavo.run.rxnet.BaseNetSubscriber;
import com.fenvavo.run.service.DbService;
import com.fenvavo.run.utils.CommonUtils;
import com.fenvavo.run.utils.RxUtils;

import io.chgocn.plug.activity.BaseActivity;
import io.chgocn.plug.view.refresh.PtrClassicFrameLayout;
import io.chgocn.plug.view.refresh.PtrFrameLayout;
import io.chgocn.plug.view.refresh.PtrLoadMoreHandler;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 个人赛事列表页
 */
public class PersonalMatchActivity extends BaseActivity {

    private FrameLayout emptyView;
    private PtrClassicFrameLayout refreshFrame;
    private RecyclerAdapter<RunnerMatch> adapter;
    /**
     * Backing list passed to the adapter when it is built; later code reaches the rows through
     * adapter.getDatas().
     */
    private List<RunnerMatch> matches;
    /**
     * Equal page values mean the next result replaces the list. A requestedPage one greater means
     * append, and showMatches then raises loadedPage to match.
     */
    private int loadedPage = 1; // 已加载的页数
    private int requestedPage = 1; // 将要请求的页数
    private RecyclerView matchRecyclerView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_match;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.my_match));

        initEmptyView();
        initRefreshFrame();
        initRecyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.match, menu);
        menu.findItem(R.id.menu_create_match).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The same request code 4102 is used for editing a row in the adapter, so
                // onActivityResult handles both create and edit.
                startActivityForResult(MatchEditActivity.createIntent(), 4102);
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 4102) {
            // Reports RESULT_OK to the activity that opened this list, so it learns that race data
            // changed, then reloads from page 1.
            setResult(RESULT_OK);
            refreshFrame.autoRefresh();
        }
    }

    // 初始化空View
    private void initEmptyView() {
        emptyView = findViewById(R.id.empty);
    }

    // 初始化下拉刷新框架
    private void initRefreshFrame() {
        refreshFrame = findViewById(R.id.refresh_frame);
        // BOTH enables pull-down refresh and pull-up load-more, which are routed to onRefreshBegin
        // and onLoadMoreBegin below.
        refreshFrame.setMode(PtrFrameLayout.Mode.BOTH);
        // 如果要展示刷新时间,传递一个关联的对象,一般传递的是context id,每个实例具有唯一性。
        refreshFrame.setLastUpdateTimeRelateObject(this);
        refreshFrame.setPtrHandler(new PtrLoadMoreHandler() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // loadedPage is only advanced in showMatches after data arrives, so a failed
                // load-more asks for the same page again next time.
                requestedPage = loadedPage + 1;
                loadData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting both to 1 makes them equal, so showMatches clears the adapter before
                // adding page 1.
                loadedPage = 1;
                requestedPage = 1;
                loadData();
            }
        });

        refreshFrame.setResistance(1.7f); // 设置阻尼
        refreshFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshFrame.setDurationToClose(200); // 回弹延时
        refreshFrame.setDurationToCloseHeader(1000);
        refreshFrame.setPullToRefresh(false); // 松手后才刷新
        refreshFrame.setKeepHeaderWhenRefresh(true); // 刷新是否保持头部

        // 列表为空时自动刷新
        refreshFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adapter.getDatas().size() == 0) {
                    refreshFrame.autoRefresh();
                }
            }
        }, 100);
    }

    // 初始化recycle view
    private void initRecyclerView() {
        matchRecyclerView = findViewById(R.id.recyclerView);
        matchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        matches = new ArrayList<>();
        adapter = new RecyclerAdapter<RunnerMatch>(PersonalMatchActivity.this, matches, R.layout.item_runner_match) {
            @Override
            public void setConvertView(final CommonViewHolder holder, int position) {
                final RunnerMatch runnerMatch = mDatas.get(position);
                holder.setText(R.id.match_tv_num, runnerMatch.getRank())
                        .setText(R.id.match_tv_data, runnerMatch.getMatchdate())
                        .setText(R.id.match_tv_name, runnerMatch.getMatchname())
                        .setText(R.id.match_tv_score, runnerMatch.getMatchscore());
                TextView typeView = holder.getView(R.id.match_tv_tpye);
                // "1" shows the full-marathon label in red, "2" the half-marathon label in yellow,
                // and any other value a green label built from getMatchdistance.
                switch (runnerMatch.getType()) {
                    case "1": // 全程马拉松
                        typeView.setText(getString(R.string.marathon_full));
                        typeView.setBackgroundResource(R.drawable.bg_rounded_red_small);
                        holder.getView(R.id.match_iv_type).setBackgroundResource(R.drawable.ic_circle_red_bg);
                        break;
                    case "2": // 半程马拉松
                        typeView.setText(getString(R.string.marathon_half));
                        typeView.setBackgroundResource(R.drawable.bg_rounded_yellow_small);
                        holder.getView(R.id.match_iv_type).setBackgroundResource(R.drawable.ic_circle_yellow_bg);
                        break;
                    default: // 单项(多少千米)
                        typeView.setText(getString(R.string.marathon_k, runnerMatch.getMatchdistance()));
                        typeView.setBackgroundResource(R.drawable.bg_rounded_green_small);
                        holder.getView(R.id.match_iv_type).setBackgroundResource(R.drawable.ic_circle_green_bg);
                        break;
                }

                // 每个年份的第一条比赛显示年份头部
                if (position == 0) {
                    if (!holder.holderView(R.id.runner_match_viewstub)) {
                        ((ViewStub) holder.getView(R.id.runner_match_viewstub)).inflate();
                    }
                    holder.getView(R.id.view_stub_root).setVisibility(View.VISIBLE);
                    holder.getView(R.id.line_start).setVisibility(View.INVISIBLE);
                    holder.setText(R.id.match_year, runnerMatch.getYear());
                } else if (position > 0) {
                    // The previous row decides whether this row starts a new year. When the year
                    // is the same, the header root is hidden only if holderView reports the stub,
                    // so a holder that never inflated it is left alone.
                    RunnerMatch previousMatch = mDatas.get(position - 1);
                    if (runnerMatch.getYear().equals(previousMatch.getYear())) {
                        if (holder.holderView(R.id.runner_match_viewstub))
                            holder.getView(R.id.view_stub_root).setVisibility(View.GONE);
                    } else {
                        if (!holder.holderView(R.id.runner_match_viewstub)) {
                            ((ViewStub) holder.getView(R.id.runner_match_viewstub)).inflate();
                        }
                        holder.getView(R.id.view_stub_root).setVisibility(View.VISIBLE);
                        holder.getView(R.id.line_start).setVisibility(View.VISIBLE);
                        holder.setText(R.id.match_year, runnerMatch.getYear());
                    }
                }

                holder.setOnItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the editor for this row's race under the same request code, so a
                        // successful edit also refreshes the list.
                        startActivityForResult(MatchEditActivity.createIntent(runnerMatch), 4102);
                    }
                });
            }

            @Override
            public int setViewType(int position) {
                // Every row uses the same layout, so the layout id doubles as the single view
                // type.
                return R.layout.item_runner_match;
            }
        };
        matchRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns this so a hide and a show can be chained, as in hideView(a).showView(b).
     */
    private PersonalMatchActivity showView(View view) {
        view.setVisibility(View.VISIBLE);
        return this;
    }

    private PersonalMatchActivity hideView(View view) {
        view.setVisibility(View.GONE);
        return this;
    }

    // 显示比赛列表
    private void showMatches(List<RunnerMatch> matches) {
        // Refresh (requested 1, loaded 1) clears the rows and then adds the new page. Load-more
        // (loaded 2, requested 3) raises loadedPage to 3 and appends. The empty check runs after
        // any clearing, so an empty first page shows the empty view, while an empty later page
        // keeps the existing rows.
        refreshFrame.refreshComplete();
        if (requestedPage == loadedPage) {
            adapter.removeAll(); // 清除原来数据
        } else {
            loadedPage++;
        }
        if (matches.isEmpty() && adapter.getDatas().isEmpty()) {
            hideView(matchRecyclerView).showView(emptyView);
        } else {
            hideView(emptyView).showView(matchRecyclerView);
        }
        adapter.getDatas().addAll(matches);
        adapter.notifyDataSetChanged();
    }

    // 缓存本页对应的比赛
    private void cacheMatches(List<RunnerMatch> matches) {
        // Stores the page number with the list serialized as JSON; createLocalSource parses this
        // content back into RunnerMatch objects.
        final PersonalMatch personalMatch = new PersonalMatch();
        personalMatch.setPage(requestedPage);
        personalMatch.setContent(JSONArray.toJSONString(matches));
        DbService.getInstance(this).savePersonalMatch(personalMatch);
    }

    // 加载比赛
    private void loadData() {
        // concat subscribes to the local source first. Online, it completes without emitting, so
        // the remote source runs. Offline with a cached page, first takes that list and the remote
        // source is never used. Offline without a cache, the KsException error ends the chain.
        Observable.concat(createLocalSource(), createRemoteSource())
                .first(new Func1<List<RunnerMatch>, Boolean>() {
                    @Override
                    public Boolean call(List<RunnerMatch> matches) {
                        return matches != null;
                    }
                })
                .compose(RxUtils.<List<RunnerMatch>>rxSchedulerHelper())
                .subscribe(new BaseNetSubscriber<List<RunnerMatch>>(this) {
                    @Override
                    protected void handleKsError(KsApiException exception) {
                        // Code "14" empties the list and shows the empty view, code "15" shows the
                        // server message, and other codes get no handling here.
                        if (exception.getCode().equals("14")) {
                            adapter.getDatas().clear();
                            hideView(matchRecyclerView).showView(emptyView);
                        } else if (exception.getCode().equals("15")) {
                            AppContext.showToast(exception.getMessage());
                        }
                    }

                    @Override
                    protected void handleGenericError(Throwable throwable) {
                        // KsException is what the local source raises offline when no page is
                        // cached, so its message is shown as a toast.
                        if (throwable instanceof KsException) {
                            AppContext.showToast(throwable.getMessage());
                        } else {
                            super.handleGenericError(throwable);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Ends the refresh or load-more animation, which showMatches would
                        // otherwise end on success.
                        refreshFrame.refreshComplete();
                        super.onError(throwable);
                    }

                    @Override
                    public void onNext(List<RunnerMatch> matches) {
                        super.onNext(matches);
                        showMatches(matches);
                    }
                });
    }

    // 无网络时从本地缓存读取本页比赛
    private Observable<List<RunnerMatch>> createLocalSource() {
        return Observable.create(new Observable.OnSubscribe<PersonalMatch>() {
            @Override
            public void call(Subscriber<? super PersonalMatch> subscriber) {
                // The cache is read only when the network is unavailable. Online, this source just
                // completes, letting concat move on to the remote call.
                if (!CommonUtils.getInstance().isNetworkAvailable(PersonalMatchActivity.this)) {
                    PersonalMatch personalMatch = DbService.getInstance(PersonalMatchActivity.this).queryPersonalMatchByPage(requestedPage);
                    if (personalMatch != null) {
                        subscriber.onNext(personalMatch);
                    } else {
                        subscriber.onError(new KsException(getString(R.string.network_unavailable)));
                    }
                }
                subscriber.onCompleted();
            }
        }).map(new Func1<PersonalMatch, List<RunnerMatch>>() {
            @Override
            public List<RunnerMatch> call(PersonalMatch personalMatch) {
                return JSONObject.parseArray(personalMatch.getContent(), RunnerMatch.class);
            }
        });
    }

    private Observable<List<RunnerMatch>> createRemoteSource() {
        // requestedPage is read when loadData builds the chain, and it is sent to the API as a
        // string page parameter.
        return ApiClient2.getInstance().userEvent(String.valueOf(requestedPage))
                .doOnNext(new Action1<List<RunnerMatch>>() {
                    @Override
                    public void call(List<RunnerMatch> matches) {
                        // 如果是首页,缓存之前先清空其它页缓存的比赛
                        if (requestedPage == 1) {
                            DbService.getInstance(PersonalMatchActivity.this).deleteAllPersonalMatch();
                            cacheMatches(matches);
                        } else {
                            // 如果不是首页,判断请求的页对应缓存是否有数据,如果有不缓存.
                            if (DbService.getInstance(PersonalMatchActivity.this).queryPersonalMatchByPage(requestedPage) == null)
                                cacheMatches(matches);
                        }
                    }
                })
                .compose(RxUtils.<List<RunnerMatch>>rxSchedulerHelper());
    }

    public static Intent createIntent() {
        // Builds the launch intent from the route name "record.PERSONALMATCH" rather than from the
        // class.
        return new RouteBuilder("record.PERSONALMATCH").toIntent();
    }

}
