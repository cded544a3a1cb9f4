/*
 * Lists Weibo friends with divider rows between groups. An entry of type 0 becomes an empty
 * item_seperater_1 row, and any other entry becomes a friend row with avatar, name and a status
 * button. The button reads invite when other_id is "0", and otherwise reads follow or following,
 * based on the server flag and on FollowingDao for the user id loaded at construction. Each status
 * view carries its WeiboFriend as tag and gets the listener passed to setOnclickListener. A tap on
 * a row with a real other_id opens OtherUserCenterActivity.
 */
package com.obsavio.litb.ui.adpter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obsavio.litb.R;
import com.obsavio.litb.database.FollowingDao;
import com.obsavio.litb.model.WeiboFriend;
import com.obsavio.litb.ui.activity.OtherUserCenterActivity;
import com.obsavio.litb.ui.widget.CircleImageView;
import com.obsavio.litb.util.FileUtil;
import com.obsavio.litb.util.ImageLoader;

import java.util.ArrayList;

public class WeiboFriendAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    Activity context;
    LayoutInflater layoutInflater;
    private ArrayList<WeiboFriend> friendsList;
    private FollowingDao mFollowingDao;
    ImageLoader mImageLoader;
    /**
     * The current user's id, read once from FileUtil under "userid"; follow states are checked
     * against it, so a later change of user is not seen by this adapter.
     */
    private String uid;
    /**
     * Attached to a friend row's status view each time that row is bound; a row bound before
     * setOnclickListener was called keeps the old listener until it is bound again.
     */
    View.OnClickListener listener;

    public WeiboFriendAdapter(Activity context, ArrayList<WeiboFriend> friendsList) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        this.friendsList = friendsList;
        mFollowingDao = new FollowingDao(this.context);
        mImageLoader = new ImageLoader(context);
        uid = FileUtil.loadString("userid");
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks a divider and any other value a friend row; these two view types match
        // getViewTypeCount of 2.
        return friendsList.get(position).type == 0 ? 0 :1;
    }

    public void setOnclickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        return friendsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the WeiboFriend; getItemId below does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // These fields are read for divider rows too, although only friend rows use them.
        String url = friendsList.get(position).avatar_large;
        String userName = friendsList.get(position).name;
        String otherId = friendsList.get(position).other_id;
        String following = friendsList.get(position).following;


        if (convertView == null) {
            switch (type) {
                case 0 :
                    DivideHolder divideHolder = new DivideHolder();
                    convertView = layoutInflater.inflate(R.layout.item_seperater_1, parent, false);
                    convertView.setTag(divideHolder);
                    break;
                case 1 :
                    FriendHolder friendHolder = new FriendHolder();
                    convertView = layoutInflater.inflate(R.layout.list_item_weibo_friend, parent, false);
                    friendHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
                    friendHolder.userName.setText(userName);
                    friendHolder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                    // A null avatar URL skips the load and leaves the avatar as inflated;
                    // otherwise the chat_profile drawable is passed along with the load.
                    if (url != null) {
                        mImageLoader.loadImage(url, friendHolder.avatar, null, context.getResources().getDrawable(R.drawable.chat_profile), false);
                    }
                    friendHolder.status = (RelativeLayout) convertView.findViewById(R.id.status);
                    friendHolder.statusText = (TextView) convertView.findViewById(R.id.status_text);
                    // other_id and following must be non-null for friend rows, because equals is
                    // called on them.
                    if (!otherId.equals("0")) {
                        // A row shows the following style only when the server flag is not "0"
                        // and the local database also records the follow; otherwise it shows the
                        // follow style.
                        if (following.equals("0") || !mFollowingDao.isFollowing(uid,otherId) ) {
                            friendHolder.statusText.setText(R.string.follow);
                            friendHolder.statusText.setTextColor(context.getResources().getColor(R.color.litb_color_tr));
                            friendHolder.statusText.setBackground(context.getResources().getDrawable(R.drawable.button_shape_1));
                        } else {
                            friendHolder.statusText.setText(R.string.following);
                            friendHolder.statusText.setTextColor(context.getResources().getColor(R.color.litb_gray));
                            friendHolder.statusText.setBackground(context.getResources().getDrawable(R.drawable.bg_button_fans));
                        }
                    } else {
                        friendHolder.statusText.setText(R.string.invite);
                        friendHolder.statusText.setTextColor(context.getResources().getColor(R.color.litb_gray));
                        friendHolder.statusText.setBackground(context.getResources().getDrawable(R.drawable.bg_button_fans));
                    }
                    // The status view carries its WeiboFriend as tag, so a click listener can tell
                    // from the clicked view which friend the button belongs to.
                    friendHolder.status.setTag(friendsList.get(position));
                    friendHolder.status.setOnClickListener(listener);
                    convertView.setTag(friendHolder);
                    break;
            }
        }else {
            switch (type) {
                case 0:
                    // Divider rows bind no data; the tag is simply set back to the same holder.
                    DivideHolder divideHolder = (DivideHolder) convertView.getTag();
                    convertView.setTag(divideHolder);
                    break;
                case 1 :
                    if (convertView.getTag() instanceof FriendHolder) {
                        FriendHolder holder = (FriendHolder) convertView.getTag();
                        holder.userName.setText(userName);
                        // The recycled path calls the three-argument loadImage, with no null check
                        // on url and no placeholder drawable, unlike a newly inflated row.
                        mImageLoader.loadImage(url,holder.avatar,null);
                        // The same status rules as for a new row are repeated here, so a recycled
                        // view loses the previous friend's button state.
                        if (!otherId.equals("0")) {
                            if (following.equals("0") || !mFollowingDao.isFollowing(uid,otherId) ) {
                                holder.statusText.setText(R.string.follow);
                                holder.statusText.setTextColor(context.getResources().getColor(R.color.litb_color_tr));
                                holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.button_shape_1));
                            } else {
                                holder.statusText.setText(R.string.following);
                                holder.statusText.setTextColor(context.getResources().getColor(R.color.litb_gray));
                                holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.bg_button_fans));
                            }
                        } else {
                            holder.statusText.setText(R.string.invite);
                            holder.statusText.setTextColor(context.getResources().getColor(R.color.litb_gray));
                            holder.statusText.setBackground(context.getResources().getDrawable(R.drawable.bg_button_fans));
                        }
                        holder.status.setTag(friendsList.get(position));
                        holder.status.setOnClickListener(listener);
                        convertView.setTag(holder);
                        break;
                    }
                    // a recycled view without a friend holder is treated as a divider
                    DivideHolder tagHolder = (DivideHolder) convertView.getTag();
                    convertView.setTag(tagHolder);
                    break;
            }
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The check covers only a null or empty list; position must still be a valid index.
        if (friendsList != null && friendsList.size() != 0) {
            WeiboFriend weiboFriend = friendsList.get(position);
            String otherId =  weiboFriend.other_id;
            // Rows for users who are not app users, with other_id "0", are not clickable. Divider
            // rows also reach this check; their other_id starts as "0", so they open no page either.
            if (!otherId.equals("0")) {
                Intent intent = new Intent(context, OtherUserCenterActivity.class);
                // The friend's id is passed under the extra key "OtherUserId".
                intent.putExtra("OtherUserId", otherId);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Caches the avatar, name and status views of a list_item_weibo_friend row.
     */
    private  class FriendHolder {
        CircleImageView avatar;
        TextView userName;
        TextView statusText;
        RelativeLayout status;
    }
    /**
     * Holds no views; as a tag it only marks an item_seperater_1 divider view.
     */
    private class DivideHolder {

    }

}
