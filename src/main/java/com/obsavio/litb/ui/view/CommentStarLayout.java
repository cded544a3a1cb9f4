/*
 * A rating panel with five star bars, one total and four sub-ratings, inflated from one layout and
 * added as this view's only child. A shared listener updates the label beside whichever bar
 * changes, and the first non-zero total reveals the sub-rating section. checkUpload and
 * getSubRating read the bars back for upload, and setAllStar fills them from a saved Comment.
 * setObjectType must be called before getSubRating, checkUpload or setSubStar because they call
 * equals on objectFromType, and the type "guide" hides and skips the product rating.
 */
package com.obsavio.litb.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obsavio.litb.R;
import com.obsavio.litb.model.Comment;

import java.util.Iterator;
import java.util.Map;

public class CommentStarLayout extends LinearLayout {

    public RatingBar mTotalBar;

    public RatingBar mProductBar;

    public RatingBar mPriceBar;

    public RatingBar mEnvironmentBar;

    public RatingBar mServiceBar;

    public TextView mTotalRatingText;

    public TextView mProductRatingText;
    
    public TextView mServiceText;

    public TextView mEnvironmentText;

    public TextView mPriceText;
    
    /**
     * Null until setObjectType runs; for "guide", the product bar is hidden, left out of
     * getSubRating and not required by checkUpload.
     */
    public String objectFromType;

    public LinearLayout mSubCommentLayout;

    /**
     * Root of the inflated star_layout, and every child view is looked up in it rather than in
     * this view.
     */
    LinearLayout container;

    private LayoutInflater mLayoutInflater;

    private Context mContext;

    public void setObjectType(String fromType) {
        objectFromType = fromType;

    	if ("guide".equals(objectFromType)) {
        	this.container.findViewById(R.id.container_product).setVisibility(View.GONE);
        }
    }
    
    public int getTotalRating() {
        // The cast drops the fraction, so a rating of 3.5 is returned as 3.
        return (int) mTotalBar.getRating();
    }

    public CommentStarLayout(Context context) {
        super(context);
        initView(context);
    }

    public CommentStarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommentStarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with a null parent leaves the layout root without parent layout params, and it is
     * then added here as a child.
     */
    public void initView(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (LinearLayout) mLayoutInflater.inflate(R.layout.star_layout, null);
        mTotalBar = (RatingBar) this.container.findViewById(R.id.ratingBar0);
        // mRatingBarListener is a field initializer, so it has already run and is non-null when a
        // constructor calls initView.
        mTotalBar.setOnRatingBarChangeListener(mRatingBarListener);
        mTotalRatingText = (TextView) this.container.findViewById(R.id.total_rating_text);
        mProductBar = (RatingBar) this.container.findViewById(R.id.ratingBar1);
        mProductBar.setOnRatingBarChangeListener(mRatingBarListener);
        mProductRatingText = (TextView) this.container.findViewById(R.id.product_rating_text);
        mEnvironmentBar = (RatingBar) this.container.findViewById(R.id.ratingBar3);
        mEnvironmentBar.setOnRatingBarChangeListener(mRatingBarListener);
        mEnvironmentText = (TextView) this.container.findViewById(R.id.environment_rating_text);
        mServiceBar = (RatingBar) this.container.findViewById(R.id.ratingBar2);
        mServiceBar.setOnRatingBarChangeListener(mRatingBarListener);
        mServiceText = (TextView) this.container.findViewById(R.id.service_rating_text);
        mPriceBar = (RatingBar) this.container.findViewById(R.id.ratingBar4);
        mPriceBar.setOnRatingBarChangeListener(mRatingBarListener);
        mPriceText = (TextView) this.container.findViewById(R.id.price_rating_text);
        mSubCommentLayout = (LinearLayout) this.container.findViewById(R.id.subcomment_containers);
        // Stays hidden until the total bar goes above zero or setAllStar fills saved ratings.
        mSubCommentLayout.setVisibility(View.GONE);
        this.addView(container);
    }

    /**
     * Builds space-separated key-rating pairs with the same keys setSubStar reads. For example,
     * product 4, environment 3, service 5 and price 2 give "9-4 8-3 7-5 6-2", and for a guide "8-3
     * 7-5 6-2".
     */
    public String getSubRating() {      
        StringBuilder stringBuilder = new StringBuilder();
        String space = " ";
        if(!objectFromType.equals("guide")){
        	stringBuilder.append("9-" + (int) mProductBar.getRating() + space);
        }
        stringBuilder.append("8-" + (int) mEnvironmentBar.getRating() + space);
        stringBuilder.append("7-" + (int) mServiceBar.getRating() + space);
        stringBuilder.append("6-" + (int) mPriceBar.getRating());
        return stringBuilder.toString();
    }
    
