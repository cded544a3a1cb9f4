/*
 * Lists the followers of the member whose id arrives in the "otherId" extra, falling back to "0"
 * when that extra is missing or empty. Each load sends a FollowerListRequest. onSuccess under
 * TYPE_FOLLOWERLIST_GET stores the reply and builds one inflated row per OtherUserInfo. Each row
 * carries its OtherUserInfo as the tag of both tap areas, so onClick can send a follow request or
 * open that user's page without another lookup. A successful follow request flips the local
 * FollowingDao record for the stored user and reloads the list.
 */
package com.obsavio.litb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavio.litb.R;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.database.FollowingDao;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.OtherUserInfo;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.follow.AddFollowingRequest;
import com.obsavio.litb.request.follow.FollowerListRequest;
import com.obsavio.litb.ui.widget.CircleImageView;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.util.ImageLoader;

import java.util.ArrayList;

public class FollowerListActivity extends BaseActivity {
    private static final ILogger log = LoggerFactory
            .getLogger("FollowingListActivity");

    /**
     * Raw list of OtherUserInfo, replaced by each successful load; setFollowerList casts each item
     * back.
     */
    private ArrayList mDataList = new ArrayList();
    private LinearLayout mFollowerList;
    private LinearLayout mEmptyLayout;
    private ImageLoader mImageLoader;
    private String mOtherId;
    /**
     * Local record of whom the current user follows, kept in step with follow replies in
     * onSuccess.
     */
    private FollowingDao mFollowingDao = new FollowingDao(this);
    private ImageView mBack ;
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_follower_list);
        findViewById(R.id.backImage).setOnClickListener(this);
        mFollowerList = (LinearLayout) findViewById(R.id.follower_list_layout);
        mOtherId = getIntent().getStringExtra("otherId");
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mBack = (ImageView) findViewById(R.id.backImage);
        mBack.setOnClickListener(this);

        mImageLoader = new ImageLoader(this);
        getFollowerList(mOtherId);
        showProgressDiolog();
    }

    /**
     * An empty or null id becomes "0" before the request is sent; the reply is handled in
     * onSuccess under TYPE_FOLLOWERLIST_GET.
     */
    private void getFollowerList(String member_id) {
        if(TextUtils.isEmpty(member_id)) {
            member_id = "0";
        }
        FollowerListRequest request = new FollowerListRequest(this, member_id, this);
        request.get();
    }

    /**
     * Clears every row before adding new ones, so a reload after a follow toggle does not
     * duplicate rows. Rows keep the order of mDataList.
     */
    private void setFollowerList() {
        if (mDataList != null) {
            mFollowerList.removeAllViews();
            for (int i = 0; i < mDataList.size(); i++) {
                FollowingHolder holder = new FollowingHolder();
                OtherUserInfo info = (OtherUserInfo) mDataList.get(i);
                View contentView = mInflater.inflate(R.layout.activity_following_list_item, null);
                holder.clickLayout = (RelativeLayout) contentView.findViewById(R.id.linearLayout);
                holder.userName = (TextView) contentView.findViewById(R.id.userName);
                holder.avatar = (CircleImageView) contentView.findViewById(R.id.avatar);
                holder.status = (RelativeLayout) contentView.findViewById(R.id.statusLayout);
                holder.statusText = (TextView) contentView.findViewById(R.id.status);
                // onClick reads this tag back; without it a tap could not tell which user to
                // follow.
                holder.status.setTag(info);
                holder.status.setOnClickListener(this);
                // Users already followed get the following label, colour and background; everyone
                // else gets the follow set.
                if (info.isFollowing) {
                    holder.statusText.setText(getResources().getText(R.string.following));
                    holder.statusText.setTextColor(getResources().getColor(R.color.status_text_following));
                    holder.statusText.setBackground(getResources().getDrawable(R.drawable.status_tag_bg_following));
                } else {
                    holder.statusText.setText(getResources().getText(R.string.follow));
                    holder.statusText.setTextColor(getResources().getColor(R.color.status_text_follow));
                    holder.statusText.setBackground(getResources().getDrawable(R.drawable.status_tag_bg_follow));
                }
                String imgUrl = info.avatar;
                // Adds the size query only when none is present. For example, a.jpg becomes
                // a.jpg?w=390&h=492, while a URL already holding ?w= is loaded unchanged.
                if (!imgUrl.contains("?w=")) {
                    imgUrl = imgUrl + "?w=" + 390 + "&h=" + 492;
                }

                holder.userName.setText(info.otherName);
                mImageLoader.loadImage(imgUrl,
                        holder.avatar,
                        null,
                        getResources().getDrawable(
                                R.drawable.avatar),
                        false);
                holder.clickLayout.setTag(info);
                holder.clickLayout.setOnClickListener(this);
                mFollowerList.addView(contentView);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getFollowerList(mOtherId);
        // A restart shows the progress dialog again, and the list reply hides it.
        showProgressDiolog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.backImage:
            finish();
            FollowerListActivity.this.overridePendingTransition(R.anim.tran3, R.anim.tran4);
            break;
        case R.id.statusLayout:
            OtherUserInfo info = (OtherUserInfo) v.getTag();
            // Posts the tapped user's id. The same request is used both to follow and to unfollow,
            // because the reply handling below toggles the local record.
            AddFollowingRequest request = new AddFollowingRequest(this, info.otherId);
            request.post();
            break;
        case R.id.linearLayout:
            // 跳到其他人详情界面
             OtherUserInfo otherUser = (OtherUserInfo) v.getTag();
             Intent userIntent = new Intent(this, OtherUserCenterActivity.class);

            String userid = FileUtil.loadString("userid");

            //自己的id和点击的id如果相同，则不启动
            if (!otherUser.otherId.equals(userid)) {
                // The tapped id is passed under "OtherUserId".
                userIntent.putExtra("OtherUserId", otherUser.otherId);
                startActivity(userIntent);
            }
            break;
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
        case TYPE_FOLLOWERLIST_GET:
            hideProgresDialog();
            mDataList = (ArrayList) result;
            // Empty or null data clears any rows from an earlier load and shows the empty layout.
            if (mDataList != null && mDataList.size() != 0) {
                mEmptyLayout.setVisibility(View.GONE);
                setFollowerList();
            } else {
                mFollowerList.removeAllViews();
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            break;
        case TYPE_FOLLOWING_ADD:
            // The reply carries the followed id as a String. If the DAO already records the pair
            // it is deleted, otherwise it is inserted, so two successes in a row cancel each other
            // out.
            String followingId = (String) result;
            String userId = FileUtil.loadString("userid");
            if(mFollowingDao.isFollowing(userId,followingId)) {
                mFollowingDao.delete(userId,followingId);
            } else {
                mFollowingDao.insert(userId,followingId);
            }
            // Reloads without showing the progress dialog, so the refreshed labels replace the old
            // rows once the reply comes in.
            getFollowerList(mOtherId);
            break;
        }
    }

    /**
     * Holds one row's views only while that row is built; it is not stored on the row afterwards.
     */
    private class FollowingHolder {
        RelativeLayout clickLayout;
        TextView userName;
        CircleImageView avatar;
        RelativeLayout status;
        TextView statusText;
    }
}
