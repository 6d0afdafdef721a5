/*
 * Base activity for AMap map screens that builds the map from view ids the subclass supplies, ties
 * the MapView to the activity lifecycle and feeds location fixes through the LocationSource
 * activate/deactivate pair. Location fixes and camera stops are reverse-geocoded asynchronously,
 * and the resulting address is passed to the empty hooks getMyAddress and getCenterAddress. A
 * draggable center marker follows camera moves; the isPull, isNormal and isJump flags are shared
 * between the camera callbacks and Handler runnables to decide when it shows "定位中..." and when it
 * plays its bounce. Keyword input tips, paged POI search and driving-route search run
 * asynchronously, and their listeners report back to setSearchList, searchPosion or a route
 * overlay. setDriverPath works only if setDriverRoute() returned true when initMap ran.
 */
package soltarex.app.base;

import android.app.ProgressDialog;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.utils.AMapDrivingRouteOverlay;
import soltarex.app.utils.AMapHandleLocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import vdcs.app.AppPageFragmentActivity;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;
import vdcs.util.utilCommon;

/**
 * 地图 检索 基础页面
 */
abstract public class AppAMapFragmentActivity extends AppPageFragmentActivity
		implements LocationSource, AMapLocationListener, AMap.OnMarkerClickListener,
		AMap.InfoWindowAdapter, TextWatcher, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener,
		RouteSearch.OnRouteSearchListener{

	/**
	 * Stays null until initMap finds a MapView; onResume skips its location setup while this is
	 * null.
	 */
	protected AMap aMap;

	protected MapView mapView;
	/**
	 * Created lazily by activate and destroyed and set back to null by deactivate, so each
	 * activate after a pause registers a fresh location request.
	 */
	protected LocationManagerProxy aMapManager;
	/**
	 * Non-null only between activate and deactivate; onLocationChanged ignores fixes while it is
	 * null.
	 */
	protected OnLocationChangedListener mListener;
	protected AMapLocation mAMapLocation;

	protected UiSettings mUiSettings;

	protected boolean isScrollable = true; //地图是否能移动
	protected boolean isGetMyPosition = false ; //是否定位到我的位置
	protected boolean isMoveToMyPosition = true; //是否能移动到我的位置
	protected String my_city = "310000" ; //位置所在的城市
	protected ProgressDialog progDialog = null; // 搜索时进度条
	protected String keyWord = "";   		// 要输入的poi搜索关键字

	protected AutoCompleteTextView searchText;     // 搜索输入框

	protected PoiResult poiResult; // poi返回的结果
	protected int currentPage = 0;// 当前页面，从0开始计数
	protected PoiSearch.Query query;// Poi查询条件类
	protected PoiSearch poiSearch;// POI搜索
	protected PoiOverlay poiOverlay;// poi图层
	/** 驾车规划**/
	protected AMapDrivingRouteOverlay drivingRouteOverlay = null;
	private RouteSearch routeSearch;
	/**
	 * Passed unchanged as the driving mode of every DriveRouteQuery built in setDriverPath.
	 */
	private int drivingMode = 0;		//驾车默认模式

	protected double my_lat = 0 ;
	protected double my_lng = 0 ;
	protected String my_address = ""; //我的坐标现在点的名字

	protected double center_lat = 0 ;
	protected double center_lng = 0 ;
	protected String center_address = null; //中心坐标现在点的名字
	/**
	 * Created only after the first layout pass in addMarkerCenter, so it is null until then and
	 * also whenever setMarkercenter() returns false; the camera callbacks check it for that
	 * reason.
	 */
	protected Marker marker_center; //中心点标注 检索位置用到

	/**
	 * isInPolygon scans only this list, so a polygon drawn with addPolygon must be added here by
	 * the caller to be hit-tested.
	 */
	protected List<Polygon> polygon_list = new ArrayList<Polygon>();    //停车场区域
	/**
	 * Lets a caller map a polygon that isInPolygon returned back to its JSON record.
	 */
	protected HashMap<Polygon,utilJSONObject> polygon_map = new HashMap<Polygon,utilJSONObject>();    //停车场区域和停车场信息的map

	/**
	 * Half the MapView's width and height in pixels, set once the first layout is done; for a
	 * 1080×1920 view they become 540 and 960, and jumpPoint bounces the marker around these
	 * coordinates.
	 */
	protected int center_x = 0 ; //地图中心点的像素坐标
	protected int center_y = 0 ;

	protected Marker home_marker = null ;
	protected Marker work_marker = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView runs first so a subclass can set up its layout before initViewBase looks up the
		// map and search views, and initMap then depends on the mapView found there.
		super.onCreate(savedInstanceState);
		initView();
		initViewBase();
		initMap(savedInstanceState);
	}

	public void initView(){

	}

	@Override
	protected void onResume() {
		super.onResume();
		// mapView is used without a null check here and in the other lifecycle methods, so
		// initMapViewId must resolve to a MapView in the layout.
		mapView.onResume();
		if(aMap != null){
			initMyAddress();
			// The location layer is set up again only until the first fix arrives, since
			// onLocationChanged sets isGetMyPosition to true.
			if(!isGetMyPosition)
				initMyLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while the screen is hidden; after a fix has been received,
		// onResume does not call initMyLocation again.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	public abstract int initMapViewId();
	public abstract int initSearchTextViewId();
	public abstract boolean setMarkercenter();
	public abstract boolean setDriverRoute();

	public void initViewBase(){
		mapView = (MapView) $(initMapViewId());
		// An id of 0 means the screen has no search box, which leaves searchText null; the text
		// listener and the input-tips code then never touch it.
		if(initSearchTextViewId()!=0){
			searchText = (AutoCompleteTextView) $(initSearchTextViewId());
		}
	}

	private void initMap(Bundle savedInstanceState) {
		if (mapView != null) {
			mapView.onCreate(savedInstanceState);
			// Fetches the map and its UI settings only once, so repeated calls keep the same AMap
			// instance.
			if (aMap == null) {
				aMap = mapView.getMap();
				mUiSettings = aMap.getUiSettings();
			}

			//移动到上次的位置
			if(isMoveToMyPosition && ua.get("my_lat") != null && !"".equals(ua.get("my_lat")) && !"0".equals(ua.get("my_lat"))
					&& ua.get("my_lng") != null && !"".equals(ua.get("my_lng")) && !"0".equals(ua.get("my_lng"))){
				// Centers the map on the last coordinates saved by onLocationChanged, but only
				// when both saved values are non-null, non-empty and not "0", so an absent or zero
				// position leaves the camera where it was.
				aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(utilCommon.toNum(ua.get("my_lat")),
						utilCommon.toNum(ua.get("my_lng")))));
			}

			aMap.setOnMarkerClickListener(this);
			// The zoom is the difference of the map's limits: with a maximum of 19 and a minimum
			// of 3 this calls zoomTo(16).
			aMap.moveCamera( CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()-aMap.getMinZoomLevel()));//地图缩放到最大
			mUiSettings.setCompassEnabled(false);
			mUiSettings.setScaleControlsEnabled(true);
			mUiSettings.setMyLocationButtonEnabled(false);
			mUiSettings.setScrollGesturesEnabled(isScrollable);
			mUiSettings.setZoomGesturesEnabled(true);

			if(searchText!=null){
				searchText.addTextChangedListener(this);// 添加文本输入框监听事件
			}

			// The center marker and the route searcher are created only when the subclass opts in
			// through these two abstract methods.
			if(setMarkercenter())
				addMarkerCenter();

			if(setDriverRoute()){
				routeSearch = new RouteSearch(this);
				routeSearch.setRouteSearchListener(this);
			}

		}
	}

	/**
	 * 初始化家和单位位置
	 */
	public void initMyAddress(){
		// Home and work markers are drawn only while a non-empty sid value is present, and each
		// needs both of its coordinates to be non-empty.
		if(ua.get("sid")!=null && !"".equals(ua.get("sid"))){

			if(ua.get("my_home_lng") != null && !"".equals(ua.get("my_home_lng")) && ua.get("my_home_lat") != null && !"".equals(ua.get("my_home_lat"))){
				String my_home_address = ua.get("my_home_address");
				String my_home_park_id = ua.get("my_home_id");
				String my_home_lng = ua.get("my_home_lng");
				String my_home_lat = ua.get("my_home_lat");
				// The old marker is removed before a new one is added, so the call on every
				// onResume replaces the marker rather than stacking copies.
				if (home_marker != null)
					home_marker.remove();
				home_marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
						.fromResource(R.drawable.marker_home)).draggable(false));
				home_marker.setPosition(new LatLng(utilCommon.toNum(my_home_lat),
						utilCommon.toNum(my_home_lng)));
				home_marker.showInfoWindow();
			}

			if(ua.get("my_work_lng") != null && !"".equals(ua.get("my_work_lng")) && ua.get("my_work_lat") != null && !"".equals(ua.get("my_work_lat"))){
				String my_work_address = ua.get("my_work_address");
				String my_work_park_id = ua.get("my_work_id");
				String my_work_lng = ua.get("my_work_lng");
				String my_work_lat = ua.get("my_work_lat");
				if (work_marker != null)
					work_marker.remove();
				work_marker = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
						.fromResource(R.drawable.marker_work)).draggable(false));
				work_marker.setPosition(new LatLng(utilCommon.toNum(my_work_lat),
						utilCommon.toNum(my_work_lng)));
				work_marker.showInfoWindow();
			}
		}
	}

	/**
	 * 添加折线
	 */
	public void addPolyline(List<LatLng> line_list){
		if(line_list != null ){
			// A null list draws nothing; any non-null list is drawn as one 5-pixel line in the
			// polyline_color resource.
			int polyline_color = getActivity().getResources().getColor(R.color.polyline_color);
			aMap.addPolyline(new PolylineOptions()
					.addAll(line_list)
					.color(polyline_color)
					.width(5));
		}
	}

	/**
	 * 添加多边形
	 */
	public Polygon addPolygon(List<LatLng> polygon_list){
		// The parameter named polygon_list hides the field of the same name, so this method draws
		// the shape but never adds it to the field that isInPolygon scans.
		Polygon polygon_temp = null ;
		if(polygon_list == null){
			return polygon_temp;
		}else{
			int polygon_color = getActivity().getResources().getColor(R.color.polygon_fill);
			polygon_temp = aMap.addPolygon(new PolygonOptions()
					.addAll(polygon_list).fillColor(polygon_color)
					//多边形内部填充颜色 注意，必须设置strokeWidth以后才生效。
					.strokeColor(polygon_color)
					//边框颜色 注意，必须设置strokeWidth以后才生效。
					.strokeWidth(3));
			//边框宽度 注意，必须设置strokeColor以后才生效。
		}
		return polygon_temp;
	}

	/**
	 * 还原多边形坐标
	 * @param polygon_area_code 多边形string，":" 之后为 "经度,纬度,..." 依次排列
	 * @return 坐标列表，格式不符时为 null
	 */
	public List<LatLng> dividePolygon(String polygon_area_code){
		List<LatLng> latlng_list = new ArrayList<LatLng>();
		String latlng_txt_str = null ;
		// Only the text between the first and second ":" is read; input without a ":", or with
		// nothing after it, gives a null result. A null argument throws, because split is called
		// on it directly.
		if(polygon_area_code.split("[:]").length>1){
			latlng_txt_str = polygon_area_code.split("[:]")[1] ;
		}
		if(latlng_txt_str==null){
			latlng_list = null ;
		}else{
			String[] latlng_txt = latlng_txt_str.split("[,]") ;
			// Values come in longitude,latitude pairs and are swapped into LatLng(lat, lng):
			// "p:121.4,31.2,121.5,31.3" gives (31.2,121.4) and (31.3,121.5); an odd trailing value
			// is dropped because the loop stops at length-1.
			for(int i=0; i<latlng_txt.length-1; i+=2){
				latlng_list.add(new LatLng(utilCommon.toNum(latlng_txt[i+1]), utilCommon.toNum(latlng_txt[i])));
			}
		}
		return latlng_list;
	}

	/**
	 * 判断是否在多边形内
	 * polygon_list 列表
	 */
	public Polygon isInPolygon(LatLng latlng){
		// Returns the first polygon in list order that contains the point, or null for an empty
		// list or when none contains it, so overlapping areas resolve to the earlier entry.
		if(polygon_list == null  || polygon_list.size()==0){
			return null;
		}
		for(int i=0; i<polygon_list.size(); i++){
			Polygon this_polygon = polygon_list.get(i);
			if(this_polygon.contains(latlng)){
				return this_polygon ;
			}
		}
		return null;
	}

	/**
	 * 定位自己
	 */
	public void initMyLocation(){

		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.map_my_point));
		myLocationStyle.strokeColor(getActivity().getResources().getColor(R.color.transparent));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(getActivity().getResources().getColor(R.color.transparent));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		// Registering this activity as the location source makes the map call activate, which
		// begins the location updates that reach onLocationChanged.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	/**
	 * 自己定位到地图中心
	 */
	public void setMyPosition(AMap aMap){
		// Does nothing until a fix has arrived, because getMyPosition reads aMap.getMyLocation(),
		// which the map only fills in after a location has been delivered.
		if(isGetMyPosition) {
			setMyPosition(aMap ,aMap.getMaxZoomLevel() - aMap.getMinZoomLevel()); //地图缩放到最大
		}
	}
	/**
	 * 自己定位到地图中心
	 */
	public void setMyPosition(AMap aMap ,float zoomlevel){
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getMyPosition(aMap),
				zoomlevel));
	}

	/**
	 * 移动到此时位置
	 * @param aMap
	 * @param latLng
	 */
	public void moveToPosition(AMap aMap ,LatLng latLng){
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng,
				aMap.getMaxZoomLevel() - aMap.getMinZoomLevel())); //地图缩放到最大
	}

	/**
	 *  获取自己当前位置的坐标
	 */
	public LatLng getMyPosition(AMap aMap){
		// getMyLocation() is called twice, once for each coordinate, so both calls need a fix to
		// be present.
		return new LatLng(aMap.getMyLocation().getLatitude(),
				aMap.getMyLocation().getLongitude());
	}

	/**
	 *  获取当前界面的中心坐标
	 */
	public LatLng getNowPosition(AMap aMap){
		return aMap.getCameraPosition().target;
	}

	/**
	 * 给地图设置好标注的位置
	 * @param aMap
	 * @param result_list
	 */
	public void setMarkers(AMap aMap ,List<PoiItem> result_list){
		// A null or empty list leaves the current overlay in place; otherwise the old overlay is
		// taken off the map before the new results are drawn, so only one result set is ever
		// shown.
		if (result_list != null && result_list.size()>0) {
			if(poiOverlay != null){
				poiOverlay.removeFromMap(); //移除
			}
			poiOverlay = new PoiOverlay(aMap, result_list);
			poiOverlay.addToMap();
		}
	}

	/**
	 * poi没有搜索到数据，会返回一些推荐城市的信息
	 */
	protected void showSuggestCity(List<SuggestionCity> cities) {
		String infomation = "推荐城市\n";
		for (int i = 0; i < cities.size(); i++) {
			infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
					+ cities.get(i).getCityCode() + "城市编码:"
					+ cities.get(i).getAdCode() + "\n";
		}
	}

	/**
	 * 显示进度框
	 */
	public void showProgressDialog(String keyWord) {
		// A single dialog is reused across searches; it cannot be cancelled with the back key, so
		// dissmissProgressDialog must be reached, as onDriveRouteSearched does first.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setCancelable(false); //设置是否可以按退出键取消
		progDialog.setMessage("正在搜索:\n" + keyWord);
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	public void dissmissProgressDialog() {
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
		}
	}



	/**
	 * 用于获取我的位置类型的东西
	 * @param provider
	 * @param status
	 * @param extras
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	//定位成功回调信息，设置相关消息
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes that arrive after deactivate are ignored because mListener is null then.
		if (mListener != null) {
			mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			isGetMyPosition = true ;
			my_lat = amapLocation.getLatitude();
			my_lng = amapLocation.getLongitude();
			// The coordinates are saved as strings under my_lat and my_lng, and initMap reads
			// these keys back to restore the camera position on the next launch.
			ua.set("my_lat", ""+my_lat);
			ua.set("my_lng", ""+my_lng);

			// Each fix starts a new asynchronous reverse geocode; its listener stores the address
			// under my_address and then calls the getMyAddress hook.
			GeocodeSearch geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

				@Override
				public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
					my_address = AMapHandleLocation.getLocation(result).getString("address");
					ua.set("my_address",my_address);
					getMyAddress();
				}

				@Override
				public void onGeocodeSearched(GeocodeResult result, int rCode) {
				}
			});

			// The radius is 0 metres and the coordinate system is AMAP, meaning the fix is queried
			// exactly as AMap delivered it.
			RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(my_lat, my_lng),
					0, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
			geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
		}
	}

	//initMyLocation 定位成功后调用方法
	public void getMyAddress() {
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// Creating the manager only when none exists keeps repeated activate calls from
		// registering a second update request.
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(this);
			aMapManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 5000, 100, this); //每5秒或移动100米定位一次
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Clearing the listener before destroying the manager makes any fix still in flight fall
		// through the null check in onLocationChanged.
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destroy();
		}
		aMapManager = null;
	}

	/**
	 * 开始进行poi搜索
	 */
	protected void doSearchQuery() {
		// Each new search restarts at page 0 with 10 items per page inside my_city, and the stored
		// query is what onPoiSearched compares results against.
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", my_city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(10);	// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * 下一层翻页
	 */
	public void nextButton() {
		if (query != null && poiSearch != null && poiResult != null) {
			// Paging needs a completed first result. With a page count of 3, currentPage moves
			// from 0 to 1 to 2, and at 2 the check 3-1>2 fails, so the "no more" tip is shown
			// instead.
			if (poiResult.getPageCount() - 1 > currentPage) {
				currentPage++;
				query.setPageNum(currentPage);// 设置查后一页
				poiSearch.searchPOIAsyn();
			} else {
				tips("没有相关的信息");
			}
		}
	}

	/**
	 * 添加图片中心点marker
	 */
	public void addMarkerCenter(){
		// get the center coordinates of the window
		ViewTreeObserver vto = mapView.getViewTreeObserver();
		// The marker waits for the first global layout because the MapView has no width or height
		// before then, and the center pixel depends on them.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself at once so the marker is created only once, even
				// though later layouts fire again.
				mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				marker_center = aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory
						.fromResource(R.drawable.icon_location)).draggable(true));//draggable 设置标记是否可以拖动
				center_x = mapView.getWidth() / 2;
				center_y = mapView.getHeight() / 2 ;
				marker_center.setPositionByPixels(center_x, center_y);
				marker_center.setToTop(); // 设置显示图层

				// This adapter replaces the activity's own getInfoWindow, which returns null, and
				// renders a marker's title as the address and its snippet as the price text for
				// every marker on the map.
				aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View info_window_view = inflater.inflate(R.layout.map_show_info_window, mapView, false);
						TextView info_address_txt = (TextView)info_window_view.findViewById(R.id.map_info_window_address_txt);
						TextView info_price_txt = (TextView)info_window_view.findViewById(R.id.map_info_window_price_txt);

						String title_msg = marker.getTitle();
						info_address_txt.setText("" + title_msg);
						String snippet = marker.getSnippet();
						info_price_txt.setText("" + snippet);
						return info_window_view;
					}
					@Override
					public View getInfoContents(Marker arg0) {
						return null;
					}

				});
				marker_center.showInfoWindow();

				// Camera callbacks are enabled only after the center marker exists; the object
				// getActivity() returns must implement AMap.OnCameraChangeListener, or this cast
				// throws ClassCastException.
				aMap.setOnCameraChangeListener((AMap.OnCameraChangeListener)getActivity()); //拖动地图时标志坐标
			}

		});
	}

	/**
	 * marker 跳一跳
	 */
	protected boolean isJump = false;
	public boolean isPullDown = false;
	/**
	 * isJump blocks a second bounce while one is running, so repeated camera stops cannot start
	 * animations that fight over the marker.
	 */
	public void jumpPoint(final Marker marker) {
		if(!isJump){
			isPullDown = false ;
			isJump = true ;
			final Handler handler = new Handler();
			final long start = SystemClock.uptimeMillis();

			final Interpolator interpolator = new BounceInterpolator();
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The animation lasts about one second: elapsed milliseconds are divided by
					// 1000 and passed through a BounceInterpolator, with a new frame every 15 ms.
					long elapsed = SystemClock.uptimeMillis() - start;
					float t =   interpolator.getInterpolation(elapsed / 1000f);
					// The marker starts 80 pixels above the center and falls onto it; with
					// center_y 960 and t 0.5 it is drawn at 960 - 0.5 * 80 = 920.
					int pixelsY = (int) (center_y -( 1 - t) * 80);//跳一跳动画的距离
					int pixelsX = center_x ;
					marker.setPositionByPixels(pixelsX, pixelsY);
					// The loop ends on the first frame where the interpolated value reaches 1.0,
					// which leaves the marker at the exact center pixel.
					if (t < 1.0) {
						handler.postDelayed(this, 15);
					} else {
						// Clearing isNormal lets the next camera move show the "定位中..." title
						// again.
						isJump = false;
						isNormal = false;
						marker_center.showInfoWindow();
					}
				}
			});
		}

	}

	/**
	 * 延迟动画
	 */
	public void pullUpDelay(final Marker marker){
		// The 400 ms delay gives the user time to start another drag; the bounce runs only if no
		// camera move has begun since the last stop.
		Handler handler = new Handler();
		handler.postDelayed(
				new Runnable() {
					@Override
					public void run()
					{
						if(isPull == false && marker != null){
							jumpPoint(marker);
						}
					}
				}
				, 400); //400毫秒后执行一次。
	}

	protected boolean isNormal = false;
	protected boolean isPull  = false;

	/**
	 * 地图变化ing
	 * @param cameraPosition
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// isNormal keeps the "定位中..." title from being reset on every frame of a drag, and isPull
		// marks the drag in progress until onCameraChangeFinish clears it.
		if(!isPull && !isNormal && marker_center != null){
			isNormal = true ;
			marker_center.setTitle("定位中...");
			marker_center.setSnippet("移动指针选择停车位置");
			marker_center.showInfoWindow();
		}
		isPull = true ;
	}

	//地图变化之后 坐标数据
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Clearing isPull here lets pullUpDelay's check pass once the reverse geocode below has
		// returned.
		isPull = false ;
		center_lat = cameraPosition.target.latitude;
		center_lng = cameraPosition.target.longitude ;
		LatLonPoint latlngPoint = new LatLonPoint(cameraPosition.target.latitude,
				cameraPosition.target.longitude);
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				String now_address = AMapHandleLocation.getLocation(result).getString("address");
				marker_center.setTitle(now_address);
				center_address = now_address ;
				// The bounce is queued only after the address has arrived, so the marker lands
				// already showing the new title.
				pullUpDelay(marker_center);
				getCenterAddress();
			}
			@Override
			public void onGeocodeSearched(GeocodeResult result, int rCode) {
			}
		});

		RegeocodeQuery query = new RegeocodeQuery(latlngPoint, 0,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	//onCameraChangeFinish 变化之后调用
	public void getCenterAddress(){

	}

	/**
	 * 输入提示时调用
	 * @param s
	 * @param start
	 * @param count
	 * @param after
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * 输入提示时调用
	 * @param s
	 * @param start
	 * @param count
	 * @param before
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Every text change sends a new input-tips request for the trimmed text within my_city;
		// the reply builds a new adapter for the suggestions.
		String newText = s.toString().trim();

		//检索poi
		Inputtips inputTips = new Inputtips(getActivity(),
				new Inputtips.InputtipsListener() {
					@Override
					public void onGetInputtips(List<Tip> tipList, int rCode) {
						// Only code 0 updates the suggestions, and any other code leaves the old
						// list in place. Picking a suggestion calls the searchPosion hook, which
						// does nothing here.
						if (rCode == 0) {
							List<String> listString = new ArrayList<String>();
							for (int i = 0; i < tipList.size(); i++) {
								listString.add(tipList.get(i).getName());
							}
							ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(
									getApplicationContext(), R.layout.park_search_auto_remind, listString);
							searchText.setAdapter(aAdapter);
							//选中提示项后检索
							searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									searchPosion();
								}
							});
							aAdapter.notifyDataSetChanged();
						}
					}
				});

		// A failed request is only printed, and the suggestion list stays as it was.
		try {
			inputTips.requestInputtips(newText, my_city);// 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
		} catch (AMapException e) {
			e.printStackTrace();
		}
	}

	public void searchPosion(){

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	/**
	 * marker点击时调用
	 * @param marker
	 * @return
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

/**
*
* 获取驾车路线
*/
	public void setDriverPath(LatLonPoint start , LatLonPoint end){
		// routeSearch exists only if setDriverRoute() returned true during initMap; otherwise this
		// method throws a NullPointerException. The result arrives in onDriveRouteSearched.
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				start, end);//起点和终点pointer
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode,
				null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		// No waypoints, avoid areas or avoid roads are passed, so the route depends only on the
		// two points and drivingMode.
		routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	/**
	 * 检索 调用
	 * @param poiResult
	 * @param rCode
	 */
	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		if (rCode == 0) {
			if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
				// Results whose query differs from the current query are dropped without a
				// message, so a reply from an older search cannot overwrite a newer one.
				if (poiResult.getQuery().equals(query)) {// 是否是同一条
					this.poiResult = poiResult;
					List<PoiItem> poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					// Results are passed to setSearchList as a utilJSONArray only when at least
					// one item is present; otherwise suggested cities are handled, and failing
					// those a no-result tip is shown.
					if (poiItems != null && poiItems.size() > 0) {
						utilJSONArray arr = new utilJSONArray();
						for(int i=0 ; i<poiItems.size() ; i++){
							arr.add(poiItems.get(i));
						}
						setSearchList(arr);
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						showSuggestCity(suggestionCities);
					} else {
						tips("未搜索到相关信息");
					}
				}
			} else {
				tips("未搜索到相关信息");
			}
		} else if (rCode == 27) {
			tips("网络连接异常");
		} else if (rCode == 32) {
			tips("key验证无效！");
		} else {
			tips("未知错误，请稍后重试!错误码为" + rCode);
		}
	}

	//检索后调用 若有数据 list
	public abstract void setSearchList(utilJSONArray list);

	/**
	 * poi详情查询回调方法
	 * @param item
	 * @param rCode
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail item, int rCode) {
	}

	@Override
	public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

	}
	//规划成功 线路回调
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// The progress dialog is closed first, so it is dismissed for every outcome, success or
		// error.
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				// Only the first path returned is drawn; any alternative paths are ignored.
				final DrivePath drivePath = result.getPaths().get(0);
				aMap.moveCamera( CameraUpdateFactory.zoomTo(aMap.getMaxZoomLevel()-aMap.getMinZoomLevel()));//地图缩放到最大
				// Any earlier route overlay is removed so that only the newest route stays on the
				// map.
				if(drivingRouteOverlay!=null){
					drivingRouteOverlay.removeFromMap();
				}
				drivingRouteOverlay = new AMapDrivingRouteOverlay(this,
						aMap, drivePath,
						result.getStartPos(),
						result.getTargetPos());
				drivingRouteOverlay.setStartBitmapDescriptor(R.drawable.driver_fitdriver_driver);
				drivingRouteOverlay.setEndBitmapDescriptor(R.drawable.marker_center);
				drivingRouteOverlay.setThroughPointIconVisibility(false);
				// With node icons off, only the line and the start and end markers remain.
				drivingRouteOverlay.setNodeIconVisibility(false);		//关闭所有转折点的marker 不然会显示向左拐 向右拐图标
				drivingRouteOverlay.removeFromMap();
				// zoomToSpan runs after addToMap and fits the camera to the whole route, replacing
				// the zoom set just above.
				drivingRouteOverlay.addToMap();
				drivingRouteOverlay.zoomToSpan();
			} else {
				tips(getString(R.string.no_result));
			}
		} else if (rCode == 27) {
			tips(getString(R.string.error_network));
		} else if (rCode == 32) {
			tips(getString(R.string.error_key));
		} else {
			tips(getString(R.string.error_other) + rCode);
		}
	}
	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {

	}

}
