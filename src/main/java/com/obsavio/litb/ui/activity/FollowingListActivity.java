/*
 * Lists the members followed by the member whose id arrives in the "otherId" extra, using "0" when
 * that extra is missing or empty. Creation and every restart send a FollowingListRequest and show
 * the progress dialog. onSuccess under TYPE_FOLLOWINGLIST_GET stores the reply and rebuilds the
 * rows. Each row's tap areas carry its OtherUserInfo as a tag, which onClick uses to toggle
 * following or to open that user's page. After a successful follow request the pair in
 * FollowingDao is flipped and the list is fetched again.
 */
package com.obsavio.litb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.obsavio.litb.request.follow.FollowingListRequest;
import com.obsavio.litb.ui.widget.CircleImageView;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.util.ImageLoader;

import java.util.ArrayList;

public class FollowingListActivity extends BaseActivity {
    private static final ILogger log = LoggerFactory
            .getLogger("FollowingListActivity");

    /**
     * Raw list of OtherUserInfo from the latest reply; it becomes null when the reply was null.
     */
    private ArrayList mDataList = new ArrayList();
    private LinearLayout mFollowingList;
    private ImageLoader mImageLoader;
    private String otherId;
    /**
     * Mirrors the current user's follow pairs; only the TYPE_FOLLOWING_ADD reply writes to it.
     */
    private FollowingDao mFollowingDao = new FollowingDao(this);
    private LinearLayout mEmptyLayout;

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_following_list);
        findViewById(R.id.backImage).setOnClickListener(this);
        mEmptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        mFollowingList = (LinearLayout) findViewById(R.id.following_list_layout);
        otherId = getIntent().getStringExtra("otherId");
        mImageLoader = new ImageLoader(this);
        getFollowingList(otherId);
        showProgressDiolog();
    }

    /**
     * An empty or null id becomes "0"; the reply comes back through onSuccess.
     */
    private void getFollowingList(String member_id) {
        if(TextUtils.isEmpty(member_id)) {
            member_id = "0";
        }
        FollowingListRequest request = new FollowingListRequest(this, member_id, this);
        request.get();
    }

    /**
     * Removes the old rows, then adds one inflated row per item. A null list skips both steps, so
     * the rows already on screen stay as they are.
     */
    private void setFollowingList() {
        if (mDataList != null) {
            mFollowingList.removeAllViews();
            for (int i = 0; i < mDataList.size(); i++) {
                FollowingHolder holder = new FollowingHolder();
                OtherUserInfo info = (OtherUserInfo) mDataList.get(i);
                View contentView = mInflater.inflate(R.layout.activity_following_list_item, null);
                holder.clickLayout = (RelativeLayout) contentView.findViewById(R.id.linearLayout);
                holder.userName = (TextView) contentView.findViewById(R.id.userName);
                holder.avatar = (CircleImageView) contentView.findViewById(R.id.avatar);
                holder.status = (RelativeLayout) contentView.findViewById(R.id.statusLayout);
                holder.statusText = (TextView) contentView.findViewById(R.id.status);
                holder.status.setTag(info);
                holder.status.setOnClickListener(this);
                // These three lines pick text, colour and background from the same flag, so a
                // followed user always gets the full following style.
                holder.statusText.setText(getResources().getText(info.isFollowing ? R.string.following : R.string.follow));
                holder.statusText.setTextColor(getResources().getColor(info.isFollowing ? R.color.status_text_following : R.color.status_text_follow));
                holder.statusText.setBackground(getResources().getDrawable(info.isFollowing ? R.drawable.status_tag_bg_following : R.drawable.status_tag_bg_follow));

                holder.userName.setText(info.otherName);
                String imgUrl = info.avatar;
                // Appends the size query only when it is absent: a.jpg becomes a.jpg?w=390&h=492.
                if (!imgUrl.contains("?w=")) {
                    imgUrl = imgUrl + "?w=" + 390 + "&h=" + 492;
                }
                mImageLoader.loadImage(imgUrl,
                        holder.avatar,
                        null,
                        getResources().getDrawable(
                                R.drawable.avatar),
                        false);
                // Both tap areas hold the same OtherUserInfo, which onClick reads back.
                holder.clickLayout.setTag(info);
                holder.clickLayout.setOnClickListener(this);
                mFollowingList.addView(contentView);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getFollowingList(otherId);
        showProgressDiolog();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.backImage:
            finish();
            FollowingListActivity.this.overridePendingTransition(R.anim.tran3, R.anim.tran4);
            break;
        case R.id.statusLayout:
            OtherUserInfo info = (OtherUserInfo) v.getTag();
            // The tapped user's id is posted, and onSuccess then flips the local record.
            AddFollowingRequest request = new AddFollowingRequest(this, info.otherId);
            request.post();
            break;

        case R.id.linearLayout:
            OtherUserInfo otherUser = (OtherUserInfo) v.getTag();
            Intent userIntent = new Intent(this, OtherUserCenterActivity.class);
            String userid = FileUtil.loadString("userid");
            // A tap on the row of the user whose id is stored under "userid" opens nothing.
            if (!otherUser.otherId.equals(userid)) {
                userIntent.putExtra("OtherUserId", otherUser.otherId);
                startActivity(userIntent);
            }
            break;
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
        case TYPE_FOLLOWINGLIST_GET:
            hideProgresDialog();
            mDataList = (ArrayList) result;
            // Only the empty layout depends on the size. setFollowingList runs either way, and for
            // an empty non-null list it clears the rows and adds none.
            if (mDataList != null && mDataList.size() != 0) {
                mEmptyLayout.setVisibility(View.GONE);
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            setFollowingList();
            break;

        case TYPE_FOLLOWING_ADD:
            String followingId = (String) result;
            String userId = FileUtil.loadString("userid");
            // A successful reply toggles the stored pair: if it is present it is deleted, and if
            // it is absent it is inserted.
            if (mFollowingDao.isFollowing(userId,followingId)) {
                mFollowingDao.delete(userId,followingId);
            } else {
                mFollowingDao.insert(userId,followingId);
            }
            // Refetches without the progress dialog, so the labels update when the reply arrives.
            getFollowingList(otherId);
            break;
        }
    }

    /**
     * Groups the views of the row being built; it is discarded once the row is added.
     */
    private class FollowingHolder {
        RelativeLayout clickLayout;
        TextView userName;
        CircleImageView avatar;
        RelativeLayout status;
        TextView statusText;
    }
}
