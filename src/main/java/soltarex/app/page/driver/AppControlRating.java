/*
 * Drives a row of star images as a rating. A level n paints the first n stars with the selected
 * drawable and the rest with the normal one, and the level is kept for getStarLevel. Stars come
 * either from the list given to the constructor or from initList, which looks up five views by
 * name. Drawables are loaded once by setImgRes and reused; when touch is enabled, pressing a star
 * sets the level to its position.
 */
package soltarex.app.page.driver;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import soltarex.app.R;

import java.util.ArrayList;

import vdcs.app.AppApplication;
import vdcs.app.control.AppControlBase;

/** @Support
 * @see AppControlRating.addTouchListener        增加星级触摸事件
 * @see AppControlRating.getStarLevel         获取当前星级
 * @see AppControlRating.setStarMargin        设置星星的边距
 * @see AppControlRating.setStarImg           设置星星图片选中状态
 * @see AppControlRating.setImgRes            设置星星选中和未选中的图片资源
 * @see AppControlRating.setStarLevel         设置指定星级
 * @see AppControlRating.setAllNormal         设置所有星级未选中
 * @see AppControlRating.initList             星级按键初始化
 */
public class AppControlRating<T> extends AppControlBase<T> {
    public static String RatingStar1   = "ratingStar1";
    public static String RatingStar2   = "ratingStar2";
    public static String RatingStar3   = "ratingStar3";
    public static String RatingStar4   = "ratingStar4";
    public static String RatingStar5   = "ratingStar5";
    /**
     * Default drawables used by the constructors that take no resource ids.
     */
    public static int    Select        = R.drawable.rating_select;
    public static int    Normal        = R.drawable.rating_normal;
    ImageView    rating1;
    ImageView    rating2;
    ImageView    rating3;
    ImageView    rating4;
    ImageView    rating5;
    ArrayList<ImageView> list;
    Context context;
    /**
     * Stored value only; the images are not repainted to match it until setStarLevel is called.
     */
    int starLevel = 1;
    Drawable selectDrawable;
    Drawable normalDrawable;

    public AppControlRating(T that0, AppApplication app0, int select, int normal, boolean istouchable, ArrayList<ImageView> list_img) {
        super(that0, app0);
        context = app0;
        // A null or empty list_img leaves list as it was, to be filled by initList.
        if(list_img != null && list_img.size() != 0){
            list = list_img;
        }
        setImgRes(select,normal);
        if(istouchable){
            addTouchListener();
        }
    }

    public AppControlRating(T that0, AppApplication app0) {
        this(that0, app0, Select, Normal, false, null);
    }

    public AppControlRating(T that0, AppApplication app0, boolean istouchable) {
        this(that0, app0, Select, Normal, istouchable, null);
    }

    public AppControlRating(T that0, AppApplication app0, boolean istouchable, ArrayList<ImageView> list_img) {
        this(that0, app0, Select, Normal, istouchable, list_img);
    }

    public AppControlRating(T that0, AppApplication app0, int select, int normal) {
        this(that0, app0, select, normal, false, null);
    }

    @Override
    public void initer() {
        initList();
    }

    public void addTouchListener() {
        for (int i = 0 ; i< list.size(); i++) {
            // The position is 1-based and captured for each star, so touching the third image sets
            // level 3.
            final int j = i + 1;
            list.get(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            setStarLevel(j);
                            break;
                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the view's own handling
                    // still receives it; only ACTION_DOWN changes the level.
                    return false;
                }
            });
        }
    }

    public void initList() {
        // Replaces any list given to the constructor with the five looked-up stars, in order.
        list = new ArrayList<>();
        rating1 = (ImageView) $(RatingStar1);
        rating2 = (ImageView) $(RatingStar2);
        rating3 = (ImageView) $(RatingStar3);
        rating4 = (ImageView) $(RatingStar4);
        rating5 = (ImageView) $(RatingStar5);
        list.add(rating1);
        list.add(rating2);
        list.add(rating3);
        list.add(rating4);
        list.add(rating5);
    }

    public void setStarImg(int id) {
        for (int i = 0;i < list.size(); i++) {
            // Sets every star to the same image and leaves starLevel unchanged.
            list.get(i).setImageDrawable(ContextCompat.getDrawable(context, id));
        }
    }

    public void setStarMargin(int margin) {
        for (int i = 0; i < list.size(); i++) {
            // The cast requires each star to sit in a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) list.get(i).getLayoutParams();
            lp.setMargins(margin, margin, margin, margin);
            list.get(i).setLayoutParams(lp);
        }
    }

    /**
     * Only reloads the drawables; stars already on screen keep their images until the next
     * setStarLevel or setAllNormal.
     */
    public void setImgRes(int select, int normal) {
        selectDrawable = ContextCompat.getDrawable(context, select);
        normalDrawable = ContextCompat.getDrawable(context, normal);
    }

    public void setStarLevel(int level) {
        this.starLevel = level;
        // Everything is reset first so that lowering the level clears the stars above it: going
        // from 4 to 2 returns stars 3 and 4 to normal. level must be between 0 and list.size(),
        // and 0 leaves all stars normal.
        setAllNormal();
        for (int i = 0; i < level; i++) {
            list.get(i).setImageDrawable(selectDrawable);
        }
    }

    public void setAllNormal() {
        for (int i = 0;i < list.size(); i++) {
            list.get(i).setImageDrawable(normalDrawable);
        }
    }

    public int getStarLevel() {
        return this.starLevel;
    }

}