    /**
     * Returns true only when every visible bar has a non-zero rating, so any unrated bar blocks
     * the upload.
     */
    public boolean checkUpload() {
    	boolean isPreperUpload = true;
    	if ( mTotalBar.getRating() == 0) {
    		isPreperUpload = false;
    	}
    	if (!objectFromType.equals("guide")) {
    		if (mProductBar.getRating() == 0) {
    			isPreperUpload = false;
    		}
    	}
    	
    	if ( mEnvironmentBar.getRating() == 0 || mServiceBar.getRating() == 0 || mPriceBar.getRating() == 0) {
    		isPreperUpload = false;
    	}
    	
    	return isPreperUpload ;
    }

    /**
     * One listener serves all five bars and branches on the bar's view id. It also runs when
     * setRating is called from code, so setAllStar updates the labels through it as well.
     */
    public RatingBar.OnRatingBarChangeListener mRatingBarListener = new RatingBar.OnRatingBarChangeListener() {

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            int id = ratingBar.getId();
            switch (id) {
                case R.id.ratingBar0:
                    // set hidden costom ratingbar visible
                    if (rating > 0) {
                        mSubCommentLayout.setVisibility(View.VISIBLE);
                    }
                    // set total rating text
                    int rate = (int) rating;
                    String text = String.valueOf(rate) + mContext.getString(R.string.rating_suffix);
                    mTotalRatingText.setText(text);
                    break;
                case R.id.ratingBar1:
                    setSubRatingText(mProductRatingText, rating);
                    break;
                case R.id.ratingBar2:
                    setSubRatingText(mServiceText, rating);
                    break;
                case R.id.ratingBar3:
                    setSubRatingText(mEnvironmentText, rating);
                    break;
                case R.id.ratingBar4:
                    setSubRatingText(mPriceText, rating);
                    break;
            }
        }
    };

    /**
     * The label becomes visible before the switch, so a truncated rating of 0 shows the label with
     * its previous text. For example, 2.5 truncates to 2 and selects rating_desc_2.
     */
    public void setSubRatingText(TextView textView, float rating) {
        textView.setVisibility(View.VISIBLE);
        int rate = (int) rating;
        switch (rate) {
            case 1:
            	textView.setText(R.string.rating_desc_1);
                break;
            case 2:
            	textView.setText(R.string.rating_desc_2);
                break;
            case 3:
            	textView.setText(R.string.rating_desc_3);
                break;
            case 4:
            	textView.setText(R.string.rating_desc_4);
                break;
            case 5:
            	textView.setText(R.string.rating_desc_5);
                break;
        }
    }

    /**
     * Sets the total from comment.star and routes each sub_star entry to setSubStar; a bar whose
     * key is missing from the map keeps its current rating.
     */
    public void setAllStar(Comment comment) {
        mSubCommentLayout.setVisibility(View.VISIBLE);
        // set total star

        int total = comment.star;
        mTotalBar.setRating(total);

        // set total rating text
        String text = String.valueOf(total) + mContext.getString(R.string.rating_suffix);
        mTotalRatingText.setText(text);

        // set sub star
        Iterator<Map.Entry<String, Integer>> iter = comment.sub_star.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Integer> entry = iter.next();
            /*
             * 9 -> 商品, 8 -> 环境, 7 -> 服务, 6 -> 价格
             */
            String key = entry.getKey();
            int val = entry.getValue();
            setSubStar(key, val);
        }
    }

    /**
     * Keys other than "9", "8", "7" and "6" are ignored, and the guide check runs again for every
     * entry that setAllStar passes in.
     */
    public void setSubStar(String key, int val) {
        if (key.equals("9")) {
            mProductBar.setRating(val);
            setSubRatingText(mProductRatingText, val);
        } else if (key.equals("8")) {
            mEnvironmentBar.setRating(val);
            setSubRatingText(mEnvironmentText, val);
        } else if (key.equals("7")) {
            mServiceBar.setRating(val);
            setSubRatingText(mServiceText, val);
        } else if (key.equals("6")) {
            mPriceBar.setRating(val);
            setSubRatingText(mPriceText, val);
        }
        
        if (objectFromType.equals("guide")) {
        	this.container.findViewById(R.id.container_product).setVisibility(View.GONE);
        }
    }

   }
