/*
 * A reply dialog with a text box and a send button that is enabled only while the trimmed input is
 * non-empty. The text watcher also copies the typed text into the comment that the caller reads
 * back. Setting a different receiver id clears the box, so text typed for one receiver is not
 * carried over to another. onStart asks for the keyboard after a delay, and every focus change
 * requests focus for the box. setOnClickListener and the clearing step need the views found in
 * onCreate.
 */
package com.obsavio.litb.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.obsavio.litb.R;

public class ReplyDialog extends AlertDialog{
    
    private String reviewID;
    
    /**
     * mPreReceiverId starts empty, so the first non-empty receiver id always clears the input box.
     */
    private String reciverId;
    
    private String reciverName;
    
    private String comment;
    
    private String mPreReceiverId = "";
    
    private Context mContext;

    private EditText commentText;
    
    private ImageView sendBtn;
    
    /**
     * comment changes only while the trimmed input is non-empty and keeps the untrimmed text. If
     * "hi " is typed, comment becomes "hi ". If it is then deleted, the button is disabled but
     * comment still holds "hi ".
     */
    private TextWatcher mReplyEditWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int inputLength = commentText.getText().toString().trim().length();
            if (inputLength < 1) { // 文字为空
                sendBtn.setClickable(false);
                sendBtn.setEnabled(false);
            } else if (inputLength >= 1) { // 文字长度不为空
                if (commentText.getText().length() > 0) {
                    comment = commentText.getText().toString();
                    sendBtn.setClickable(true);
                    sendBtn.setEnabled(true);
                }
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };
    
    public ReplyDialog(Context context) {
        super(context);
        mContext=context;
    }

    public String getReviewID() {
        return reviewID;
    }

    public String getReciverId() {
        return reciverId;
    }
    
    public String getReciverName() {
        return reciverName;
    }

    public String getComment() {
        return comment;
    }

    
    public void setReviewID(String reviewId) {
        this.reviewID = reviewId;
    }
    
    /**
     * The id must be non-null because equals is called on it. Before onCreate, commentText is
     * null, so only the stored previous id is updated.
     */
    public void setReciverId(String reciverId) {
        this.reciverId = reciverId;
        
        // 保存回复ID，若与上次不同，则清空输入框
        if(!reciverId.equals(mPreReceiverId)){
            mPreReceiverId=reciverId;
            if(commentText !=null){
                commentText.setText("");
            }
        }
    }
    
    public void setReciverName(String reciverName) {
        this.reciverName = reciverName;
    }
    
    public EditText getCommentText(){
        return commentText;
    }

    protected void onStart() {
        super.onStart();
        // The keyboard is shown 200 ms later on the UI thread, after the dialog window is up.
        //设置延迟执行
        commentText.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reply);
        
        commentText=(EditText) findViewById(R.id.comment);
        commentText.addTextChangedListener(mReplyEditWatcher);
        
        sendBtn=(ImageView) findViewById(R.id.send_btn);
        // The send button starts disabled because the box is empty until the watcher sees text.
        sendBtn.setEnabled(false);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }
    
    
    /**
     * The null check lets this be called before onCreate without effect.
     */
    public void showKeyboard() {
        if(commentText!=null){
            commentText.setFocusable(true);
            commentText.setFocusableInTouchMode(true);
            commentText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) commentText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);//显示键盘
            inputManager.showSoftInput(commentText, 0);
        }
    }
    
    /**
     * sendBtn is found in onCreate, so this needs the dialog to have been created first.
     */
    public void setOnClickListener( View.OnClickListener clickListener) {
        sendBtn.setOnClickListener(clickListener);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus is requested again on each window focus change, whether focus was gained or lost.
        commentText.setFocusable(true);
        commentText.requestFocus();
    }
}
