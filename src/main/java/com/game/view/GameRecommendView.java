/*
 * Shows a recommendation screen: a list of content items under a header that holds an
 * auto-scrolling ad carousel and a gamer count. Loading runs through mHandler. INIT_DATA, posted
 * at construction, or a login result calls initData, which either starts a visitor login or POSTs
 * the recommend request. A SUCCESS reply refills mAds and the list, then posts GAMER_COUNT, which
 * fetches the count into the header. mAds is shared with GameImageAdapter, so it is refilled in
 * place. Of the list, progress and error panels, only one is visible at a time, and tapping the
 * error panel restarts the load.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.GameMimePage;
import com.game.adapter.GameImageAdapter;
import com.game.adapter.GameRecommendAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRecommend;
import com.game.bean.GameUser;
import com.game.bean.GamerCount;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.widget.CircleFlowIndicator;
import com.game.widget.ViewFlow;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameRecommendView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "RecommandView";
    private Activity mContext;
    private View view;
    private ListView mLvRecommand;
    private LinearLayout mLayoutHead;
    private LinearLayout mLayoutProgress, mLayoutError;
    /**
     * Held by reference by mGameImageAdapter, which initView builds over it. Assigning a new list
     * here instead of clearing and refilling this one would leave the carousel reading stale data.
     */
    private ArrayList<GameRecommend.Ads> mAds = new ArrayList<GameRecommend.Ads>();
    private GameImageAdapter mGameImageAdapter;
    private GameUser mUser;
    private onOpenPostDetailListener mListener;
    private static final int INIT_DATA = 100;
    private static final int GAMER_COUNT = 101;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so
     * initData and getGamerCount start on that thread. Login results sent to this handler rejoin
     * the same load flow.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case INIT_DATA:
                    showProgress(true);
                    initData();
                    break;
                // A successful visitor login loops back into the same path as INIT_DATA, and this
                // time initData finds a stored user and sends the request.
                case GameConfigs.LOGIN_SUCCESS:
                    showProgress(true);
                    initData();
                    break;
                case GAMER_COUNT:
                    getGamerCount();
                    break;
                // Login failure ends the flow with a toast and the error panel. The error panel's
                // tap handler restarts from INIT_DATA.
                case GameConfigs.LOGIN_FAIL:
                    GameAuxiliaryUtils.toast(mContext, "数据获取失败");
                    showError();
                    break;
                // Message code 2 reloads the data without switching to the progress panel.
                case 2:
                    initData();
                    break;
            }
        }
    };
    /**
     * Passed to login only when the count request replies INVALID, so a re-login retries just the
     * count and does not reload the recommendations.
     */
    private Handler mGameCountHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GameConfigs.LOGIN_SUCCESS:
                    getGamerCount();
                    break;
            }
        }
    };

    public GameRecommendView(Activity context) {
        super(context);
        initView(context);
    }

    public GameRecommendView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the root layout, finds the three state panels and the list, and attaches the header
     * before any adapter is set. On older platform versions, adding a header after setAdapter
     * throws.
     */
    private void initView(Activity context) {
        mContext = context;
        view = LayoutInflater.from(mContext).inflate(
                GameMResource.getIdByName(mContext, "layout",
                        "game_layout_recommend"), null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mLayoutProgress = (LinearLayout) findViewById(GameMResource
                .getIdByName(mContext, "id", "game_recommend_layout_progress"));
        mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(
                mContext, "id", "game_recommend_layout_error"));
        mLayoutError.setOnClickListener(this);
        mLvRecommand = (ListView) findViewById(GameMResource.getIdByName(
                mContext, "id", "game_recommend_lv_recommend"));
        mLayoutHead = (LinearLayout) LayoutInflater.from(mContext).inflate(
                GameMResource
                        .getIdByName(mContext, "layout",
                                "game_layout_recommend_head"), null);
        // Created now over the still-empty mAds. It is bound to the carousel only in initAdFlow,
        // after data arrives.
        mGameImageAdapter = new GameImageAdapter(mContext, mAds);
        mLvRecommand.addHeaderView(mLayoutHead);
        // Posted rather than called directly, so the load begins on a later loop pass, after the
        // constructor has returned.
        mHandler.sendEmptyMessage(INIT_DATA);
    }

    /**
     * Does nothing when no user is stored. With no network it only opens the settings prompt and
     * leaves the panels as they are.
     */
    private void getGamerCount() {
        mUser = GameUserManager.getUserinfo(mContext);
        if (mUser != null) {
            if (!GameAuxiliaryUtils.checkNetState(mContext)) {
                GameAuxiliaryUtils.showNetSetting(mContext);
            } else {
                requestGamerCount();
            }
        }
    }

    /**
     * POSTs sid and game id with caching off. Any non-200 status only hides the progress panel,
     * which shows the already-filled list. An empty sid only logs.
     */
    private void requestGamerCount() {
        final String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid)) {
            GameAuxiliaryUtils.log(TAG + "：requestGamerCount");
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParamete("sid", sid);
            handler.addPostParamete("gid", GameConfigs.gameId);
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode,
                        String responseStatusLine, byte[] result) {
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            // A 200 reply with a null or empty body is ignored, and the header
                            // count keeps its previous text.
                            if (null != result && result.length != 0) {
                                handlerGamerCountData(result);
                            }
                            break;
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            showProgress(false);
                            break;
                        default:
                            showProgress(false);
                            break;
                    }
                }
            });
            handler.setRequest(
                    "http://www.gameservice.example:8091/account/usercount",
                    HttpHandler.HttpRequestType.POST);
            handler.execute();
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }
    }

    /**
     * Parses the JSON body into GamerCount, and the reply must carry a result, since equals is
     * called on it directly. SUCCESS writes getUserCount into the header on the UI thread; for a
     * count of 42 the header reads "42". INVALID starts a visitor login whose success re-enters
     * getGamerCount through mGameCountHandler. Any other result shows the error panel.
     */
    private void handlerGamerCountData(final byte[] result) {
        Gson gson = new Gson();
        final GamerCount count = gson.fromJson(new String(result),
                GamerCount.class);
        // Looked up through mLayoutHead, the header layout inflated in initView.
        final TextView tv_count = (TextView) mLayoutHead.findViewById(GameMResource
                .getIdByName(mContext, "id",
                        "game_recommend_head_tv_gamer_count"));
        if (count.getResult().equals("SUCCESS")) {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    tv_count.setText(String.valueOf(count.getUserCount()));
                    showProgress(false);
                }
            });
        } else if (count.getResult().equals("INVALID")) {
            GameAuxiliaryUtils.login(mContext, mGameCountHandler, "", "",
                    GameConfigs.LOGIN_VISITOR,GameMimePage.INSTANCE.mLis);
        } else {
            showError();
        }
    }

    /**
     * Entry point for every load and reload. With no stored user it starts a visitor login
     * reporting to mHandler, whose LOGIN_SUCCESS calls back here. With no network it shows the
     * settings prompt and the error panel. Otherwise it sends the recommendation request.
     */
    private void initData() {
        mUser = GameUserManager.getUserinfo(mContext);
        if (mUser != null) {
            if (!GameAuxiliaryUtils.checkNetState(mContext)) {
                GameAuxiliaryUtils.showNetSetting(mContext);
                showError();
            } else {
                requestRecommand();
            }
        } else {
            GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR,GameMimePage.INSTANCE.mLis);
        }
    }

    /**
     * Asks for page 1 with up to 50 items and never requests further pages. Every non-200 status,
     * and a 200 with an empty body, ends on the error panel. An empty sid only logs, so the
     * progress panel stays up.
     */
    private void requestRecommand() {
        final String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid)) {
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParamete("sid", sid);
            handler.addPostParamete("gid", GameConfigs.gameId);
            handler.addPostParamete("pageNum", "1");
            handler.addPostParamete("pageSize", "50");
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode,
                        String responseStatusLine, byte[] result) {
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (null != result && result.length != 0) {
                                handlerRecommendData(result);
                            } else {
                                showError();
                            }
                            break;
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            showError();
                            break;
                        default:
                            showError();
                            break;
                    }
                }
            });
            handler.setRequest(
                    "http://www.gameservice.example:8091/ginfo/recommend",
                    HttpHandler.HttpRequestType.POST);
            handler.execute();
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }
    }

    /**
     * Parses the body into GameRecommend and branches on its result. SUCCESS refills the carousel
     * and list on the UI thread and then queues the gamer-count fetch. INVALID logs in again
     * through mHandler, so a successful login reloads everything. Any other result shows the error
     * panel.
     */
    private void handlerRecommendData(final byte[] result) {
        Gson gson = new Gson();
        final GameRecommend recommend = gson.fromJson(new String(result),
                GameRecommend.class);
        GameAuxiliaryUtils.log(TAG + "：" + new String(result));
        if (recommend.getResult().equals("SUCCESS")) {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    // Clearing and then calling addAll keeps the same list instance that the image
                    // adapter holds.
                    mAds.clear();
                    mAds.addAll(recommend.getAds());
                    // Runs on every successful load, rebinding the adapter and restarting the
                    // auto-flow timer each time.
                    initAdFlow(mLayoutHead);
                    final ArrayList<GameRecommend.Content> contents = recommend.getContents();
                    // The adapter and click handler are replaced only when contents is non-empty;
                    // otherwise the list keeps whatever it showed before.
                    if (contents != null && contents.size() != 0) {
                        GameRecommendAdapter adapter = new GameRecommendAdapter(
                                mContext, contents);
                        mLvRecommand.setAdapter(adapter);
                        mLvRecommand
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(
                                            AdapterView<?> parent, View view,
                                            int position, long id) {
                                        // position 0 is the list header
                                        if (mListener != null && position > 0
                                                && position <= contents.size()) {
                                            // Offsets by one for the header, so position 3 opens
                                            // contents.get(2). The upper bound drops any position
                                            // past the last item.
                                            mListener
                                                    .onOpenPost(contents.get(
                                                            position - 1)
                                                            .getTid());
                                        }
                                    }
                                });
                    }
                }
            });
            // This path never hides the progress panel. The count reply does that, either through
            // SUCCESS or through any non-200 status.
            mHandler.sendEmptyMessage(GAMER_COUNT);
        } else if (recommend.getResult().equals("INVALID")) {
            GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR,GameMimePage.INSTANCE.mLis);
        } else {
            showError();
        }
    }

    public void setOnOpenPostDetailListener(onOpenPostDetailListener lis) {
        mListener = lis;
    }

    /**
     * Both panel methods post to the UI thread, so network callbacks can call them. Each leaves
     * exactly one of the list, progress and error panels visible.
     */
    private void showError() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                mLvRecommand.setVisibility(View.GONE);
                mLayoutProgress.setVisibility(View.GONE);
                mLayoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * true shows only the spinner; false shows only the list.
     */
    private void showProgress(final boolean show) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (!show) {
                    mLvRecommand.setVisibility(View.VISIBLE);
                    mLayoutProgress.setVisibility(View.GONE);
                    mLayoutError.setVisibility(View.GONE);
                } else {
                    mLvRecommand.setVisibility(View.GONE);
                    mLayoutProgress.setVisibility(View.VISIBLE);
                    mLayoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds the shared image adapter to the header carousel, keeps five side views buffered, links
     * the dot indicator, sets a 5000 time span and starts auto-advance. Each switch writes the
     * current ad's comment and like counts into the two header labels.
     */
    private void initAdFlow(LinearLayout layout_head) {
        final TextView tv_comment_count = (TextView) layout_head
                .findViewById(GameMResource.getIdByName(mContext, "id",
                        "game_recommend_head_tv_comment_count"));
        final TextView tv_like_count = (TextView) layout_head
                .findViewById(GameMResource.getIdByName(mContext, "id",
                        "game_recommend_head_tv_like_count"));
        viewFlow = (ViewFlow) layout_head.findViewById(GameMResource
                .getIdByName(mContext, "id", "game_recommend_head_viewflow"));
        viewFlow.setAdapter(mGameImageAdapter);
        viewFlow.setmSideBuffer(5);
        CircleFlowIndicator indic = (CircleFlowIndicator) layout_head
                .findViewById(GameMResource.getIdByName(mContext, "id",
                        "game_recommend_head_viewflowindic"));
        viewFlow.setFlowIndicator(indic);

        viewFlow.setTimeSpan(5000);
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            public void onSwitched(View view, int position) {
                // Wraps positions past the end with a modulo: with 3 ads, position 4 reads ad 1.
                // mAds must be non-empty whenever a switch fires, because its size is the divisor.
                GameRecommend.Ads ad = mAds.get(position % mAds.size());
                tv_comment_count.setText("评论(" + ad.getCommentCount() + ")");
                tv_like_count.setText("赞(" + ad.getLikeCount() + ")");
            }
        });
        viewFlow.setSelection(0); // 设置初始位置
        viewFlow.startAutoFlowTimer(); // 启动自动播放
    }

    /**
     * Assigned only in initAdFlow, so getViewFlow returns null until the first successful load.
     */
    private ViewFlow viewFlow;

    public ViewFlow getViewFlow() {
        return viewFlow;
    }

    public GameImageAdapter getGameImageAdapter() {
        return mGameImageAdapter;
    }

    /**
     * Only the error panel is matched. Tapping it shows the spinner and restarts the load through
     * INIT_DATA.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == GameMResource.getIdByName(mContext, "id",
                "game_recommend_layout_error")) {
            showProgress(true);
            mHandler.sendEmptyMessage(INIT_DATA);
        }
    }
}
