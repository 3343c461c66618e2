/*
 * Shows a friend's profile page: nickname, counts of photos, favorites, comments and likes, a
 * follow toggle, a private-message dialog and a horizontal grid of the friend's games.
 * Construction inflates the layout and calls initData, which either requests the profile for uid
 * or first logs in as a visitor and retries through mUserInfoHandler. A successful profile
 * response starts the games request, so the two loads always run in that order. Network callbacks
 * hand every view change to runOnUiThread. The follow button, the message button and the reload
 * area each start their own POST, and the result parsers share isFollowed, mUser and the dialogs.
 */
package com.game.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.adapter.GameAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFollowResult;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameDialogUtil;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 描述：好友详情页
 */
public class GameFriendDetailView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "FriendDetailView";
    /**
     * Signed-in account read in initData; its sid authenticates every request, and the methods
     * that read it assume initData found a user or a login completed.
     */
    private GameUser mUser;
    private View view;
    private Activity mContext;
    private LinearLayout mLayoutProgress, mLayoutError;
    private ScrollView mScrollView;
    private TextView mTvPhotoCount;
    private TextView mTvFavCount;
    private TextView mTvCommentCount;
    private TextView mTvLikeCount;
    private LinearLayout mLayoutPhoto;
    private LinearLayout mLayoutFav;
    private LinearLayout mLayoutComment;
    private LinearLayout mLayoutLike;
    private TextView mTvFriendName;
    private Button mBtnFollow;
    /**
     * Whether the signed-in user follows uid. It is set from the profile's relation and from each
     * follow response, and onClick passes it to handlerFollow to choose between following and
     * unfollowing.
     */
    private boolean isFollowed = false;
    private ProgressDialog mFollowDialog;//关注对话框
    private LinearLayout mLayoutGames;
    private ProgressBar mPbLoadGame;
    private GridView mGridView;
    private GameAdapter mAdapter;
    /**
     * Progress dialog shown only while a private message is being sent; mFollowDialog covers
     * follow requests separately.
     */
    private ProgressDialog mDialog;
    private Button mBtnMsg;
    /**
     * Friend whose profile is shown; the requests in this class run only when it is non-empty, and
     * the open listeners receive it.
     */
    private String uid;//好友id

    /**
     * Optional callbacks that open the friend's likes, favorites, comments or photos; a click does
     * nothing while the matching listener is null.
     */
    private onOpenLikeListener mListenerLike;
    private onOpenFavListener mListenerFav;
    private onOpenCommentListener mListenerComment;
    private onOpenPhotoListener mListener;

    /**
     * Leaves uid null, so requestUserInfo, requestUserGames and handlerFollow only log and send
     * nothing for a view built this way.
     */
    public GameFriendDetailView(Activity context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Stores uid before initView, because initView ends by calling initData, which needs uid to
     * build the profile request.
     */
    public GameFriendDetailView(Activity context, String uid) {
        super(context);
        this.uid = uid;
        initView(context);
    }

    public void setOnOpenLikeListener(onOpenLikeListener listener) {
        this.mListenerLike = listener;
    }

    public void setOnOpenFavListener(onOpenFavListener listener) {
        this.mListenerFav = listener;
    }

    public void setOnOpenCommentListener(onOpenCommentListener listener) {
        this.mListenerComment = listener;
    }

    public void setOnOpenPhotoListener(onOpenPhotoListener listener) {
        this.mListener = listener;
    }

    /**
     * 初始化界面
     *
     * @param context 上下文对象
     */
    private void initView(Activity context) {
        // The Activity is kept rather than the plain Context, because the callbacks need its
        // runOnUiThread.
        this.mContext = context;

        // Layout and view ids are looked up by name through GameMResource rather than through R
        // constants.
        view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_friend_detail"), null);

        mDialog = new ProgressDialog(mContext);
        mDialog.setMessage("发送中...");

        // The view must be attached before the findViewById calls below, which search this
        // LinearLayout's children.
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        mFollowDialog = new ProgressDialog(mContext);//关注对话框

        mPbLoadGame = (ProgressBar) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_pb_load_game"));//进度条
        mLayoutGames = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_game"));
        mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_progress"));
        mScrollView = (ScrollView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_scroll"));
        mLayoutPhoto = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_photo"));
        mLayoutFav = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_fav"));
        mLayoutComment = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_comment"));
        mLayoutLike = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_like"));
        mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_error"));
        mLayoutError.setOnClickListener(this);
        mLayoutPhoto.setOnClickListener(this);
        mLayoutFav.setOnClickListener(this);
        mLayoutComment.setOnClickListener(this);
        mLayoutLike.setOnClickListener(this);
        findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_game_update")).setOnClickListener(this);

        mTvPhotoCount = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_photo_count"));
        mTvFavCount = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_fav_count"));
        mTvCommentCount = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_comment_count"));
        mTvLikeCount = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_like_count"));
        mTvFriendName = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_name"));
        mBtnFollow = (Button) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_btn_follow"));
        mBtnFollow.setOnClickListener(this);
        mBtnMsg = (Button) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_btn_send"));
        mBtnMsg.setOnClickListener(this);

        // Visitors get the follow and message buttons hidden with INVISIBLE, so the buttons keep
        // their space and the layout does not shift.
        boolean isVisitor = GameUserManager.isVisitorLogin(mContext);
        if (isVisitor) {
            mBtnFollow.setVisibility(View.INVISIBLE);
            mBtnMsg.setVisibility(View.INVISIBLE);
        }

        initData();

    }

    /**
     * 获取用户信息
     */
    private void initData() {
        // With no stored user, a visitor login runs first; mUserInfoHandler then calls initData
        // again on LOGIN_SUCCESS and shows the error page on LOGIN_FAIL.
        mUser = GameUserManager.getUserinfo(mContext);
        if (mUser != null) {
            // With no network the settings prompt is shown and nothing is requested; the page
            // stays as inflated until the user taps the error area or the view is rebuilt.
            if (!GameAuxiliaryUtils.checkNetState(mContext)) {
                GameAuxiliaryUtils.showNetSetting(mContext);
            } else {
                requestUserInfo();
            }
        } else {
            // mUserInfoHandler is a field initializer, so it already exists here even though it is
            // declared at the end of the class: Java runs field initializers before the
            // constructor body that leads to this call.
            GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
        }
    }


    /**
     * 查询用户的信息，主要获取该用户的所积攒的资源（图册，收藏、评论、赞）
     */
    private void requestUserInfo() {
        // Both sid and uid must be non-empty; otherwise only a log line is written and the loading
        // state is left unchanged.
        String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid)) {
            GameAuxiliaryUtils.log(TAG + "：requestUserInfo");
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParamete("sid", sid);
            handler.addPostParamete("gid", GameConfigs.gameId);
            handler.addPostParamete("uid", uid);//好友id
            // NOCACHE makes every reload fetch fresh counts and follow state.
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                    // Any status other than 200 shows the error page. A 200 with an empty or null
                    // body changes nothing, so the progress layout stays visible.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (result != null && result.length != 0) {
                                // The scroll content is revealed before parsing, so a SUCCESS body
                                // fills views that are already visible.
                                showProgress(false);
                                handlerQueryUserInfo(result);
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

            handler.setRequest("http://sns.example:8091/account/userinfo", HttpHandler.HttpRequestType.POST);
            handler.execute();
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }
    }

    /**
     * 解析个人信息
     *
     * @param result
     */
    private void handlerQueryUserInfo(byte[] result) {
        // Gson maps the JSON body onto GameUser; result is then compared as an exact string.
        Gson gson = new Gson();
        final GameUser user = gson.fromJson(new String(result), GameUser.class);
        // SUCCESS fills the header, INVALID triggers a visitor login that restarts initData, and
        // any other result shows the error page.
        if (user.getResult().equals("SUCCESS")) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (user != null) {
                        mTvFriendName.setText(user.getNickname());

                        // Counts are wrapped in parentheses, so a photo count of 12 is shown as
                        // "(12)".
                        mTvPhotoCount.setText("(" + user.getPhotoCount() + ")");
                        mTvFavCount.setText("(" + user.getFavoriteCount() + ")");
                        mTvCommentCount.setText("(" + user.getCommentCount() + ")");
                        mTvLikeCount.setText("(" + user.getLikeCount() + ")");

                        // Any non-zero relation counts as followed; for example relation 1 gives
                        // the blue background and the unfollow text.
                        isFollowed = user.getRelation() != 0;

                        mBtnFollow.setText(isFollowed ? "取消关注" : "关注");
                        mBtnFollow.setBackgroundResource(isFollowed ? GameMResource.getIdByName(mContext, "drawable", "game_btn_blue") : GameMResource.getIdByName(mContext, "drawable", "game_btn_green"));

                        // The games request starts only after the profile succeeded, from the UI
                        // thread, once the header has been filled.
                        requestUserGames();
                    }
                }
            });

        } else if (user.getResult().equals("INVALID")) {
            GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
        } else {
            showError();
        }
    }

    /**
     * 请求用户的游戏列表
     */
    private void requestUserGames() {
        // Same sid and uid guard as the profile request; failing it only logs, so the games
        // progress bar stays visible.
        String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid)) {
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParamete("gid", GameConfigs.gameId);
            handler.addPostParamete("sid", sid);
            handler.addPostParamete("uid", uid);
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                    // The games list is optional content, so every status just reveals the page
                    // instead of showing the error layout.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (result != null && result.length != 0) {
                                handlerUserGameResult(result);
                                showProgress(false);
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

            handler.setRequest("http://sns.example:8091/account/games", HttpHandler.HttpRequestType.POST);
            handler.execute();
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }
    }

    /**
     * 解析用户游戏列表
     *
     * @param result
     */
    private void handlerUserGameResult(byte[] result) {
        // Parses the games body; the GridView is looked up only here, inside the UI runnable,
        // because handlerImages needs it.
        Gson gson = new Gson();
        final Games games = gson.fromJson(new String(result), Games.class);
        if (games.getResult().equals("SUCCESS")) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each cell is 85 dp square, converted to pixels by dip2px and passed as both
                    // height and width.
                    int itemSize = GameAuxiliaryUtils.dip2px(mContext, 85);
                    mGridView = (GridView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_gridView"));
                    handlerImages(itemSize, itemSize, games);
                }
            });
        } else if (games.getResult().equals("INVALID")) {
            GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
        } else {
            GameAuxiliaryUtils.toast(mContext, "数据获取失败");
        }

        // The games progress bar is hidden after any parsed response, whether it was SUCCESS,
        // INVALID or another result.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPbLoadGame.setVisibility(GONE);
            }
        });
    }

    /**
     * 显示用户的游戏列表
     *
     * @param height
     * @param width
     * @param games
     */
    private void handlerImages(int height, int width, final Games games) {
        // An empty or null list leaves mLayoutGames as it is and creates no adapter, which
        // handlerSendMsgResult relies on with its null check.
        final ArrayList<Games.Game> list_game = games.getGames();
        if (list_game != null && list_game.size() != 0) {
            //对GridView的列数进行设置
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mGridView.getLayoutParams(); //取GridView当前的布局参数
            // Assumes the GridView's parent is a LinearLayout; the cast fails if the layout gives
            // it another parent.
            linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;// 控件的高强制设为MATCH_PARENT
            // The grid is exactly as wide as its cells, making a single row that can scroll
            // sideways; for example 5 games with a 170 px cell give an 850 px grid.
            linearParams.width = list_game.size() * width;// 控件的宽按游戏数量计算
            mGridView.setLayoutParams(linearParams); //使设置好的布局参数应用到GridView


            //列数
            mGridView.setNumColumns(list_game.size());
            //列宽
            mGridView.setColumnWidth(width);
            //拉伸模式
            mGridView.setStretchMode(GridView.NO_STRETCH);
            mAdapter = new GameAdapter(mContext, list_game);
            mGridView.setAdapter(mAdapter);

            mLayoutGames.setVisibility(View.VISIBLE);
            // The click uses list_game, the same list given to the adapter, so position maps
            // straight to a game. An empty download link shows a toast instead of downloading.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Games.Game game = list_game.get(position);
                    final String download_url = game.getDownload();
                    if (!TextUtils.isEmpty(download_url)) {
                        GameAuxiliaryUtils.download(mContext, download_url);
                    } else {
                        Toast.makeText(mContext, "暂无下载", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    /**
     * 加载中页面
     *
     * @param show
     */
    private void showProgress(final boolean show) {
        // Posted to the UI thread because network callbacks call it. false shows the content and
        // true shows the spinner; the error layout is hidden in both cases.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!show) {
                    mScrollView.setVisibility(VISIBLE);
                    mLayoutProgress.setVisibility(GONE);
                    mLayoutError.setVisibility(GONE);
                } else {
                    mScrollView.setVisibility(GONE);
                    mLayoutProgress.setVisibility(View.VISIBLE);
                    mLayoutError.setVisibility(GONE);
                }
            }
        });
    }


    /**
     * 显示错误页面
     */
    private void showError() {
        // Shows only the error layout, which is clickable and starts a reload through onClick.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mScrollView.setVisibility(GONE);
                mLayoutProgress.setVisibility(GONE);
                mLayoutError.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids are compared through the same name lookup used in initView, so a renamed resource
        // must change in both places.
        if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_detail_btn_follow")) {//关注和取消关注
            handlerFollow(isFollowed);
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_error")) {//重新加载
            // The spinner is shown before the new request, and the response then swaps it for the
            // content or the error page.
            showProgress(true);//显示加载页面
            requestUserInfo();
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_photo")) {//图册
            if (mListener != null) {
                mListener.onOpenPhoto(uid);
            }
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_fav")) {//收藏
            if (mListenerFav != null) {
                mListenerFav.onOpenFav(uid);
            }
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_comment")) {//评论
            if (mListenerComment != null) {
                mListenerComment.onOpenComment(uid);
            }

        } else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_like")) {//赞
            if (mListenerLike != null) {
                mListenerLike.onOpenLike(uid);
            }
        } else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_friend_detail_btn_send")) {//发送私信
            showSendDialog();
        }
    }

    /**
     * 显示发送对话框
     */
    private void showSendDialog() {
        // The dialog is created from an inflated layout, and the buttons inside it get listeners
        // only after show().
        final RelativeLayout layout_comment = (RelativeLayout) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_edit_dialog"), null);
        final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext, "发送私信", layout_comment, "", "", "", null);
        dialog.show();
        final EditText et_content = (EditText) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_et_content"));
        et_content.setHint("输入私信内容...");
        layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_ok_send")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = et_content.getText().toString();
                // An empty message keeps the dialog open with a hint toast; only non-empty text
                // dismisses it and is sent.
                if (!TextUtils.isEmpty(content)) {
                    dialog.dismiss();
                    requestSendMsg(content);
                } else {
                    GameAuxiliaryUtils.toast(mContext, "请输入评论内容");
                }
            }
        });

        // Cancel just closes the dialog, and the typed text is dropped.
        layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_cancel_send")).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 发送短消息
     *
     * @param content 内容
     */
    private void requestSendMsg(String content) {
        // Unlike the other requests this one checks only sid before sending.
        String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid)) {
            // mDialog stays up until handlerSendMsgResult dismisses it.
            mDialog.show();

            GameAuxiliaryUtils.log(TAG + "：requestSendMsg");
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParamete("gid", GameConfigs.gameId);
            handler.addPostParamete("sid", sid);
            handler.addPostParamete("uid", uid);
            handler.addPostParamete("text", content);
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            // Every status reaches handlerSendMsgResult, so the send dialog is dismissed and a
            // toast is shown on 200 and on errors alike; a 200 with an empty or null body skips
            // it.
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (result != null && result.length != 0) {
                                handlerSendMsgResult(result);
                                showProgress(false);
                            }
                            break;

                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            handlerSendMsgResult(result);
                            break;

                        default:
                            handlerSendMsgResult(result);
                            break;
                    }
                }
            });

            handler.setRequest("http://sns.example:8091/post/sendmsg", HttpHandler.HttpRequestType.POST);
            // execute is given a URL that repeats sid and uid as query parameters, in addition to
            // the POST parameters added above.
            handler.execute("http://sns.example:8091/post/sendmsg" + "?sid=" + sid + "&uid=" + uid);
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }

    }

    /**
     * 解析发送结果
     *
     * @param result
     */
    private void handlerSendMsgResult(final byte[] result) {
        // Success is decided by a substring test on the raw body, not by parsing JSON, so any body
        // containing SUCCESS counts.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (new String(result).contains("SUCCESS")) {
                    Toast.makeText(mContext, "私信发送成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext, "私信发送失败", Toast.LENGTH_LONG).show();
                }
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // 好友没有游戏时适配器未创建
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 处理关注
     *
     * @param followed 是否关注
     */
    private void handlerFollow(boolean followed) {
        // Both sid and uid are required; otherwise only a log line is written and no dialog
        // appears.
        String sid = mUser.getSid();
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid)) {
            GameAuxiliaryUtils.log(TAG + "：handlerFollow");
            NetHttpHandler handler = new NetHttpHandler(mContext);
            handler.addPostParamete("gid", GameConfigs.gameId);
            handler.addPostParamete("sid", sid);
            // The state passed in picks the parameter name: an unfollow sends uid as destid, while
            // a follow sends it as uid.
            if (followed) {
                mFollowDialog.setMessage("取消关注中，请稍后");
                handler.addPostParamete("destid", uid);//被关注用户的id
            } else {
                mFollowDialog.setMessage("关注中，请稍后");
                handler.addPostParamete("uid", uid);
            }
            // mFollowDialog is shown before execute and closed through dismissDialog on every
            // status, except a 200 whose body is empty or null.
            mFollowDialog.show();
            handler.setCache(HttpHandler.CacheType.NOCACHE);
            handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
                @Override
                public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
                    // Follow errors only close the dialog; button and isFollowed stay as they
                    // were, so the next tap tries the same action again.
                    switch (responseCode) {
                        case HttpURLConnection.HTTP_OK:
                            if (result != null && result.length != 0) {
                                handlerFollowResult(result);
                                dismissDialog();
                            }
                            break;

                        case HttpURLConnection.HTTP_UNAVAILABLE:
                            dismissDialog();
                            break;

                        default:
                            dismissDialog();
                            break;
                    }
                }
            });

            handler.setRequest("http://sns.example:8091/account/follow", HttpHandler.HttpRequestType.POST);
            handler.execute();
        } else {
            GameAuxiliaryUtils.log(TAG + "：sid is null");
        }
    }

    /**
     * 关闭对话框
     */
    private void dismissDialog() {
        // Posted to the UI thread because it is called from the network callback, and it checks
        // isShowing first so a repeat call does nothing.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFollowDialog != null && mFollowDialog.isShowing()) {
                    mFollowDialog.dismiss();
                }
            }
        });
    }

    /**
     * 解析关注和取消关注结果
     *
     * @param result 关注结果
     */
    private void handlerFollowResult(byte[] result) {
        // Parses the follow response and logs the whole object before looking at result.
        Gson gson = new Gson();
        final GameFollowResult follow = gson.fromJson(new String(result), GameFollowResult.class);
        GameAuxiliaryUtils.log(TAG + "：" + follow.toString());
        // SUCCESS updates the button, INVALID starts a visitor login whose success restarts
        // initData, and anything else shows a failure toast.
        if (follow.getResult().equals("SUCCESS")) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The button follows the relation returned by the server, not the action that
                    // was asked for, so the view stays in line with the server state.
                    int relation = follow.getRelation();
                    if (relation != 0) {//关注
                        GameAuxiliaryUtils.toast(mContext, "关注成功");
                        mBtnFollow.setBackgroundResource(GameMResource.getIdByName(mContext, "drawable", "game_btn_blue"));
                        mBtnFollow.setText("取消关注");
                        isFollowed = true;
                    } else {//取消关注
                        GameAuxiliaryUtils.toast(mContext, "取消关注成功");
                        mBtnFollow.setBackgroundResource(GameMResource.getIdByName(mContext, "drawable", "game_btn_green"));
                        mBtnFollow.setText("关注");
                        isFollowed = false;
                    }
                }
            });
        } else if (follow.getResult().equals("INVALID")) {
            GameAuxiliaryUtils.login(mContext, mUserInfoHandler, "", "", GameConfigs.LOGIN_VISITOR, null);
        } else {
            GameAuxiliaryUtils.toast(mContext, "数据获取失败");
        }
    }


    /**
     * 登录结果处理
     */
    private Handler mUserInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Handles login results from GameAuxiliaryUtils.login, used by initData and each
            // parser on INVALID: success reruns initData, failure shows the error page, and other
            // message codes are ignored.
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
}
