/*
 * Shows car brands as a letter-indexed list, then the series of a tapped brand, and returns the
 * chosen series to the caller as the activity result. Brands load from "car.model" on create. Each
 * name gets an upper-case pinyin key, the brands are sorted with PinyinComparator, and one header
 * entry is interleaved per starting letter. Tapping a brand requests its series by the brand's no;
 * tapping a series writes model and model_name into the launching intent's extras, sets RESULT_OK
 * and finishes. Index state such as alphaList and sectionStartList is inherited from
 * CarListActivity.
 */
package soltarex.app.page.my.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.model.Car;
import soltarex.app.page.my.car.translation.CharacterParser;
import soltarex.app.page.my.car.translation.PinyinComparator;
import soltarex.app.style.MainColorSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.app.ui.UISystemBar;
import vdcs.util.code.utilJSONArray;
import vdcs.util.code.utilJSONObject;

public class CarCreateSelectModelActivity extends CarListActivity {
    private AdapterCarBrand adapter;

    private ListView carbrand_lv;
    ListView carlv2_lv;

    /**
     * carindexedlist mixes letter headers and brands and backs the brand list; car_lvl2 holds the
     * series of the last tapped brand.
     */
    private List<Car> carindexedlist,car_lvl2,car_lvl3;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    /**
     * The launching intent, reused as the result intent.
     */
    private Intent intent;
    private Bundle bundle;

    float startX, endX;

