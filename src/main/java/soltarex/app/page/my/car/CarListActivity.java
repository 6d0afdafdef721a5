/*
 * Builds a side index bar of pinyin initials for a car list and scrolls the list when the bar is
 * touched. getDisplayListOnChange takes the first pinyin letter of each car and groups adjacent
 * equal letters into [letter, start, end] runs through getListArrayIndex. It then adds as many
 * letter labels as fit the bar's height and records them in alphaList. Touches on the bar store
 * their coordinates in the static sideIndexX/Y and call displayListItem. That method maps the y
 * position to a slot, shows the slot's letter in selectedIndex and scrolls carbrand_lv to a row
 * taken from sectionStartList. cars, selectedIndex and sectionStartList must be filled before
 * these methods run.
 */
package soltarex.app.page.my.car;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import soltarex.app.R;
import soltarex.app.model.Car;

import java.util.ArrayList;
import java.util.List;

import vdcs.app.AppActivity;

/**
 * 添加车辆
 */
@SuppressLint({"ClickableViewAccessibility", "DefaultLocale"})
public class CarListActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public int getLayoutID(){return R.layout.my_car;}


	protected LinearLayout index_ll;// 索引栏
	protected TextView selectedIndex; // 屏幕中央显示选中的索引
	// Static, so the last touch position is shared by every instance of this class.
	protected static float sideIndexX;// 索引坐标
	protected static float sideIndexY;
	protected int indexListSize;

	protected List<String> alphaList = new ArrayList<String>(); // 存放存在的汉语拼音首字母
	protected List<Car> cars;
	protected int totalListSize = 0;
	protected int sideIndexHeight;
	protected ArrayList<Object[]> indexList = null;
	protected List<Integer> sectionStartList = new ArrayList<Integer>();
	protected int listLocation;



    public void displayListItem() {

        // Slot height in pixels. With a 500 px bar and 20 runs each slot is 25 px, so a touch at y
        // 130 falls in slot 5.
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

        // compute number of pixels for every side index item
        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

        // The position is clamped to 0 .. sectionStartList.size() - 1, so touches above or below the bar
        // still select an end entry.
        if (itemPosition < 0) {
            itemPosition = 0;
        } else if (itemPosition >= sectionStartList.size()) {
            itemPosition = sectionStartList.size() - 1;
        }

        // alphaList is read one past the slot, so it must hold at least one more entry than
        // sectionStartList.
        selectedIndex.setText(alphaList.get(itemPosition + 1));
        ListView listView = (ListView) findViewById(R.id.carbrand_lv);
        listLocation = sectionStartList.get(itemPosition);

        // The row is the section start plus the slot number. For slot 5 with a start of 40, the
        // list jumps to row 45, which is then capped at totalListSize.
        listLocation = listLocation + itemPosition;

        if (listLocation > totalListSize) {
            listLocation = totalListSize;
        }

        listView.setSelection(listLocation);

    }

    // Turns a letter per row into runs of [letter, first index, last index]. For example {a, a, b}
    // gives [a, 0, 1] and [b, 2, 2].
    private ArrayList<Object[]> getListArrayIndex(String[] letters){
        ArrayList<Object[]> indexList = new ArrayList<>();
        int tmpPos = 0;
        String tmpLetter = "";
        Object[] tmpIndexItem;
        for (int j = 0; j < letters.length; j++) {
            String currentLetter = letters[j];
            // equalsIgnoreCase merges "A" and "a" into one run. Equal letters that are not
            // adjacent form separate runs, so the input has to be in letter order already.
            if (!currentLetter.equalsIgnoreCase(tmpLetter)) {
                tmpIndexItem = new Object[3];
                // Closes the previous run with its letter, its first position (tmpPos - 1) and its
                // last position (j - 1). On the first pass this is a placeholder with an empty
                // letter and -1, -1.
                tmpIndexItem[0] = tmpLetter;
                tmpIndexItem[1] = tmpPos-1;
                tmpIndexItem[2] = j-1;

                tmpLetter = currentLetter;
                tmpPos = j+1;
                indexList.add(tmpIndexItem);
            }
        }
        // No change of letter follows the last run, so it is closed here at the final index.
        tmpIndexItem = new Object[3];
        tmpIndexItem[0] = tmpLetter;
        tmpIndexItem[1] = tmpPos-1;
        tmpIndexItem[2] = letters.length - 1;
        indexList.add(tmpIndexItem);
        // Drops the first-pass placeholder. With no letters the list holds only that placeholder,
        // so it comes back empty.
        if (indexList!=null && indexList.size()>0)
            indexList.remove(0);
        return indexList;
    }


    public void getDisplayListOnChange(){

        index_ll = (LinearLayout)findViewById(R.id.index_LL);
        sideIndexHeight = index_ll.getHeight();
        // A height of 0 means the bar has not been laid out yet, so the full display height is
        // used instead.
        if(sideIndexHeight ==0 ){
            Display display = getWindowManager().getDefaultDisplay();
            sideIndexHeight = display.getHeight();
        }
        index_ll.removeAllViews();
        String letters[] = new String[cars.size()];
        int j = 0;
        for (Car car : cars) {
            // Only the first character of each pinyin is indexed; an empty pinyin string makes
            // substring throw here.
            letters[j++] = car.getPinyin().substring(0, 1);
        }
        indexList = getListArrayIndex(letters);
        indexListSize = indexList.size();
        // This allows one label per 25 px. The label count is halved until it fits, and delta is
        // the integer step between shown entries. For example, 26 entries on a 500 px bar: the
        // limit is 20, halving gives 13, so delta is 2 and entries 1, 3 … 25 are shown. With no
        // entries, or a bar under 25 px, the divisor is held at 1.
        int indexMaxSize = (int) Math.floor(sideIndexHeight / 25);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize>indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta = indexListSize /  Math.max(1, tmpIndexListSize);
        // i starts at 1 and steps by delta, and i - 1 picks the run. delta is already whole
        // because the division above is done on ints.
        for (double i = 1; i <= indexListSize; i = i + delta) {
            Object[] tmpIndexItem = indexList.get((int) i -1 );
            String tmpLetter = tmpIndexItem[0].toString();

            TextView tmpTV = new TextView( this );
            tmpTV.setText( tmpLetter.toUpperCase());
            tmpTV.setTextColor( getResources().getColor(R.color.font2) );
            tmpTV.setTextSize( 18 );
            tmpTV.setGravity( Gravity.CENTER );
            // A weight of 1 on every label spreads the labels evenly along the bar.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT ,1);
            tmpTV.setLayoutParams(params);
            // alphaList gets one letter per label shown, in bar order, and each call appends to
            // it.
            alphaList.add(tmpLetter);
            index_ll.addView(tmpTV);
        }


        index_ll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();

                // Lifting the finger clears the centred letter overlay.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    selectedIndex.setText("");
                }
                return false;
            }
        });
    }	

  
 
	protected View.OnClickListener onClicked = new View.OnClickListener( ) {
		@Override
		public void onClick(View v) {
		}
	};
	

}
