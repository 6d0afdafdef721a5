/*
 * Renders a list of Car entries in which each row is either a one-character index-letter header or
 * a brand row with a logo and name. Both kinds share one inflated layout. getView reuses recycled
 * rows through a ViewHolder stored in the view's tag, and it toggles which of the two blocks is
 * visible. Brand logos are loaded asynchronously through the image loader, and a default drawable
 * is shown when a car has no logo.
 */
package soltarex.app.page.my.car;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.model.Car;
import soltarex.app.widget.imageView.RoundedImageView;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import vdcs.app.AppCommon;

@SuppressLint("InflateParams") public class AdapterCarBrand extends BaseAdapter{
	private RequestQueue queue;

	int portraitSize = 300;
	private Activity activity;
	private List<Car> list;

	public AdapterCarBrand(Activity activity, List<Car> list) {
		super();

		this.activity = activity;

		this.list = list;

	}

	@Override
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// The row id is simply the list position, so ids change when the list is reordered.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// 获得享元模式的SIMPLE缓存
		if (convertView == null) {
			// The layout is inflated without a parent, which is why InflateParams lint is
			// suppressed on the class.
			convertView = activity.getLayoutInflater().inflate(R.layout.item_car_brand, null);

			holder = new ViewHolder();

			holder.letterLL = (LinearLayout) convertView.findViewById(R.id.letter_LL);
			holder.letterTV = (TextView) convertView.findViewById(R.id.letter_TV);
			holder.carnameTV = (TextView) convertView.findViewById(R.id.car_name_tv);
			holder.carbandLL = (LinearLayout) convertView.findViewById(R.id.carbrand_ll);
			holder.carlogoImg = (RoundedImageView) convertView.findViewById(R.id.car_logo_img);

			convertView.setTag(holder);
		}

		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position past the end of the list returns the recycled row unchanged instead of
		// throwing.
		if(position < list.size()){
			Car car = list.get(position);

			if (car != null) {

				// A name of exactly one character, such as "B", marks an index-letter row. Any
				// longer name is a brand row. Because both blocks live in the same recycled view,
				// each branch sets both visibilities.
				if(car.getName().length() == 1){
					holder.carbandLL.setVisibility(View.GONE);
					holder.letterLL.setVisibility(View.VISIBLE);

					holder.letterTV.setText(car.getName());

				}else{
					holder.carbandLL.setVisibility(View.VISIBLE);
					holder.letterLL.setVisibility(View.GONE);

					// 填充数据
					if (car.getLogo() != null && !car.getLogo().equals("")) {
						ImageLoader imageLoader = ImageLoader.getInstance();
						// The stub and failure images are both the default avatar, so a row never
						// stays blank while loading or after an error.
						DisplayImageOptions options = new DisplayImageOptions.Builder()
								.showStubImage(R.drawable.ua_avatar_default)
								.showImageOnFail(R.drawable.ua_avatar_default)
								.cacheOnDisc(true)
								.cacheInMemory(true)
								.bitmapConfig(Bitmap.Config.RGB_565)
								.imageScaleType(ImageScaleType.EXACTLY)
								.build();
						imageLoader.displayImage(AppCommon.url(null, car.getLogo()),
								holder.carlogoImg, options);
					} else {
						// Cancelling the pending load stops a recycled row from later receiving
						// the logo requested for the car it previously showed.
						ImageLoader.getInstance().cancelDisplayTask(holder.carlogoImg);
						holder.carlogoImg.setImageResource(R.drawable.ua_avatar_default);
					}

					if (car.getName() != null) {
						holder.carnameTV.setText(car.getName());
					}
				}

			}

		}


		return convertView;
	}
	/**
	 * Caches the child lookups so that findViewById runs only when a row is first inflated.
	 */
	private static class ViewHolder {
		LinearLayout letterLL;
		TextView letterTV;
		LinearLayout carbandLL;
		RoundedImageView carlogoImg;
		TextView carnameTV;

	}

}
