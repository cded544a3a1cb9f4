/*
 * A cancelable alert dialog that uses its own comment layout and carries a review id, object type
 * and user id for the caller to read back. Its cancel view dismisses it, while a listener from the
 * caller is attached to two other views. setOnClickListener looks those views up in the content
 * view set in onCreate, so it needs to run after the dialog has been created.
 */
package com.obsavio.litb.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.obsavio.litb.R;

public class CommentDialog extends AlertDialog{
    
    /**
     * Plain holders that the caller sets and reads back; nothing in this dialog reads them.
     */
    private String reviewID;
    private String objectType;
    private String userID;
    
    public String getReviewID() {
        return reviewID;
    }

    public String getObjectType() {
        return objectType;
    }
    
    public String getUserID() {
        return userID;
    }
    
    public void setReviewID(String reviewId) {
        this.reviewID = reviewId;
    }

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public CommentDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_comment);
        // Both the back key and a touch outside the window close the dialog.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CommentDialog.this.dismiss();
            }
        });
    }
    
    /**
     * Both views share one listener, so the listener has to tell them apart by view id.
     */
    public void setOnClickListener( View.OnClickListener clickListener) {
        findViewById(R.id.morecomment).setOnClickListener(clickListener);
        findViewById(R.id.fwd).setOnClickListener(clickListener);
    }
}
