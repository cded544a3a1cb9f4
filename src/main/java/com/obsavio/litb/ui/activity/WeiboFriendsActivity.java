/*
 * Shows the user's Weibo friends in a list, filled first from the local database and then replaced
 * by a server response, and lets the user follow a friend or share an invite text. onCreate wires
 * the back and share buttons and calls getDataFromDatabase, which builds the list behind a type-0
 * header entry, attaches the adapter, joins the friends' third-party ids into mIds and requests
 * the server list. mIds is kept so that onRestart and each successful follow can repeat the same
 * request. A follow success toggles the local following record before that refresh.
 */
package com.obsavio.litb.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obsavio.litb.LoginUtil.WeiboUtil.SinaShareManager;
import com.obsavio.litb.R;
import com.obsavio.litb.base.BaseActivity;
import com.obsavio.litb.database.FollowingDao;
import com.obsavio.litb.database.WeiboFriendsDao;
import com.obsavio.litb.log.ILogger;
import com.obsavio.litb.log.LoggerFactory;
import com.obsavio.litb.model.WeiboFriend;
import com.obsavio.litb.request.RequestType;
import com.obsavio.litb.request.follow.AddFollowingRequest;
import com.obsavio.litb.request.friend.FriendListRequest;
import com.obsavio.litb.ui.adpter.WeiboFriendAdapter;
import com.obsavio.litb.util.FileUtil;

import java.util.ArrayList;

public class WeiboFriendsActivity extends BaseActivity {
	private static final ILogger log = LoggerFactory
			.getLogger("WeiboFriendsActivity");

	private WeiboFriendsDao mFriendsDao = new WeiboFriendsDao(this);
	private FollowingDao mFollowingDao = new FollowingDao(this);

	private ListView mFriendsList;
	/**
	 * Backing list handed to weiboFriendAdapter; it is changed in place so that
	 * notifyDataSetChanged picks up the new contents.
	 */
	private ArrayList<WeiboFriend> friendsList;
	public WeiboFriendAdapter weiboFriendAdapter;
	private ImageView mBack;
	private ImageView mRight;
	/**
	 * Comma-separated third_id values sent with every FriendListRequest; empty until
	 * getDataFromDatabase fills it.
	 */
	private String mIds;

	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	public SinaShareManager mShareManager = new SinaShareManager();

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_weibofriends);		
		mFriendsList = (ListView) findViewById(R.id.weibofriends_list);
		
		mBack = (ImageView) findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		
		mRight = (ImageView) findViewById(R.id.iv_right);
		mRight.setOnClickListener(this);

		mShareManager.registSina(this);

		getDataFromDatabase();
	}

	public void getDataFromDatabase() {
		friendsList = new ArrayList<WeiboFriend>();
		// This type-0 entry sits at index 0 as the list header, so real friends start at index 1,
		// which is why the id loop below starts there.
		WeiboFriend weiboFriendHead = new WeiboFriend();
		weiboFriendHead.type = 0;
		friendsList.add(weiboFriendHead);

		friendsList.addAll(mFriendsDao
				.listFriends(1));
		weiboFriendAdapter = new WeiboFriendAdapter(WeiboFriendsActivity.this,
				friendsList);
		// The activity is the adapter's click listener, so the status buttons reach onClick with
		// their WeiboFriend in the view tag.
		weiboFriendAdapter.setOnclickListener(this);
		mFriendsList.setAdapter(weiboFriendAdapter);
		mFriendsList.setOnItemClickListener(weiboFriendAdapter);

		// 联网请求获取好友列表
		mIds = "";
		String uid = FileUtil.loadString("wbUid");
		// 拼接好友uid，去掉本人uid，以逗号分隔
		if (friendsList != null && friendsList.size() > 1) {
			mIds += friendsList.get(1).third_id;
			if (friendsList.size() > 1) {
				for (int i = 2; i < friendsList.size(); i++) {
					String friendUid = friendsList.get(i).third_id;
					if (!friendUid.equals(uid)) {
						mIds = mIds + "," + friendUid;
					}
				}
				FriendListRequest request = new FriendListRequest(this, mIds,
						3,this);
				request.get();
				// The dialog is hidden again in onSuccess for TYPE_FRIENDLIST_GET or in onFailure.
				showProgressDiolog();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.in_left, R.anim.out_right);
			break;
		case R.id.iv_right:
			String content = "#出国买买买#品牌盲+语言懵+路痴？袋鼠出境购，带你一键全部搞定！ 请戳链接下载:(σﾟ∀ﾟ)σ  →→ https://m.shop.example/v110";
			mShareManager.shareText( WeiboFriendsActivity.this, content);
			break;
		case R.id.status:
			WeiboFriend friend = (WeiboFriend) v.getTag();
			// A friend whose other_id is not "0" gets a follow request; otherwise the invite text
			// is shared with an @mention of the friend's name.
			if (!friend.other_id.equals("0")) {
				AddFollowingRequest request = new AddFollowingRequest(this,
						friend.other_id);
				request.post();
			} else {
				String content2 = "#出国买买买#品牌盲+语言懵+路痴？袋鼠出境购，带你一键全部搞定！ @"
						+ friend.name + " 请戳链接下载:(σﾟ∀ﾟ)σ  →→ https://m.shop.example/v110";
				mShareManager.shareText( WeiboFriendsActivity.this, content2);
			}

			break;

		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Unlike getDataFromDatabase, this sends the request even when mIds is empty and shows no
		// progress dialog.
		FriendListRequest request = new FriendListRequest(this, mIds,
				3,this);
		request.get();
	}

	@Override
	public void onSuccess(RequestType type, Object data) {
		switch (type) {
		case TYPE_FRIENDLIST_GET:
			// removeAll on the list itself empties it, including the header entry, so afterwards
			// the list holds exactly the server response.
			friendsList.removeAll(friendsList);
			ArrayList<WeiboFriend> friends = (ArrayList<WeiboFriend>) data;
			friendsList.addAll(friends);
			weiboFriendAdapter.notifyDataSetChanged();
			hideProgresDialog();
			break;
		case TYPE_FOLLOWING_ADD:
			// The response data is read as the followed user's other_id, and the current user's id
			// comes from the stored "userid" value.
			String other_id = (String) data;
			String myUid=FileUtil.loadString("userid");
			// Toggles the local record: an existing follow is deleted, a missing one is inserted.
			boolean isFollowing=mFollowingDao.isFollowing(myUid,other_id);
			if(isFollowing){//已经关注--->取消关注
				mFollowingDao.delete(myUid,other_id);
			}else{//未关注-->添加关注
				mFollowingDao.insert(myUid,other_id);
			}
			
			// Refetches the friend list with the same mIds so the rows are redrawn from the server
			// after the change.
			FriendListRequest friendRequest= new FriendListRequest(this,mIds,
					3,this);
			friendRequest.get();
			break;

		}

	}

	@Override
	public void onFailure(RequestType type, Object data) {
		// Any failed request, follow or list, only closes the dialog and leaves the list as it
		// was.
		hideProgresDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
