/*
 * Shows a review screen for one order that has two drivers, whom the response keys call the draw
 * driver and the return driver. onCreate reads the order number from the bundle, builds the star
 * controls, binds the views and attaches listeners, then requests order.info and fills in each
 * driver's name, avatar, score stars, score text and order count. The user sets two star ratings,
 * toggles tag banners and types a text review for each driver. Submit gathers all of this and
 * posts an order.manage review request, then closes the screen once it succeeds.
 */
package soltarex.app.page.driver;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.base.FullScreenActivity;
import soltarex.app.widget.imageView.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UITableBanner;
import vdcs.app.widget.AppResolutionFormat;
import vdcs.util.DCS;
import vdcs.util.utilCommon;

public class ReviewDriverActivity extends FullScreenActivity implements OnClickListener {

    Button submit;
	EditText review_edt1, review_edt2;
	RoundImageView driver_avatar, driver_avatar2;
	TextView driver_name_txt, driver_name_txt2, driver1_score_txt, driver2_score_txt, driver1_ex_txt, driver2_ex_txt;
	/**
	 * The two controls built with true (controlRating, controlRating2) are read at submit time as
	 * score1 and score2; the driver1/driver2 controls are only set from the fetched driver scores.
	 */
	AppControlRating<Object> controlRating, controlRating2, controlRating_driver1, controlRating_driver2;
	/**
	 * Starts empty and is replaced by initBundle; initData and submitReview both send this value
	 * as the order key.
	 */
	String orderno = "";
	UITableBanner driver1_speed, driver1_service, driver1_skill, driver1_looks, driver1_manners, driver2_speed,
			driver2_service, driver2_skill, driver2_looks, driver2_manners;
    View systemBar, headbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The order matters: orderno must be read before initData sends it, and initView must
		// assign the widgets before initControl attaches listeners to them.
		initBundle();
		initStar();
		initView();
		initControl();
		initData();
	}
	
	private void initBundle() {
		// ctl.bundle can be null, and getString can return null for a missing key, so both null
		// and "" count as no order.
		if (null != ctl.bundle) {
			this.orderno = ctl.bundle.getString("orderno");
		}
		if (null == this.orderno || "".equals(this.orderno)) {
			// finish only schedules the close, so the rest of onCreate still runs after this call.
			this.getActivity().finish();
		}
	}

	public void initView() {
		ctl.headbar.setTitle("评价司机");
		submit = $(R.id.driver_review_submit_btn);
		review_edt1 = $(R.id.driver_review_txt_edt);
		review_edt2 = $(R.id.driver_review_txt_edt2);
		driver_avatar = $(R.id.driver_reviewdriver_avatar);
		driver_avatar2 = $(R.id.driver_reviewdriver_avatar2);
		driver_name_txt = $(R.id.driver_reviewdriver_name);
		driver_name_txt2 = $(R.id.driver_reviewdriver_name2);
		driver1_score_txt = $(R.id.driver_review_driver1_score);
		driver1_ex_txt = $(R.id.driver_review_driver1_ex);
		driver2_score_txt = $(R.id.driver_review_driver2_score);
		driver2_ex_txt = $(R.id.driver_review_driver2_ex);
		
		driver1_speed = $(R.id.driver_review_driver_speed);
		driver1_service = $(R.id.driver_review_driver_service);
		driver1_skill = $(R.id.driver_review_driver_skill);
		driver1_manners = $(R.id.driver_review_driver_manners);
		driver1_looks = $(R.id.driver_review_driver_looks);
		
		driver2_speed = $(R.id.driver_review_driver2_speed);
		driver2_service = $(R.id.driver_review_driver2_service);
		driver2_skill = $(R.id.driver_review_driver2_skill);
		driver2_manners = $(R.id.driver_review_driver2_manners);
		driver2_looks = $(R.id.driver_review_driver2_looks);
	}

    /**
     * Each list holds five star images in display order; the driver lists are passed to the
     * read-only score controls.
     */
    public void initStar() {
          final ArrayList<ImageView> list_img = new ArrayList<ImageView>();
          list_img.add((ImageView) findViewById(R.id.getdriver_ratingStar1));
          list_img.add((ImageView) findViewById(R.id.getdriver_ratingStar2));
          list_img.add((ImageView) findViewById(R.id.getdriver_ratingStar3));
          list_img.add((ImageView) findViewById(R.id.getdriver_ratingStar4));
          list_img.add((ImageView) findViewById(R.id.getdriver_ratingStar5));
          final ArrayList<ImageView> list_driver1 = new ArrayList<ImageView>();
          list_driver1.add((ImageView) findViewById(R.id.driver_review_driver1_star1));
          list_driver1.add((ImageView) findViewById(R.id.driver_review_driver1_star2));
          list_driver1.add((ImageView) findViewById(R.id.driver_review_driver1_star3));
          list_driver1.add((ImageView) findViewById(R.id.driver_review_driver1_star4));
          list_driver1.add((ImageView) findViewById(R.id.driver_review_driver1_star5));
          
          final ArrayList<ImageView> list_driver2 = new ArrayList<ImageView>();
          list_driver2.add((ImageView) findViewById(R.id.driver_review_driver2_star1));
          list_driver2.add((ImageView) findViewById(R.id.driver_review_driver2_star2));
          list_driver2.add((ImageView) findViewById(R.id.driver_review_driver2_star3));
          list_driver2.add((ImageView) findViewById(R.id.driver_review_driver2_star4));
          list_driver2.add((ImageView) findViewById(R.id.driver_review_driver2_star5));

          controlRating_driver1 = new AppControlRating<Object>(this, this.Application(), false, list_driver1);
          controlRating_driver1.setStarMargin(3);
          // Each control starts at level 5; for the two driver controls, initDriver later
          // overwrites this with the fetched score.
          controlRating_driver1.setStarLevel(5);

          controlRating_driver2 = new AppControlRating<Object>(this, this.Application(), false, list_driver2);
          controlRating_driver2.setStarMargin(3);
          controlRating_driver2.setStarLevel(5);
          
          // This control gets no list of images; only the constructor flag and the star settings
          // are passed.
          controlRating = new AppControlRating<Object>(this, this.Application(), true);
          controlRating.setStarMargin(3);
          controlRating.setStarLevel(5);

          controlRating2 = new AppControlRating<Object>(this, this.Application(), true, list_img);
          controlRating2.setStarMargin(3);
          controlRating2.setStarLevel(5);
      }
	
	OnClickListener table_listener;

	public void initControl() {
		submit.setOnClickListener(this);
		
		// One shared listener flips any tag banner between pressed and normal; submitReview reads
		// that pressed state to build the tag strings.
		table_listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				UITableBanner tableBanner = ((UITableBanner) v);
				if (tableBanner.isPress()) {
					tableBanner.setNomal();
				} else {
					tableBanner.setPress();
				}
			}
		};
		
		review_edt1.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setEdtHeight(review_edt1, hasFocus);
			}
		});

		review_edt2.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				setEdtHeight(review_edt2, hasFocus);
			}
		});
		
		// All ten banners share table_listener, so each toggles on its own and any number per
		// driver can be pressed at once.
		driver1_speed.setOnClickListener(table_listener);
		driver1_service.setOnClickListener(table_listener);
		driver1_skill.setOnClickListener(table_listener);
		driver1_manners.setOnClickListener(table_listener);
		driver1_looks.setOnClickListener(table_listener);
		
		driver2_speed.setOnClickListener(table_listener);
		driver2_service.setOnClickListener(table_listener);
		driver2_skill.setOnClickListener(table_listener);
		driver2_manners.setOnClickListener(table_listener);
		driver2_looks.setOnClickListener(table_listener);
		
		// Collapses both empty boxes to the short height before the user first focuses them.
		setEdtHeight(review_edt1, false);
		setEdtHeight(review_edt2, false);
	}

	@Override
	public int getLayoutID() {
		return R.layout.driver_review;
	}
	
	private void initData() {
		// The response handler fills the driver widgets, so those widgets must already be bound
		// when this runs.
		AppRequest areq = this.requestAPI("order.info");
		areq.pushVar("orderno", orderno);
		areq.request(new AppResponse.ListenerSucceed(){
			@Override
			public void onSucceed(AppDataI dataObj) {
				initDriver(dataObj);
			}
		});
	}
	
	private void initDriver(AppDataI dataObj) {
		// Called on each successful order.info response, so the image loader is initialised here
		// rather than at startup.
		ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.getActivity()));
		// Both the loading stub and the failure image are the default avatar; images are cached in
		// memory only, not on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		   .showStubImage(R.drawable.ua_avatar)
		   .showImageOnFail(R.drawable.ua_avatar).cacheOnDisc(false)
		   .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
		   .imageScaleType(ImageScaleType.EXACTLY).build();
		
		String driver_avatarString = dataObj.getString("draw_driver_avatar");
		String driver2_avatarString = dataObj.getString("return_driver_avatar");
		// Prefixing "" makes a null value display as the text "null" instead of throwing.
		driver_name_txt.setText(""+dataObj.getString("draw_driver_names"));
		driver_name_txt2.setText(""+dataObj.getString("return_driver_names"));
		imageLoader.displayImage(
					   DCS.url(driver_avatarString, AppCommon.getServer("picuri")),
					   driver_avatar, options);
		
		imageLoader.displayImage(
				   DCS.url(driver2_avatarString, AppCommon.getServer("picuri")),
				   driver_avatar2, options);
		// The score string is converted to a whole number of stars, so "4" lights four stars; the
		// same raw string is shown beside it with a suffix.
		controlRating_driver1.setStarLevel(utilCommon.toInt(dataObj.getString("draw_driver_score")));
		controlRating_driver2.setStarLevel(utilCommon.toInt(dataObj.getString("return_driver_score")));
		driver1_score_txt.setText(dataObj.getString("draw_driver_score")+"分");
		driver2_score_txt.setText(dataObj.getString("return_driver_score")+"分");
		driver1_ex_txt.setText("(已接"+dataObj.getString("draw_driver_orders_num")+"单)");
		driver2_ex_txt.setText("(已接"+dataObj.getString("return_driver_orders_num")+"单)");
	}

	/**
	 * Expands the box to 200dp on focus. On blur it shrinks to 60dp only if the trimmed text is
	 * empty, so a box holding a review stays expanded.
	 */
	private void setEdtHeight(EditText edt, boolean hasFocus) {
		String txt = edt.getText().toString().trim();

		if (hasFocus) {
			// The cast assumes the EditText sits in a RelativeLayout; any other parent type would
			// make this throw ClassCastException.
			LayoutParams layoutParams = (LayoutParams) edt
					.getLayoutParams();
			layoutParams.height = AppResolutionFormat.dip2px(getActivity(),
					200);
			edt.setLayoutParams(layoutParams);
		} else {
			if (null == txt || "".equals(txt)) {
				LayoutParams layoutParams = (LayoutParams) edt
						.getLayoutParams();
				layoutParams.height = AppResolutionFormat.dip2px(getActivity(),
						60);
				edt.setLayoutParams(layoutParams);
			}
		}
	}

	@Override
	public ArrayList<View> setChangeColorViewList() {
		// Looks up the system bar background and the header bar and returns them in that order;
		// setSystemBar names the same system bar id.
		systemBar = $(R.id.driver_review_sysyem_bg);
		headbar = $(R.id.headbar);

		ArrayList<View> list = new ArrayList<View>();
		list.add(systemBar);
		list.add(headbar);

		return list;
	}

	@Override
	public int setSystemBar() {
		return R.id.driver_review_sysyem_bg;
	}

	@Override
	public void onClick(View v) {
		// Only the submit button is routed here; the tag banners use table_listener instead.
		switch (v.getId()) {
		case R.id.driver_review_submit_btn:
			submitReview();
			break;
		}
	}
	
	private void submitReview() {
		// Tags are appended in a fixed order: speed, service, skill, manners, looks. For example,
		// pressing only speed and manners for driver 1 yields "[速度快][有礼貌]". With nothing pressed,
		// an empty string is sent.
		String extra_driver1 = "", extra_driver2 = "";
				
		if (driver1_speed.isPress()) {
			extra_driver1 += "[速度快]";
		}
		if (driver1_service.isPress()) {
			extra_driver1 += "[服务好]";
		}
		if (driver1_skill.isPress()) {
			extra_driver1 += "[技术好]";
		}
		if (driver1_manners.isPress()) {
			extra_driver1 += "[有礼貌]";
		}
		if (driver1_looks.isPress()) {
			extra_driver1 += "[颜值高]";
		}
		
		if (driver2_speed.isPress()) {
			extra_driver2 += "[速度快]";
		}
		if (driver2_service.isPress()) {
			extra_driver2 += "[服务好]";
		}
		if (driver2_skill.isPress()) {
			extra_driver2 += "[技术好]";
		}
		if (driver2_manners.isPress()) {
			extra_driver2 += "[有礼貌]";
		}
		if (driver2_looks.isPress()) {
			extra_driver2 += "[颜值高]";
		}
		
		// The action is sent with pushVar, while all review fields are sent with pushPost.
		AppRequest areq = this.requestAPI("order.manage");
		areq.pushVar("action", "review");
		areq.pushPost("orderno", orderno);
		// The star levels are converted to strings by concatenation; score1 pairs with
		// summary_driver1 and extra1, and score2 pairs with the second driver's fields.
		areq.pushPost("score1", ""+controlRating.getStarLevel());
		areq.pushPost("score2", ""+controlRating2.getStarLevel());
		// The review text is sent untrimmed, even though setEdtHeight trims it when deciding the
		// box height.
		areq.pushPost("summary_driver1", ""+review_edt1.getText().toString());
		areq.pushPost("summary_driver2", ""+review_edt2.getText().toString());
		areq.pushPost("extra1", extra_driver1);
		areq.pushPost("extra2", extra_driver2);

		areq.request(new AppResponse.ListenerSucceed(){
			@Override
			public void onSucceed(AppDataI dataObj) {
				// On success, the server's message header is shown as a tip and the screen closes.
				// No failure listener is passed, so the screen stays open when the request does
				// not succeed.
				tips(dataObj.getHead("message"));
				getActivity().finish();
			}
		});
	}
}
