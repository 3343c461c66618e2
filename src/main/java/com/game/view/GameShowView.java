/*
 * Shows a paged list of posts, with a header line for the server-reported total, a footer "more"
 * button and a send-post button. initData is called at construction, after a login, on an
 * error-panel tap and on each "more" tap. It either starts a visitor login reporting to mHandler
 * or POSTs page mPage. SUCCESS replies are appended to mPosts, which the adapter shares, until
 * mPage reaches the server's page count; then isEnd is set and the footer is removed. Item taps
 * map list rows to post ids, and scrolling hides the send button while the last row is visible
 * before the end.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.GameMimePage;
import com.game.adapter.GameShowAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameShowView extends LinearLayout implements View.OnClickListener,
        AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
    private static final String TAG = "ShowView";
    private Activity mContext;
    private View view;
    private Button mBtnSend, mBtnMore;
    private RelativeLayout mLayoutContent;
    private LinearLayout mLayoutFoot, mLayoutProgress, mLayoutError,
            mLayoutProfressLoadMore;

    private ListView mListView;
    private GameUser mUser;
    private TextView mTvPostCount;
    /**
     * Accumulates every page loaded and is only ever appended to, so each successful reply adds
     * its posts after those already shown.
     */
    private ArrayList<GamePosts.Data> mPosts = new ArrayList<GamePosts.Data>();
    private GameShowAdapter mAdapter;
    private onOpenPostDetailListener mListener;
    private onOpenPostSendlListener mListenerSend;
    /**
     * The 1-based page to request next. The "more" button advances it before the request is sent,
     * not after it succeeds.
     */
    private int mPage = 1;
    /**
     * Set once the last page has arrived. onScrollStateChanged reads it to decide whether the send
     * button may be hidden.
     */
    private boolean isEnd = false;
    /**
     * Receives visitor login results: success restarts initData, and failure shows the error
     * panel.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GameConfigs.LOGIN_SUCCESS:
                    initData();
                    break;
                case GameConfigs.LOGIN_FAIL:
                    showError();
                    break;
            }
        }
    };

    public GameShowView(Activity context) {
        super(context);
        initView(context);
    }

    public GameShowView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setOnOpenPostSendistener(onOpenPostSendlListener lis) {
        mListenerSend = lis;
    }

    /**
     * Header and footer are added before any adapter is set; the footer holds the "more" button
     * and its inline spinner. initData is called directly at the end, so the first request starts
     * during construction.
     */
    private void initView(Activity context) {
        mContext = context;
        view = LayoutInflater.from(mContext).inflate(
                GameMResource.getIdByName(mContext, "layout",
                        "game_layout_show"), null);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mListView = (ListView) findViewById(GameMResource.getIdByName(mContext,
                "id", "game_show_lv_show"));
        mListView.setOnScrollListener(this);
        mTvPostCount = (TextView) LayoutInflater.from(mContext).inflate(
                GameMResource.getIdByName(mContext, "layout",
                        "game_layout_show_head"), null);
        // The header layout is a bare TextView, kept as mTvPostCount for the total line.
        mListView.addHeaderView(mTvPostCount);
        mLayoutFoot = (LinearLayout) LayoutInflater.from(mContext).inflate(
                GameMResource.getIdByName(mContext, "layout",
                        "game_layout_rank_foot"), null);
        mLayoutProfressLoadMore = (LinearLayout) mLayoutFoot
                .findViewById(GameMResource.getIdByName(mContext, "id",
                        "game_rank_foot_layout_load_more_progress"));
        mBtnMore = (Button) mLayoutFoot.findViewById(GameMResource.getIdByName(
                mContext, "id", "game_rank_foot_btn_more"));
        mBtnMore.setOnClickListener(this);
        mListView.addFooterView(mLayoutFoot);
        mListView.setOnItemClickListener(this);
        mLayoutContent = (RelativeLayout) findViewById(GameMResource
                .getIdByName(mContext, "id", "game_show_layout_content"));
        mBtnSend = (Button) findViewById(GameMResource.getIdByName(mContext,
                "id", "game_show_btn_send_new"));
        mBtnSend.setOnClickListener(this);
        mLayoutProgress = (LinearLayout) findViewById(GameMResource
                .getIdByName(mContext, "id", "game_show_layout_progress"));
        mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(
                mContext, "id", "game_show_layout_error"));
        mLayoutError.setOnClickListener(this);
        initData();
    }

    /**
     * With no stored user it logs in as a visitor, and mHandler then calls back here. With no
     * network it shows the settings prompt and the error panel. Otherwise it requests page mPage.
     */
    private void initData() {
        mUser = GameUserManager.getUserinfo(mContext);
        if (mUser != null) {
            if (!GameAuxiliaryUtils.checkNetState(mContext)) {
                GameAuxiliaryUtils.showNetSetting(mContext);
                showError();
            } else {
                requestShowData();
            }
        } else {
            GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR,GameMimePage.INSTANCE.mLis);
        }
    }

    /**
     * Requests page mPage with 10 posts per page. A 200 with an empty body does nothing, which
     * leaves any spinner visible. Every other status shows the error panel. An empty sid only
     * logs.
     */
    private void requestShowData() {
        final String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid)) {
            GameAuxiliaryUtils.log(TAG + "：requestShowData");
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParamete("sid", sid);
            handler.addPostParamete("pageNum", mPage + "");
            handler.addPostParamete("pageSize", "10");
            handler.addPostParamete("gid", GameConfigs.gameId);
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode,
                        String responseStatusLine, byte[] result) {
                    // result may be null at this point, which is why the string conversion is
                    // guarded.
                    GameAuxiliaryUtils.log(TAG + "：" + (result != null ? new String(result) : null));
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (null != result && result.length != 0) {
                                handlerShowData(result);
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
            handler.setRequest("http://www.gameservice.example:8091/post/list",
                    HttpHandler.HttpRequestType.POST);
            handler.execute();
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }
    }

    /**
     * Parses GamePosts and branches on its result. SUCCESS appends the posts and refreshes the
     * list on the UI thread. INVALID logs in again through mHandler, which then reloads the same
     * mPage. Any other result shows the error panel.
     */
    private void handlerShowData(byte[] result) {
        Gson gson = new Gson();
        final GamePosts post = gson.fromJson(new String(result), GamePosts.class);
        if (post.getResult().equals("SUCCESS")) {
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    mPosts.addAll(post.getData());
                    // Built on the first success and only notified afterwards, because it holds
                    // mPosts by reference.
                    if (mAdapter == null) {
                        mAdapter = new GameShowAdapter(mContext, mPosts,
                                GameConfigs.TYPE_SHOW);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    mTvPostCount.setText("今日新帖总数：" + post.getTotal() + "条");
                    // With a page count of 3, the footer is removed once page 3 loads. A page
                    // count of 0 or 1 removes it after the first reply.
                    int count = post.getPageCount();
                    if (mPage >= count) {
                        isEnd = true;
                        mListView.removeFooterView(mLayoutFoot);
                    }
                    // Also puts the "more" button back in place of its inline spinner.
                    showProgress(false);
                }
            });
        } else if (post.getResult().equals("INVALID")) {
            GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR,GameMimePage.INSTANCE.mLis);
        } else {
            showError();
        }
    }

    private void showError() {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                mLayoutContent.setVisibility(View.GONE);
                mLayoutProgress.setVisibility(View.GONE);
                mLayoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * false restores the footer button and shows the content. true shows only the full-screen
     * spinner and leaves the footer untouched.
     */
    private void showProgress(final boolean show) {
        mContext.runOnUiThread(new Runnable() {
            public void run() {
                if (!show) {
                    mBtnMore.setVisibility(View.VISIBLE);
                    mLayoutProfressLoadMore.setVisibility(View.GONE);
                    mLayoutContent.setVisibility(View.VISIBLE);
                    mLayoutProgress.setVisibility(View.GONE);
                    mLayoutError.setVisibility(View.GONE);
                } else {
                    mLayoutContent.setVisibility(View.GONE);
                    mLayoutProgress.setVisibility(View.VISIBLE);
                    mLayoutError.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Three targets, told apart by resource id: send, error-panel retry and "more".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == GameMResource.getIdByName(mContext, "id",
                "game_show_btn_send_new")) {
            boolean hasLogin = GameUserManager.hasLogin(mContext);
            boolean isVisitor = GameUserManager.isVisitorLogin(mContext);
            // A visitor session counts as not logged in, so posting is refused with a toast.
            if (!hasLogin || isVisitor) {
                GameAuxiliaryUtils.toast(mContext, "请登录后重试");
                return;
            }
            if (mListenerSend != null) {
                mListenerSend.onOpenSend();
            }
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id",
                "game_show_layout_error")) {
            showProgress(true);
            initData();
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id",
                "game_rank_foot_btn_more")) {
            // Swaps the "more" button for its inline spinner; showProgress(false) swaps it back
            // after a success.
            mBtnMore.setVisibility(View.GONE);
            mLayoutProfressLoadMore.setVisibility(View.VISIBLE);
            // mPage advances before the request, and an error-panel retry afterwards reuses the
            // advanced value.
            mPage++;
            initData();
        }
    }

    /**
     * Posts sit at rows 1 to size, so tapping row 1 opens mPosts.get(0). The footer row, at size +
     * 1, falls outside the bound.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // position 0 is the header, the last position may be the footer
        if (mListener != null && mPosts != null && mPosts.size() != 0
                && position > 0 && position <= mPosts.size()) {
            mListener.onOpenPost(mPosts.get(position - 1).getTid());
        }
    }

    public void setOnOpenPostDetailListener(onOpenPostDetailListener lis) {
        mListener = lis;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
    }

    /**
     * Runs only when the scroll state changes. Once isEnd is set the footer is gone and the send
     * button always shows.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isEnd) {
            mBtnSend.setVisibility(View.VISIBLE);
        } else {
            // With the header, 10 posts and the footer, getCount is 12, so the button hides when
            // row 11 is the last one visible.
            if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                mBtnSend.setVisibility(View.GONE);
            } else {
                mBtnSend.setVisibility(View.VISIBLE);
            }
        }
    }
}
