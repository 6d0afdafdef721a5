/*
 * Orders cars by their pinyin string. "@" sorts first and "#" sorts last, and other strings use
 * String.compareTo, so uppercase letters come before lowercase.
 */
package soltarex.app.page.my.car.translation;

import soltarex.app.model.Car;

import java.util.Comparator;

/**
 * 按拼音排序车辆, "@" 排在最前, "#" 排在最后
 */

public class PinyinComparator implements Comparator<Car> {

    @Override
    public int compare(Car o1, Car o2) {
        if (o1.getPinyin().equals(o2.getPinyin())) {
            return 0;
        } else if (o1.getPinyin().equals("@") || o2.getPinyin().equals("#")) {
            return -1;
        } else if (o1.getPinyin().equals("#") || o2.getPinyin().equals("@")) {
            return 1;
        } else {
            //中国的拼音
              return o1.getPinyin().compareTo(o2.getPinyin());

        }
    }

}