    int operation = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_car_select_model);
        intent = getIntent();
        initBundle();
        initViews();
        initData();

        if (UISystemBar.setSystemBarTransparent(getActivity())) {
            if (setSystemBar() == 0) return;
            // 为透明状态栏留出顶部空间
            setSystemBarBg(findViewById(setSystemBar()));
        }
        // Integer division: operation 0–2 maps to style 0, 3–5 to style 1.
        setMainStyle(operation/3);
    }

    public void initBundle(){
        // Keeps the caller's extras so the result carries them back along with the added model
        // fields.
        bundle = intent.getExtras();
        if (ctl.bundle != null) {
            operation = ctl.bundle.getInt("operation");
        }
    }

    public void setSystemBarBg (View systemBar){
        int top = UISystemBar.getSystembarHeight(this.getActivity());
        systemBar.setPadding(systemBar.getPaddingLeft(), systemBar.getPaddingTop() + top,
                systemBar.getPaddingRight(), systemBar.getPaddingBottom());
    }

    public void setMainStyle(int operation_type){
        MainColorSettings.initMainColor(operation_type,setChangeColorViewList());
    }

    public ArrayList<View> setChangeColorViewList(){
        ArrayList<View> list = new ArrayList<View>();
        list.add(findViewById(R.id.my_car_select_sysyem_bg));
        list.add(findViewById(R.id.headbar));
        return list;
    }

    public int setSystemBar(){
        return R.id.my_car_select_sysyem_bg;
    }

    private void initViews() {
        ctl.headbar.setTitle("选择车型");
        ctl.headbar.backDisplay(true);
        ctl.headbar.backBind();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    private void initData(){
        // Failures and errors of this first load are ignored, which leaves the lists unbuilt.
        final AppRequest carreq = requestAPI("car.model");
        carreq.request(new AppResponse.Listener() {
            @Override
            public void onFailed(AppDataI dataObj) {

            }
            @Override
            public void onSucceed(AppDataI dataObj) {
                initData(dataObj);
                // Views are wired only after the data arrives, because the brand adapter is built
                // from carindexedlist.
                initView();
            }
            @Override
            public void onError() {

            }
        });
    }

    private void initData(AppDataI dataObj) {
        utilJSONArray carjs = dataObj.queryTableList();
        // If the response has no table list, the lists stay empty and initView gets no brands.
        if (carjs != null){
            cars = initCarList(carjs);
            carindexedlist = getIndexedCars(cars);
            totalListSize = carindexedlist.size();
        } else {
            cars = new ArrayList<Car>();
            carindexedlist = new ArrayList<Car>();
        }
    }

    private void initView(){
        carbrand_lv = (ListView)findViewById(R.id.carbrand_lv);
        carlv2_lv = (ListView)findViewById(R.id.car_serial_lv);
        selectedIndex = (TextView)findViewById(R.id.selectedIndex);
        adapter = new AdapterCarBrand(this,carindexedlist);
        carbrand_lv.setAdapter(adapter);
        LinearLayout index_ll = (LinearLayout)findViewById(R.id.index_LL);
        index_ll.setOnClickListener(onClicked);
        sideIndexHeight = index_ll.getHeight();
        getDisplayListOnChange();
        carbrand_lv.setOnItemClickListener(branditemlistener);
    }

    private List<Car> initCarList(utilJSONArray array){
        List<Car> list = new ArrayList<Car>();
        for (int i = 0;i < array.size();i++){
            utilJSONObject obj = array.getJSONObject(i);
            String id = obj.getString(Car.FIELD_ID);
            String logo = obj.getString(Car.FIELD_LOGO);
            String name = obj.getString(Car.FIELD_NAME);
            // The sort key is the name's pinyin in upper case. A key whose first character is not
            // A–Z becomes #, so all such names, e.g. one starting with a digit, group under one
            // index entry.
            String pinyin = characterParser.getSelling(name).toUpperCase();
            String no = obj.getString(Car.FIELD_NO);
            String lvl = obj.getString(Car.FIELD_LVL);
            Car car = new Car(id,name,pinyin,logo,lvl,no);
            if (car.getPinyin().substring(0, 1).matches("[A-Z]")){
                car.setPinyin(car.getPinyin().toUpperCase());
            } else {
                car.setPinyin("#");
            }
            list.add(car);
        }
        Collections.sort(list, pinyinComparator);
        return list;
    }

    //获取索引列表
    private List<Car> getIndexedCars(List<Car> list){
        // Walks the sorted list and inserts a header Car before each change of first letter.
        // sectionStartList records the index in the input list, not in indexedCars. For example,
        // keys A1, B1, B2 give A, A1, B, B1, B2 and section starts 0 and 1.
        List<Car> indexedCars = new ArrayList<Car>();
        String letter,lastLetter = null;
        if (list != null && list.size() > 0){
            Car car = list.get(0);
            alphaList.add(car.getPinyin().substring(0,1).toUpperCase());
            for (int i = 0;i < list.size();i ++){
                car = list.get(i);
                letter = car.getPinyin().substring(0,1).toUpperCase();
                if (!letter.equals(lastLetter)){
                    lastLetter = letter;
                    indexedCars.add(new Car(lastLetter));
                    alphaList.add(lastLetter);
                    sectionStartList.add(i);
                }
                indexedCars.add(car);
            }
        }
        return indexedCars;
    }

    private String car_name1 = "",car_name2 = "",car_name3 = "";
    AdapterView.OnItemClickListener branditemlistener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes carindexedlist, the list the brand adapter was built from;
            // car_name1 is kept to prefix the returned model name.
            Car car = carindexedlist.get(position);
            car_name1 = car.getName();
                    AppRequest areq = requestAPI("car.model");
                    areq.pushVar("action", "series");
                    // Series are requested with the brand's no as father; each success replaces
                    // car_lvl2 and the second list's adapter.
                    areq.pushVar("father",car.getNo());
                    areq.request(new AppResponse.ListenerJ() {
                        @Override
                        public void onError() {
                            tips("Error");
                        }

                        @Override
                        public void onSucceed(AppDataI dataObj) {
                            car_lvl2 = initCarList(dataObj.queryTableList());
                            AdapterCarLV2 carLv2Adapter = new AdapterCarLV2(CarCreateSelectModelActivity.this,car_lvl2);
                            carlv2_lv.setVisibility(View.VISIBLE);
                            carlv2_lv.setAdapter(carLv2Adapter);
                            carlv2_lv.setOnItemClickListener(serialitemlistener);
                        }

                        @Override
                        public void onFailed(AppDataI dataObj){
                            tips(dataObj.getHead("message"));
                        }
                    });
        }
    };

    AdapterView.OnItemClickListener serialitemlistener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Car car = car_lvl2.get(position);
            car_name2 = car.getName();
            // model carries the series no, and model_name joins the brand and series names with a
            // hyphen, e.g. brand X and series Y give X-Y, which CarCreateActivity reads.
            bundle.putString("model", car.getNo());
            bundle.putString("model_name", car_name1+"-"+car_name2);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK,intent);
            finish();
        }
    };
}
